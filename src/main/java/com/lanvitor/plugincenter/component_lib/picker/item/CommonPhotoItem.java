/*
 * Binds one PhotoBean into a grid cell with a thumbnail and a check mark. onSetViewsData finds the
 * views, loads the image, and then calls setChoose, which shows the bean's chosen state, wires the
 * check mark's tap handler and records the state in PhotoSelectResult under the bean's id. A tap
 * flips the check mark and passes the new state to the ActionListener.
 */
package com.lanvitor.plugincenter.component_lib.picker.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanvitor.plugincenter.component_lib.R;
import com.lanvitor.plugincenter.component_lib.picker.core.PhotoSelectResult;
import com.lanvitor.plugincenter.component_lib.picker.entity.PhotoBean;
import com.lanvitor.plugincenter.component_lib.recyclerview.item.BaseItem;
import com.lanvitor.plugincenter.component_lib.recyclerview.item.BaseViewHolder;

/**
 * 普通Item
 **/

public class CommonPhotoItem extends BaseItem<PhotoBean> {

    private ImageView image,checkBox;
    private ActionListener mListener;
    private boolean enableCheck=true;
    /**
     * Returned by getViewType for every photo cell.
     */
    final static int VIEW_TYPE=101;

    public CommonPhotoItem(PhotoBean bean) {
        super(bean);
    }

    public void setmListener(ActionListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.common_item_photo_select;
    }

    @Override
    public void onSetViewsData(BaseViewHolder holder, int position, int viewIndex) {
        image= (ImageView) holder.itemView.findViewById(R.id.common_item_photo_iv);
        checkBox= (ImageView) holder.itemView.findViewById(R.id.common_item_photo_cb);
        if (!TextUtils.isEmpty(getData().getPath())){
            Glide.with(getContext()).load(getData().getPath()).into(image);
        }else{
            // With no path the cell keeps its space but shows no image.
            image.setVisibility(View.INVISIBLE);
        }
        checkBox.setVisibility(enableCheck?View.VISIBLE:View.GONE);
        setChoose(getData().isChoose());
    }

    @Override
    public void onReleaseViews(BaseViewHolder holder, int position, int viewIndex) {

    }

    /**
     * Does nothing until onSetViewsData has found the check view. Callers may use it to change a
     * cell's state without a full rebind.
     */
    public void setChoose(boolean isChoose){
        if (checkBox==null){
            return;
        }
        checkBox.setSelected(isChoose);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the view's selection first, so the listener receives the state after the
                // tap, and mListener must be set before any tap.
                checkBox.setSelected(!checkBox.isSelected());
                mListener.onChoose(checkBox.isSelected(),getData());
            }
        });
        // Keeps PhotoSelectResult in step with the state passed in, not the tapped state.
        PhotoSelectResult.setMediaChoose(getData().getId(),isChoose);
    }

    public interface ActionListener {
        void onChoose(boolean isChoose,PhotoBean bean);
    }
}
