package com.lanvitor.sysmsglib.adapter.itemtype.PicItemListSingleType;

import android.content.Context;

import com.lanvitor.sysmsglib.adapter.itemtype.CardBaseType;
import com.lanvitor.sysmsglib.adapter.itemtype.ViewHolder.BaseViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;

/**
 * A picture item list card with a single entry, once clicked.
 */
public class PicItemListSingleReadType extends PicItemListSingleBaseType {

    @Override
    public boolean match(MsgEntity msg) {
        // Footer state is not part of the match, unlike the other card families.
        return MSG_TYPE_PICITEMLIST.equals(msg.cardDef.cardType) && msg.isClick && isBodyListLengthEqualOne(msg);
    }

    @Override
    public void handleData(BaseViewHolder holder, MsgEntity msg, Context context, int position) {
        super.handleData(holder, msg, context, position);
        // Unlike the picture block cards, the vice title turns grey as well.
        CardBaseType.setReadColor(context, holder.tv_title, holder.tv_vice_title, holder.tv_msg);
    }
}
