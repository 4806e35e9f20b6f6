/*
 * Item type for picture-block cards, which shows the time, title and vice title and feeds the
 * "picture" values of every body block into a grid adapter. The holder it creates is a
 * PicBlockViewHolder, and handleData casts its holder back to that type, so it only works with
 * holders built by this class's generateConvertView.
 */
package com.lanvitor.sysmsglib.adapter.itemtype.PicBlockType;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanvitor.sysmsglib.R;
import com.lanvitor.sysmsglib.adapter.PicBlockAdapter;
import com.lanvitor.sysmsglib.adapter.itemtype.AbstractType;
import com.lanvitor.sysmsglib.adapter.itemtype.ViewHolder.BaseViewHolder;
import com.lanvitor.sysmsglib.adapter.itemtype.ViewHolder.PicBlockViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;
import com.lanvitor.sysmsglib.ui.GridViewForScrollView_NoTouch;

public abstract class PicBlockBaseType extends AbstractType {

    protected int layoutId = R.layout.msgsdk_msg_pic_block;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    PicBlockBaseType() {
    }

    @Override
    public void handleData(BaseViewHolder holder, MsgEntity msgEntity, Context context, final int position) {
        // Runs first so the footer transform starts before the other views are filled.
        super.handleData(holder, msgEntity, context, position);

        holder.tv_time.setText(msgEntity.timeDisplay);
        holder.tv_title.setText(msgEntity.cardDef.title);
        holder.tv_msg.setText(msgEntity.cardDef.titleVice);

        PicBlockViewHolder viewHolder = (PicBlockViewHolder) holder;

        // A new adapter is built on every bind, and the call requires cardDef.bodyBlock to be
        // non-null.
        viewHolder.gridViewForScrollView_noTouch.setAdapter(new PicBlockAdapter(getListStringFromBodyBlock(msgEntity, "picture"), context));
    }

    @Override
    protected void handleViewHolder(BaseViewHolder holder, View convertView) {

        ((PicBlockViewHolder) holder).gridViewForScrollView_noTouch = (GridViewForScrollView_NoTouch) convertView.findViewById(R.id.gv_imgs);
        // The grid view is assigned before super, because super stores the holder as the view's
        // tag.
        super.handleViewHolder(holder, convertView);
    }

    @Override
    public View generateConvertView(LayoutInflater inflater, View convertView) {
        // The passed convertView is ignored and a fresh layout is always inflated.
        convertView = inflater.inflate(layoutId, null);

        PicBlockViewHolder viewHolder = new PicBlockViewHolder();
        handleViewHolder(viewHolder, convertView);

        return convertView;
    }
}
