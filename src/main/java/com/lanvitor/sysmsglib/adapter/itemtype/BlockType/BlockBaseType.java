package com.lanvitor.sysmsglib.adapter.itemtype.BlockType;

import android.content.Context;
import android.widget.TextView;

import com.lanvitor.sysmsglib.R;
import com.lanvitor.sysmsglib.adapter.itemtype.CardBaseType;
import com.lanvitor.sysmsglib.adapter.itemtype.ViewHolder.BaseViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;

import java.util.Map;

/**
 * Block card: the text card with one line per body block entry ("text", in its "color" if given).
 */
public abstract class BlockBaseType extends CardBaseType {

    /**
     * Shares the no-picture layout with the text and item list cards.
     */
    BlockBaseType(boolean read, boolean noBottom) {
        super(R.layout.msgsdk_msg_no_pic, read, noBottom);
    }

    @Override
    public boolean match(MsgEntity msg) {
        return matchCard(msg, MSG_TYPE_BLOCK, MSG_TYPE_BLOCK_DOUBLE);
    }

    @Override
    public void handleData(BaseViewHolder holder, MsgEntity msg, Context context, int position) {
        super.handleData(holder, msg, context, position);
        // Lines of the message this view showed before are removed first; otherwise they would
        // pile up.
        holder.ll_block_container.removeAllViews();
        // Without body blocks the card shows only the base texts.
        if (msg.cardDef.bodyBlock == null) {
            return;
        }
        for (Map<String, Object> block : msg.cardDef.bodyBlock) {
            TextView line = new TextView(context);
            setTextWithMapData(block, "text", line);
            // Read cards are grey, whatever colour a block asks for.
            if (read) {
                setReadColor(context, line);
            } else if (block != null && block.get("color") != null) {
                setTextColorWithMapData(block, "color", line);
            }
            holder.ll_block_container.addView(line);
        }
    }
}
