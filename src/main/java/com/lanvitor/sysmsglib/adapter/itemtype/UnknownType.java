/*
 * Fallback item type that fills the no-picture layout with fixed text asking the user to upgrade,
 * whatever the message holds. match returns false for every entity. handleData does not call
 * super, so no footer transform runs and only the message time comes from the entity.
 */
package com.lanvitor.sysmsglib.adapter.itemtype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanvitor.sysmsglib.R;
import com.lanvitor.sysmsglib.adapter.itemtype.ViewHolder.BaseViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;

public class UnknownType extends AbstractType {

    int layoutId = R.layout.msgsdk_msg_no_pic;

    @Override
    public boolean match(MsgEntity entity) {
        return false;
    }

    @Override
    public void handleData(final BaseViewHolder holder, final MsgEntity msgEntity, Context context, final int position) {
        // Needs the layout to provide all five text views; a missing one leaves a null holder
        // field and this call throws.
        holder.tv_time.setText(msgEntity.timeDisplay);
        holder.tv_title.setText("升级版本");
        holder.tv_vice_title.setText("");
        holder.tv_bottom.setText("去升级版本");
        holder.tv_msg.setText("当前版本不支持此消息类型，快去升级吧~\"");
    }

    @Override
    public View generateConvertView(LayoutInflater inflater, View convertView) {
        convertView = inflater.inflate(layoutId, null);

        BaseViewHolder viewHolder = new BaseViewHolder();
        handleViewHolder(viewHolder, convertView);

        return convertView;
    }
}
