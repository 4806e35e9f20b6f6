/*
 * Renders a picture-list card that has been clicked, i.e. read. The header title and every row's
 * text are tinted with stylelib_B3. Each body entry after the first becomes a row view, reused
 * from this position's cache slot and rebuilt when it is still attached elsewhere. match accepts
 * only picItemList cards with isClick set and more than one body entry.
 */
package com.lanvitor.sysmsglib.adapter.itemtype.PicItemListType;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.sysmsglib.R;
import com.lanvitor.sysmsglib.SysMsgSdk;
import com.lanvitor.sysmsglib.adapter.itemtype.ViewHolder.BaseViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;
import com.lanvitor.sysmsglib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PicItemListReadType extends PicItemListBaseType {
    public PicItemListReadType() {
        layoutId = R.layout.msgsdk_msg_pic_itemlist_no_bottom;
    }

    @Override
    public void handleData(final BaseViewHolder holder, MsgEntity msg, final Context context, int position) {
        super.handleData(holder, msg, context, position);

        // Set on every bind, so the header title never keeps another message's colour.
        holder.tv_title.setTextColor(context.getResources().getColor(R.color.stylelib_B3));

        // Maps the list position to a cache slot. For example, position 9 gives 9 % 7 = 2, the
        // same slot as positions 2 and 16.
        final int pos = position % CACHE_SIZE;

        List<View> singleList = null;//剩下的item缓存
        // Keys are only 0 to 6, so the map can hold at most seven slots. A new list is made only
        // for a slot not yet present. Once all seven exist, the else branch always finds a
        // non-null list.
        if (caches.size() < CACHE_SIZE && caches.get(pos) == null) {
            singleList = new ArrayList<>();
            caches.append(pos, singleList);
        } else {
            singleList = caches.get(pos);
        }

        ViewGroup body = (ViewGroup) holder.body;
        // Detaches this body's previous rows so they become parentless. A cached row that was last
        // shown in this same body can then be reused without replacement.
        body.removeAllViews();
        // Starts at 1 because entry 0 is the header, so entry i maps to row view i - 1. A bodyList
        // of length 4 yields three rows at cache indexes 0 to 2.
        for (int i = 1; i < msg.cardDef.bodyList.length; i++) {
            final Map<String, Object> map = msg.cardDef.bodyList[i];
            // Copied into a final local so each row's click listener can capture it.
            final String taceId = msg.traceId;

            // Each earlier iteration leaves the list at least i - 1 long, so when it is shorter
            // than i the add lands exactly at index i - 1.
            if (singleList.size() < i) {
                singleList.add(LayoutInflater.from(context).inflate(R.layout.msgsdk_msg_pic_itemlist_fragment, body, false));
            } else if (singleList.get(i - 1).getParent() != null) {
                // Still shown in another visible item's body: give this item its own row view.
                singleList.set(i - 1, LayoutInflater.from(context).inflate(R.layout.msgsdk_msg_pic_itemlist_fragment, body, false));
            }

            // Children are looked up again on each bind because the row view may have just been
            // replaced.
            ImageView iv_cover = (ImageView) singleList.get(i - 1).findViewById(R.id.iv_cover);
            TextView tv_msg = (TextView) singleList.get(i - 1).findViewById(R.id.tv_msg);

            // Replaced on every bind so a reused row routes to this message's entry, not to a
            // previous one.
            singleList.get(i - 1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String route = getLinkfromBodyList(map, "link");
                    if (route != null) {
                        SysMsgSdk.getMsgSDKListener().onHandleProtocol(context, route);
                        if (!StringUtils.isBlank(taceId)) {
                            SysMsgSdk.getMsgSDKListener().onLog(context, taceId, null);
                        }
                    }
                }
            });
            View view = singleList.get(i - 1);
            // A cached view in use elsewhere was replaced above; this only guards against the
            // single-parent error.
            if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Rows are added in bodyList order.
            body.addView(view);

            displayImageWithMapData(msg.cardDef.bodyList[i], "picture", iv_cover);
            setTextWithMapData(msg.cardDef.bodyList[i], "description", tv_msg);
            // Row text gets the same read colour as the header. PicItemListType leaves this colour
            // untouched.
            tv_msg.setTextColor(context.getResources().getColor(R.color.stylelib_B3));

        }
    }

    @Override
    public boolean match(MsgEntity msg) {
        // Pairs with PicItemListType: isClick chooses which of the two renders a multi-entry
        // picItemList card.
        if (msg.cardDef.cardType.equals("picItemList") && msg.isClick && !isBodyListLengthEqualOne(msg)) {
            return true;
        }
        return false;
    }
}
