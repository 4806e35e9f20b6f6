package com.lanvitor.sysmsglib.adapter.itemtype.PicTextType;

import android.content.Context;

import com.lanvitor.sysmsglib.R;
import com.lanvitor.sysmsglib.adapter.itemtype.CardBaseType;
import com.lanvitor.sysmsglib.adapter.itemtype.ViewHolder.BaseViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;

/**
 * Picture and text card: the text card with the body picture beside the text.
 */
public abstract class PicTextBaseType extends CardBaseType {

    /**
     * Uses the layout with a cover picture beside the text.
     */
    PicTextBaseType(boolean read, boolean noBottom) {
        super(R.layout.msgsdk_msg_pic_text, read, noBottom);
    }

    @Override
    public boolean match(MsgEntity msg) {
        // Single and double picture-text cards share these views.
        return matchCard(msg, MSG_TYPE_PICTEXT, MSG_TYPE_PICTEXT_DOUBLE);
    }

    @Override
    public void handleData(BaseViewHolder holder, MsgEntity msg, Context context, int position) {
        super.handleData(holder, msg, context, position);
        // The body picture goes into the cover view after the texts are bound.
        displayCover(msg.cardDef.bodyPicture, holder.iv_cover);
    }
}
