/*
 * Binds a single-picture card from the first body entry and the card definition. It shows the
 * time, the title, an optional subtitle, a cover image from the entry's "picture" value and an
 * optional description. Tapping the body opens the entry's "link" route through the SDK listener,
 * and also logs the trace id when one is set. The only precondition is that bodyList has at least
 * one entry.
 */
package com.lanvitor.sysmsglib.adapter.itemtype.PicItemListSingleType;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.lanvitor.sysmsglib.R;
import com.lanvitor.sysmsglib.SysMsgSdk;
import com.lanvitor.sysmsglib.adapter.itemtype.AbstractType;
import com.lanvitor.sysmsglib.adapter.itemtype.ViewHolder.BaseViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;
import com.lanvitor.sysmsglib.util.StringUtils;

public abstract class PicItemListSingleBaseType extends AbstractType {
    /**
     * Protected and non-final, so a subclass can point generateConvertView at a different layout
     * by reassigning it before inflation.
     */
    protected int layoutId = R.layout.msgsdk_msg_pic_itemlist_single;


    /**
     * Package-private, so only classes in this package can extend it.
     */
    PicItemListSingleBaseType() {
    }

    @Override
    public void handleData(BaseViewHolder holder, final MsgEntity msg, final Context context, int position) {

        super.handleData(holder, msg, context, position);
        holder.tv_time.setText(msg.timeDisplay);
        holder.tv_title.setText(msg.cardDef.title);
        // TextUtils.isEmpty is true for null as well as "". Visibility is set in both branches, so
        // the subtitle's state depends only on the message being bound.
        if (TextUtils.isEmpty(msg.cardDef.titleVice)) {
            holder.tv_vice_title.setVisibility(View.GONE);
        } else {
            holder.tv_vice_title.setVisibility(View.VISIBLE);
            holder.tv_vice_title.setText(msg.cardDef.titleVice);
        }
        // Reads index 0 directly, so a card with an empty bodyList throws
        // ArrayIndexOutOfBoundsException here.
        displayImageWithMapData(msg.cardDef.bodyList[0], "picture", holder.iv_cover);

        // The map value is an Object, so it must be a CharSequence or null; any other type fails
        // the cast.
        if (TextUtils.isEmpty((CharSequence) msg.cardDef.bodyList[0].get("description"))) {
            holder.tv_msg.setVisibility(View.GONE);
        } else {
            holder.tv_msg.setVisibility(View.VISIBLE);
            setTextWithMapData(msg.cardDef.bodyList[0], "description", holder.tv_msg);
        }
    }


    @Override
    public void afterBasicInitial(final Context context, BaseViewHolder type, View convertView,
                                  final MsgEntity msg, int position) {
        type.body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The route is looked up when the tap happens, from the message captured at bind
                // time. A null route makes the tap do nothing, including no log.
                String route = getLinkfromBodyList(msg.cardDef.bodyList[0], "link");
                if (route != null) {
                    SysMsgSdk.getMsgSDKListener().onHandleProtocol(context, route);
                    if (!StringUtils.isBlank(msg.traceId)) {
                        SysMsgSdk.getMsgSDKListener().onLog(context, msg.traceId, null);
                    }
                }
            }
        });
    }


    @Override
    public View generateConvertView(LayoutInflater inflater, View convertView) {
        // Always inflates a fresh layout with no parent and ignores the convertView argument. The
        // new holder is not returned, so any link between holder and view is made inside
        // handleViewHolder.
        View view = inflater.inflate(layoutId, null);
        BaseViewHolder type = new BaseViewHolder();
        handleViewHolder(type, view);
        return view;
    }
}
