package com.lanvitor.sysmsglib.adapter.itemtype.PicBlockType;

import android.content.Context;

import com.lanvitor.sysmsglib.adapter.itemtype.CardBaseType;
import com.lanvitor.sysmsglib.adapter.itemtype.ViewHolder.BaseViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;

/**
 * Picture block card, read, with footer.
 */
public class PicBlockReadType extends PicBlockBaseType {

    @Override
    public boolean match(MsgEntity msg) {
        return MSG_TYPE_PICBLOCK.equals(msg.cardDef.cardType) && msg.isClick && msg.cardDef.isShowFooter;
    }

    @Override
    public void handleData(BaseViewHolder holder, MsgEntity msg, Context context, int position) {
        super.handleData(holder, msg, context, position);
        // Only title and body turn grey; the vice title keeps its colour.
        CardBaseType.setReadColor(context, holder.tv_title, holder.tv_msg);
    }
}
