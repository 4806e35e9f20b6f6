/*
 * Binds one PhotoDirectory into a list row showing a cover thumbnail, the directory name and how
 * many photos it holds. Each bind looks the three views up again from the holder, then fills them
 * from the item's data.
 */
package com.lanvitor.plugincenter.component_lib.picker.item;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanvitor.plugincenter.component_lib.R;
import com.lanvitor.plugincenter.component_lib.picker.entity.PhotoDirectory;
import com.lanvitor.plugincenter.component_lib.recyclerview.item.BaseItem;
import com.lanvitor.plugincenter.component_lib.recyclerview.item.BaseViewHolder;

/**
 * 文件目录Item
 **/

public class CommonDirItem extends BaseItem<PhotoDirectory> {

    private ImageView iv;
    private TextView nameTxt,sizeTxt;

    public CommonDirItem(PhotoDirectory dir) {
        super(dir);
    }

    @Override
    public int getViewType() {
        // Returns the same type for every directory row, so all rows share one layout.
        return 0;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.common_item_photo_select_dir;
    }

    @Override
    public void onSetViewsData(BaseViewHolder holder, int position, int viewIndex) {
        iv= (ImageView) holder.itemView.findViewById(R.id.common_item_photo_select_dir_iv);
        nameTxt= (TextView) holder.itemView.findViewById(R.id.common_item_photo_select_dir_name);
        sizeTxt= (TextView) holder.itemView.findViewById(R.id.common_item_photo_select_dir_size);

        // Glide loads the cover only when a cover path is present, so a blank path leaves the
        // image view as it was.
        if (!TextUtils.isEmpty(getData().getCoverPath())){
            Glide.with(getContext()).load(getData().getCoverPath()).into(iv);
        }
        nameTxt.setText(getData().getName());
        // Wrapped in String.valueOf because TextView.setText with an int treats it as a string
        // resource id; a list of 12 photos shows "12".
        sizeTxt.setText(String.valueOf(getData().getPhotoList().size()));
    }

    @Override
    public void onReleaseViews(BaseViewHolder holder, int position, int viewIndex) {

    }

}
