/*
 * Shows image files from one directory in a grid, sorted by a comparator on file modification
 * time, and lets the user tick images by tapping them. addDatasAndSet sets the directory and file
 * names and clears the selection. getView joins each name to the directory, loads its thumbnail
 * and marks it from selectedPath. A tap removes or adds that full path, asking the optional
 * SelectedChangedCallback first. Additions are also refused when the image would be too tall to
 * show.
 */
package com.lanvitor.fengche.lib.base.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanvitor.fengche.lib.base.R;
import com.lanvitor.fengche.lib.base.util.DisplayUtils;
import com.lanvitor.fengche.lib.base.util.ImageLoaderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {
    private Context context;
    private String mDirPath;
    private List<String> mDatas = new ArrayList<String>();
    /**
     * Full paths (directory plus name) of ticked images, in the order they were added.
     */
    private ArrayList<String> selectedPath = new ArrayList<String>();
    private SelectedChangedCallback selectedChangedCallback;
    private CompratorByFileTime mCompare = new CompratorByFileTime();

    public PhotoAdapter(Context context) {
        this.context = context;
    }

    /**
     * 添加图片时调用该方法
     *
     * @param datas
     */
    public void addDatasAndSet(List<String> datas, String pathDir) {
        // Clearing the selection drops ticks left from any earlier directory.
        selectedPath.clear();
        // Must be set before the sort below, because the comparator builds each file's path from
        // it.
        mDirPath = pathDir;
        mDatas.clear();
        mDatas.addAll(datas);
        if (mDatas.size() > 0) {
            Collections.sort(mDatas, mCompare);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A new cell is inflated only when there is no view to reuse; reused cells carry their
        // Holder as a tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.baselib_item_image_grid, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        String name = mDatas.get(position);
        final String url = mDirPath + "/" + name;
        ImageLoaderUtils.getInstance(3, ImageLoaderUtils.Type.LIFO).loadThumbnail(url, holder.image, context);
        holder.isselected.setVisibility(View.VISIBLE);
        //设置默认状态
        if (selectedPath.contains(url)) {
            holder.isselected.setImageResource(R.drawable.baselib_photo_selected_icon);
        } else {
            holder.isselected.setImageResource(R.drawable.baselib_photo_unselected_icon);
        }
        final Holder holder1 = holder;
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A veto from the callback leaves both the selection and the tick unchanged. With
                // no callback, every tap goes through.
                if (selectedPath.contains(url)) {
                    if (selectedChangedCallback == null || selectedChangedCallback.beforeDeselect(selectedPath, url)) {
                        selectedPath.remove(url);
                        holder1.isselected.setImageResource(R.drawable.baselib_photo_unselected_icon);
                    }
                } else {
                    // beforeSelect runs before the size check, and the path is added only when
                    // both pass. An oversized image shows a toast instead.
                    if (selectedChangedCallback == null || selectedChangedCallback.beforeSelect(selectedPath, url)) {

                        if (!isImageSizeLegal(url)){
                            Toast.makeText(context, "图片过长，请重新选择", Toast.LENGTH_SHORT).show();
                        }else {
                            holder1.isselected.setImageResource(R.drawable.baselib_photo_selected_icon);
                            selectedPath.add(url);
                        }
                    }
                }
            }
        });
        return convertView;
    }

    private boolean isImageSizeLegal(String url){

        // Decodes only the bounds, so no pixels are loaded. Example: on a 1080px screen where 40dp
        // gives 120px, the width is 960px. A 1000x5000 image then scales to 4800px high, which
        // fails against a limit of 4096.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        /*url为图片的位置*/
        BitmapFactory.decodeFile(url, options);
        int realimageHeight = options.outHeight;
        int realimageWidth = options.outWidth;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int horizontalMargin = DisplayUtils.dpToPxInt(context, 40);
        int showWidth = screenWidth - horizontalMargin;
        float ratio = realimageHeight / (float) realimageWidth;
        int showHeight = (int) (showWidth * ratio);
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        return showHeight <= (Math.max(maxSize[0], 2048));
    }

    private class CompratorByFileTime implements Comparator<String> {
        @Override
        public int compare(String arg0, String arg1) {
            File file0 = new File(mDirPath + File.separator + arg0);
            File file1 = new File(mDirPath + File.separator + arg1);
            int compRst = 1;
            try {
                // Compares file1's modification time, written as decimal text, to file0's, so the
                // order is descending by that text. compRst stays 1 if a NullPointerException is
                // caught.
                compRst = String.valueOf(file1.lastModified()).compareTo(String.valueOf(file0.lastModified()));
            } catch (NullPointerException ex) {
            }
            return compRst;
        }

    }

    public class Holder {
        ImageView image;
        ImageView isselected;

        public Holder(View view) {
            image = (ImageView) view.findViewById(R.id.image);
            isselected = (ImageView) view.findViewById(R.id.isselected);
        }
    }

    /**
     * Each method gets the live selection list and the path in question; returning false cancels
     * the change.
     */
    public interface SelectedChangedCallback {
        boolean beforeSelect(List<String> paths, String selected);

        boolean beforeDeselect(List<String> paths, String selected);
    }

    public void setSelectedChangedCallback(SelectedChangedCallback callback) {
        this.selectedChangedCallback = callback;
    }

    /**
     * Returns the adapter's own list, so a caller's changes alter the ticks the cells show on
     * their next bind.
     */
    public ArrayList<String> getSelectedPath() {
        return this.selectedPath;
    }
}
