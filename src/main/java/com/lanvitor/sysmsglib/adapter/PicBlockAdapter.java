package com.lanvitor.sysmsglib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvitor.sysmsglib.adapter.itemtype.AbstractType;
import com.lanvitor.sysmsglib.ui.FixedRatioImageView;

import java.util.List;

/**
 * Square pictures of a picture-block card.
 */
public class PicBlockAdapter extends BaseAdapter {
    /**
     * The caller's list is kept, not copied; changes to it show after notifyDataSetChanged.
     */
    private final List<String> urls;
    private final Context context;

    public PicBlockAdapter(List<String> urls, Context context) {
        this.urls = urls;
        this.context = context;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public String getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; only new cells are created with ratio 1.
        ImageView imageView = convertView == null ? new FixedRatioImageView(context, 1f) : (ImageView) convertView;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Cancels the load still pending for a recycled cell, so a slow earlier picture cannot
        // land over this position's picture.
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        ImageLoader.getInstance().displayImage(urls.get(position), imageView, AbstractType.displayOptions);
        return imageView;
    }
}
