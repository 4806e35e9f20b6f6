/*
 * Binds one picked photo into a cell. Glide loads the image from the bean's path, and a delete
 * icon reports the cell's position back through the listener. The view fields are looked up again
 * on every bind, so they refer only to the holder bound most recently.
 */
package com.lanvitor.watchdog.service.share.item;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanvitor.plugincenter.component_lib.picker.entity.PhotoBean;
import com.lanvitor.plugincenter.component_lib.recyclerview.item.BaseItem;
import com.lanvitor.plugincenter.component_lib.recyclerview.item.BaseViewHolder;
import com.lanvitor.watchdog.R;

public class ShareImgItem extends BaseItem<PhotoBean> {

    private ActionListener actionListener;

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private ImageView delIv;
    private ImageView imgIv;

    public ShareImgItem(PhotoBean photoBean) {
        super(photoBean);
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.plugin_item_share_img;
    }

    @Override
    public void onSetViewsData(BaseViewHolder holder, final int dataPosition, final int sectionViewPosition) {
        delIv = holder.itemView.findViewById(R.id.component_item_share_img_del_iv);
        imgIv = holder.itemView.findViewById(R.id.component_item_share_img_iv);

        // The request is tied to the holder's context and loads into imgIv, replacing whatever
        // image a recycled view last showed.
        Glide.with(holder.getContext())
                .load(getData().getPath())
                .into(imgIv);

        // sectionViewPosition is captured as a final value at bind time, so a click reports the
        // position from the latest bind rather than dataPosition.
        delIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onDel(sectionViewPosition);
                }
            }
        });
    }

    @Override
    public void onReleaseViews(BaseViewHolder holder, int dataPosition, int sectionViewPosition) {
    }

    public interface ActionListener {
        /**
         * Receives the sectionViewPosition captured when the cell was last bound.
         */
        void onDel(int position);
    }
}
