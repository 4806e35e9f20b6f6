package com.lanvitor.fengche.lib.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.fengche.lib.base.R;
import com.lanvitor.fengche.lib.base.util.ImageLoaderUtils;
import com.lanvitor.fengche.lib.base.view.photo.PickImageActivity;

import java.util.List;

/**
 * The photo folders found on the device: first picture, folder name and picture count. The list is
 * the screen's own, filled while scanning.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * The caller's list is kept, not copied, so the caller must notify after changing it.
     */
    private final List<PickImageActivity.ImageFloder> mFolders;
    private OnItemClickListener mListener;

    public AlbumAdapter(Context context, List<PickImageActivity.ImageFloder> folders) {
        mContext = context;
        mFolders = folders;
    }

    public void setOnItemclickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.baselib_item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PickImageActivity.ImageFloder folder = mFolders.get(position);
        // A null name shows as empty. Only the last path segment is shown, e.g.
        // "/sdcard/DCIM/Camera" shows "Camera". A name with no "/" is shown whole, since
        // lastIndexOf gives -1.
        String name = folder.getName() == null ? "" : folder.getName();
        holder.name.setText(name.substring(name.lastIndexOf("/") + 1));
        holder.count.setText(String.valueOf(folder.getCount()));
        ImageLoaderUtils.getInstance(3, ImageLoaderUtils.Type.LIFO)
                .loadThumbnail(folder.getFirstImagePath(), holder.image, mContext);
        // The listener is read at tap time, so one set after binding still applies; with none set,
        // taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onclick(folder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFolders.size();
    }

    public interface OnItemClickListener {
        void onclick(PickImageActivity.ImageFloder item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView count;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.baselib_album_image);
            name = (TextView) itemView.findViewById(R.id.baselib_album_name);
            count = (TextView) itemView.findViewById(R.id.baselib_album_count);
        }
    }
}
