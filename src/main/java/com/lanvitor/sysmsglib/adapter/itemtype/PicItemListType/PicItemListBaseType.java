/*
 * Base for picture-list cards whose first body entry is a header and whose remaining entries
 * become rows added by subclasses. handleData fills the header's time, cover and description, then
 * empties the body container. Each instance keeps row-view caches keyed by list position modulo
 * CACHE_SIZE, which subclasses read and fill. Tapping the header title opens the first entry's
 * link, logs the trace id, and notifies onItemClickListener.
 */
package com.lanvitor.sysmsglib.adapter.itemtype.PicItemListType;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvitor.sysmsglib.R;
import com.lanvitor.sysmsglib.SysMsgSdk;
import com.lanvitor.sysmsglib.adapter.itemtype.AbstractType;
import com.lanvitor.sysmsglib.adapter.itemtype.ViewHolder.BaseViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;
import com.lanvitor.sysmsglib.util.StringUtils;

import java.util.List;

public abstract class PicItemListBaseType extends AbstractType {
    protected int layoutId = R.layout.msgsdk_msg_pic_itemlist_no_bottom;
    /**
     * Static and non-final, so one value is shared by every instance. Subclasses use it as the
     * slot count, so positions 0, 7 and 14 all map to slot 0.
     */
    protected static int CACHE_SIZE = 7;//固定大小
    /**
     * Per instance, not static: each type object has its own slot-to-row-views map.
     */
    protected SparseArray<List<View>> caches = new SparseArray<>();


    PicItemListBaseType() {
        layoutId = R.layout.msgsdk_msg_pic_itemlist_no_bottom;
    }

    @Override
    public void handleData(BaseViewHolder holder, MsgEntity msg, Context context, int position) {
        super.handleData(holder, msg, context, position);
        holder.tv_time.setText(msg.timeDisplay);
        displayImageWithMapData(msg.cardDef.bodyList[0], "picture", holder.iv_cover);
        // In this layout the first entry's description fills the title view, not a message view.
        setTextWithMapData(msg.cardDef.bodyList[0], "description", holder.tv_title);
        ((LinearLayout) holder.body).removeAllViews();
    }

    @Override
    public void afterBasicInitial(final Context context, BaseViewHolder type, View convertView,
                                  final MsgEntity msg, int position) {

        // The listener sits on the title view, not on the whole body. Rows in the body get their
        // own listeners from subclasses.
        type.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String route = getLinkfromBodyList(msg.cardDef.bodyList[0], "link");
                if (route != null) {
                    SysMsgSdk.getMsgSDKListener().onHandleProtocol(context, route);
                    if (!StringUtils.isBlank(msg.traceId)) {
                        SysMsgSdk.getMsgSDKListener().onLog(context, msg.traceId, null);
                    }
                    // Notified only after a non-null route has been handled. A header with no link
                    // fires neither the route nor this callback.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, msg);
                    }
                }
            }
        });

    }


    @Override
    public View generateConvertView(LayoutInflater inflater, View convertView) {
        View view = inflater.inflate(layoutId, null);
        BaseViewHolder type = new BaseViewHolder();
        handleViewHolder(type, view);
        return view;
    }


}
