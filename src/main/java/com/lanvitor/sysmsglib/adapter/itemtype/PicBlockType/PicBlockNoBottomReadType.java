package com.lanvitor.sysmsglib.adapter.itemtype.PicBlockType;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanvitor.sysmsglib.adapter.itemtype.CardBaseType;
import com.lanvitor.sysmsglib.adapter.itemtype.ViewHolder.BaseViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;

/**
 * Picture block card, read, without footer.
 */
public class PicBlockNoBottomReadType extends PicBlockBaseType {

    @Override
    public boolean match(MsgEntity msg) {
        // Picture block cards come in this one form only, with no double variant.
        return MSG_TYPE_PICBLOCK.equals(msg.cardDef.cardType) && msg.isClick && !msg.cardDef.isShowFooter;
    }

    @Override
    public View generateConvertView(LayoutInflater inflater, View convertView) {
        // The footer is hidden after the base has built the view and tagged its holder, which
        // hideFooter reads.
        View view = super.generateConvertView(inflater, convertView);
        CardBaseType.hideFooter(view);
        return view;
    }

    @Override
    public void handleData(BaseViewHolder holder, MsgEntity msg, Context context, int position) {
        // Grey is applied after the base binding of title and body.
        super.handleData(holder, msg, context, position);
        CardBaseType.setReadColor(context, holder.tv_title, holder.tv_msg);
    }
}
