/*
 * Drives the strip of photo slots, one row per PhotoItem, and tracks which slot the next capture
 * fills. A filled row shows a cached thumbnail, a delete button and a tap-to-preview action;
 * tapping an empty row selects that slot. setCurrentPhoto and deletePhoto change photoPath
 * directly on the shared item list. They report mask changes, completion and action-button
 * visibility through OnChangedListener, with mPhotoNumber counting captures minus deletions.
 * setRotation turns every item view inflated so far.
 */
package com.lanvitor.android.sdk.camera.plugin.multiphoto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.sdk.camera.plugin.R;
import com.lanvitor.android.sdk.camera.plugin.utils.CameraFileUtils;
import com.lanvitor.android.sdk.camera.plugin.utils.DoubleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {
    private Context mContext;
    private List<PhotoItem> mItems;
    /**
     * Thumbnails keyed by file path. An entry is evicted only when its photo is deleted.
     */
    private Map<String, Bitmap> mBitmapCache = new HashMap<String, Bitmap>();
    private OnChangedListener mMaskChangedListener;
    /**
     * Index of the slot the next capture fills; -1 means no empty slot remains.
     */
    private int mSelectedPosition;
    /**
     * Every inflated item view is kept, including ones currently off screen or recycled, so a
     * rotation reaches all of them; the list grows with each created holder.
     */
    private List<View> mItemViewList = new ArrayList<>();
    private int mRotation = 0;
    private int mPhotoNumber = 0;

    public PhotoAdapter(List<PhotoItem> items) {
        mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is captured from the first parent. decodeBitmap, dip2px and goToPreview
        // depend on it, so they need at least one holder to have been created.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_photo_guide, parent, false);
        mItemViewList.add(view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final PhotoItem item = mItems.get(position);
        holder.txtName.setText(item.photoName);
        // A null bitmap, meaning no photo or a file that could not be decoded, renders the empty
        // state.
        Bitmap bitmap = decodeBitmap(item.photoPath);
        if (mSelectedPosition == position) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
        if (bitmap == null) {
            hidePhoto(holder, item);
        } else {
            showPhoto(holder, bitmap, item);
        }
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    private void goToPreview(PhotoItem item) {
        Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
        intent.putExtra(PhotoPreviewActivity.EXTRA_IMAGE_PATH, item.photoPath);
        mContext.startActivity(intent);
    }


    public void setCurrentPhoto(Bitmap bitmap) {
        // Relies on a selected slot; the factory disables the shutter once none is left.
        mItems.get(mSelectedPosition).photoPath = CameraFileUtils.savePhoto(bitmap);
        notifyItemChanged(mSelectedPosition);
        int pos = mSelectedPosition;
        mSelectedPosition = -1;
        // The search for the next empty slot starts after the current one and wraps around. For
        // example, with 4 slots, capturing into 1 while 0 and 2 are filled checks 2 and then 3,
        // and selects 3. Capturing into 3 while only 0 is empty finds nothing forward, then checks
        // 0 to 2 and selects 0.
        for (int i = pos + 1; i < mItems.size(); i++) {
            if (mItems.get(i).photoPath == null) {
                mSelectedPosition = i;
                break;
            }
        }
        if (mSelectedPosition == -1) {
            for (int i = 0; i < pos; i++) {
                if (mItems.get(i).photoPath == null) {
                    mSelectedPosition = i;
                    break;
                }
            }
        }
        if (mSelectedPosition != -1) {
            if (mMaskChangedListener != null) {
                mMaskChangedListener.onMaskChanged(mItems.get(mSelectedPosition).mask);
            }
            notifyItemChanged(mSelectedPosition);
        } else {
            if (mMaskChangedListener != null) {
                mMaskChangedListener.onCompleteStatusChanged(true);
            }
        }
        // Incremented on every capture and decremented in deletePhoto; reaching zero hides the
        // action button.
        mPhotoNumber++;
        if (mMaskChangedListener != null) {
            mMaskChangedListener.onShowAction(true);
        }

    }

    /**
     * The bitmap is cleared because a recycled holder may still show an earlier photo. Tapping
     * selects this slot so the next capture fills it.
     */
    private void hidePhoto(ViewHolder holder, final PhotoItem item) {
        holder.delete.setVisibility(View.GONE);
        holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItem(item);
            }
        });
        holder.imgPhoto.setImageBitmap(null);
    }

    private void showPhoto(final ViewHolder holder, final Bitmap bitmap, final PhotoItem item) {
        holder.imgPhoto.setImageBitmap(bitmap);
        holder.delete.setVisibility(View.VISIBLE);
        holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps for which DoubleUtils.isFastDoubleClick() returns true are ignored, so
                // rapid taps do not open several preview screens.
                if (!DoubleUtils.isFastDoubleClick()) {
                    goToPreview(item);
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePhoto(holder, item);
            }
        });
    }

    /**
     * When the selection is -1, every slot was full, so deleting one re-enables the shutter. The
     * file is deleted, its cache entry removed and its path cleared. The slot is then selected so
     * the next capture refills it.
     */
    private void deletePhoto(ViewHolder holder, PhotoItem item) {
        mPhotoNumber--;
        if (mPhotoNumber == 0) {
            if (mMaskChangedListener != null) {
                mMaskChangedListener.onShowAction(false);
            }
        }
        if (mSelectedPosition == -1) {
            if (mMaskChangedListener != null) {
                mMaskChangedListener.onCompleteStatusChanged(false);
            }
        }
        CameraFileUtils.deleteFile(item.photoPath);
        mBitmapCache.remove(item.photoPath);
        item.photoPath = null;
        selectedItem(item);
    }

    private void selectedItem(PhotoItem item) {
        // PhotoItem does not override equals, so indexOf matches this exact instance.
        selectedPosition(mItems.indexOf(item));
        if (mMaskChangedListener != null) {
            mMaskChangedListener.onMaskChanged(item.mask);
        }
    }

    private void selectedPosition(int position) {
        int pos = mSelectedPosition;
        mSelectedPosition = position;
        // Both the old and the new row are refreshed, so the selected highlight moves.
        notifyItemChanged(pos);
        notifyItemChanged(position);
    }

    void setOnChangedListener(OnChangedListener listener) {
        mMaskChangedListener = listener;
    }

    void setRotation(int rotation) {
        // Skipping unchanged values avoids touching every view on each sensor event.
        if (mRotation == rotation) {
            return;
        }
        for (View view : mItemViewList) {
            view.setRotation(rotation);
        }
        mRotation = rotation;
    }

    /**
     * Decoding happens in two passes. The bounds-only pass fills outWidth and outHeight without
     * allocating pixels; the second pass decodes at the sample size chosen for a 50dp thumbnail.
     */
    private Bitmap decodeBitmap(String path) {
        Bitmap bitmap = mBitmapCache.get(path);
        if (bitmap != null) {
            return bitmap;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(options,
                dip2px(mContext, 50), dip2px(mContext, 50));
        bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            mBitmapCache.put(path, bitmap);
        }
        return bitmap;
    }


    /**
     * The sample size doubles while both halved dimensions stay above the target. Example:
     * 4000x3000 against 150x150 (50dp at density 3.0) gives halves of 2000x1500. The loop then
     * steps 1→2→4→8→16 and stops at 16 because 2000/16=125 is not above 150, giving a bitmap of
     * about 250x188.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName;
        ImageView imgPhoto;
        View delete;

        public ViewHolder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.tv_model_name);
            imgPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
            delete = itemView.findViewById(R.id.btn_del_photo);
        }
    }

    public interface OnChangedListener {
        void onMaskChanged(int res);

        void onCompleteStatusChanged(boolean isComplete);

        void onShowAction(boolean showAction);
    }

    /**
     * Returns -1 when every slot holds a photo.
     */
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Rounds to the nearest pixel: 50dp at density 2.75 gives 137.5+0.5, which truncates to 138.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
