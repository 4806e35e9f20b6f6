/*
 * Renders a picture-list card that has not been clicked. It uses the same header and row building
 * as the read variant but leaves text colours as the layouts define them. Body entries after the
 * first become row views, cached per position modulo CACHE_SIZE in this instance's caches. match
 * takes picItemList cards with isClick false and more than one body entry.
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

public class PicItemListType extends PicItemListBaseType {
    public PicItemListType() {
        layoutId = R.layout.msgsdk_msg_pic_itemlist_no_bottom;
    }

    @Override
    public void handleData(BaseViewHolder holder, MsgEntity msg, final Context context, int position) {
        super.handleData(holder, msg, context, position);

        // For example, position 15 gives 15 % 7 = 1, so it shares slot 1 with positions 1 and 8.
        final int pos = position % CACHE_SIZE;

        List<View> singleList = null;//剩下的item缓存
        // Slot keys range over 0 to 6. After seven slots exist every position finds its list, so
        // singleList is never left null.
        if (caches.size() < CACHE_SIZE && caches.get(pos) == null) {
            singleList = new ArrayList<>();
            caches.append(pos, singleList);
        } else {
            singleList = caches.get(pos);
        }

        ViewGroup body = (ViewGroup) holder.body;
        // Empties this body first, so rows it held last time become parentless and reusable as
        // they are.
        body.removeAllViews();
        // Entry 0 is the header bound by the base class; entry i uses cached row i - 1.
        for (int i = 1; i < msg.cardDef.bodyList.length; i++) {
            final Map<String, Object> map = msg.cardDef.bodyList[i];
            final String taceId = msg.traceId;

            // The list is at least i - 1 long here, so appending puts the new row at index i - 1.
            if (singleList.size() < i) {
                singleList.add(LayoutInflater.from(context).inflate(R.layout.msgsdk_msg_pic_itemlist_fragment, body, false));
            } else if (singleList.get(i - 1).getParent() != null) {
                // Still shown in another visible item's body: give this item its own row view.
                singleList.set(i - 1, LayoutInflater.from(context).inflate(R.layout.msgsdk_msg_pic_itemlist_fragment, body, false));
            }

            // Looked up after the possible replacement above, so these always refer to the row
            // that will be shown.
            ImageView iv_cover = (ImageView) singleList.get(i - 1).findViewById(R.id.iv_cover);
            TextView tv_msg = (TextView) singleList.get(i - 1).findViewById(R.id.tv_msg);

            // Rebound each time because the cached row may have served a different message before.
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
            // Rows appear in the same order as bodyList.
            body.addView(view);

            displayImageWithMapData(msg.cardDef.bodyList[i], "picture", iv_cover);
            // Unlike the read variant, no colour is set here. The row shows whatever colour the
            // fragment layout or an earlier bind left on it.
            setTextWithMapData(msg.cardDef.bodyList[i], "description", tv_msg);

        }
    }

    @Override
    public boolean match(MsgEntity msg) {
        // Only a false isClick selects this type; a true value goes to PicItemListReadType.
        if (msg.cardDef.cardType.equals("picItemList") && !msg.isClick && !isBodyListLengthEqualOne(msg)) {
            return true;
        }
        return false;
    }
}
