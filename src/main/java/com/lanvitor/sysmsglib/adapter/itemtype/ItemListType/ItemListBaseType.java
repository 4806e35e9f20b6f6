package com.lanvitor.sysmsglib.adapter.itemtype.ItemListType;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanvitor.sysmsglib.R;
import com.lanvitor.sysmsglib.SysMsgSdk;
import com.lanvitor.sysmsglib.adapter.itemtype.CardBaseType;
import com.lanvitor.sysmsglib.adapter.itemtype.ViewHolder.BaseViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;
import com.lanvitor.sysmsglib.util.StringUtils;

import java.util.Map;

/**
 * Item list card: the text card with one line per body list entry ("text"); a line with a "link"
 * opens it.
 */
public abstract class ItemListBaseType extends CardBaseType {

    /**
     * Shares the no-picture layout with the text and block cards.
     */
    ItemListBaseType(boolean read, boolean noBottom) {
        super(R.layout.msgsdk_msg_no_pic, read, noBottom);
    }

    @Override
    public boolean match(MsgEntity msg) {
        return matchCard(msg, MSG_TYPE_ITEMLIST);
    }

    @Override
    public void handleData(BaseViewHolder holder, final MsgEntity msg, final Context context, int position) {
        super.handleData(holder, msg, context, position);
        // Lines of the message this view showed before are removed first; otherwise they would
        // pile up.
        holder.ll_block_container.removeAllViews();
        if (msg.cardDef.bodyList == null) {
            return;
        }
        // The item is final because the click listener reads its link later.
        for (final Map<String, Object> item : msg.cardDef.bodyList) {
            TextView line = new TextView(context);
            setTextWithMapData(item, "text", line);
            // Unlike block entries, item entries take no colour of their own.
            if (read) {
                setReadColor(context, line);
            }
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is read when tapped; without one the tap does nothing: no protocol,
                    // no log, no item click.
                    String route = getLinkfromBodyList(item, "link");
                    if (route != null) {
                        SysMsgSdk.getMsgSDKListener().onHandleProtocol(context, route);
                        // A trace is logged only when the message carries one.
                        if (!StringUtils.isBlank(msg.traceId)) {
                            SysMsgSdk.getMsgSDKListener().onLog(context, msg.traceId, null);
                        }
                        // The item click listener is told only after the link was handed to the
                        // host.
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(v, msg);
                        }
                    }
                }
            });
            holder.ll_block_container.addView(line);
        }
    }
}
