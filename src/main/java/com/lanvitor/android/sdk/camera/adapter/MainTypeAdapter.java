/*
 * A RecyclerView adapter for the row of main capture types. Each item view is a TextView whose
 * label comes from the caller's text map, with a built-in fallback. One item is selected at a
 * time, tracked by position and by the holder currently styled as selected. A click moves the
 * bold, selected style straight to the new item and reports the MainType with its position.
 */
package com.lanvitor.android.sdk.camera.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.sdk.camera.R;
import com.lanvitor.android.sdk.camera.enums.MainType;

import java.util.List;
import java.util.Map;

/**
 * 拍照主类型选择栏
 */
public class MainTypeAdapter extends RecyclerView.Adapter<MainTypeAdapter.ViewHolder> {

    private OnMainTypeSelectedListener mListener;
    private List<MainType> mMainTypeList;
    private int mSelectedPosition = 0; // 默认第一个选择

    private MainTypeAdapter.ViewHolder mSelectedHolder;

    /**
     * Keys read are "scan", "takeScan", "takePhoto", "ar" and "video"; a non-null value replaces
     * the built-in label.
     */
    private Map<String,String> mTyeTextMap;

    /**
     * typeTextMap must not be null, because getTypeName calls get on it directly.
     */
    public MainTypeAdapter(List<MainType> list,Map<String,String> typeTextMap) {
        mMainTypeList = list;
        mTyeTextMap = typeTextMap;
    }

    public void setMainTypeSelectedListener(OnMainTypeSelectedListener l) {
        mListener = l;
    }

    @Override
    public MainTypeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main_type,parent,false);
        final MainTypeAdapter.ViewHolder holder = new MainTypeAdapter.ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item layout's root must be a TextView, since the holder's view is cast to one.
        final TextView textView = (TextView) holder.itemView;
        final MainType mainType = mMainTypeList.get(position);

        textView.setText(getTypeName(mainType));

        // Binding the selected position also refreshes mSelectedHolder, so it follows the holder
        // currently showing that item.
        if (mSelectedPosition == position) {
            mSelectedHolder = holder;
            holder.itemView.setSelected(true);
            ((TextView) holder.itemView).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            holder.itemView.setSelected(false);
            ((TextView) holder.itemView).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured at bind time; clicking the selected item again does
                // nothing.
                if (position != mSelectedPosition) {
                    mSelectedPosition = position;
                    if (mSelectedHolder != null) {
                        mSelectedHolder.itemView.setSelected(false);
                        ((TextView) mSelectedHolder.itemView).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }

                    holder.itemView.setSelected(true);
                    ((TextView) holder.itemView).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                    mSelectedHolder = holder;

                    if (mListener != null)
                        mListener.onMainTypeSelected(mainType, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMainTypeList == null ? 0 : mMainTypeList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            // 不需要获取曾经绑定的View对象
        }

    }

    public interface OnMainTypeSelectedListener {
        void onMainTypeSelected(MainType mainType, int position);
    }

    /**
     * Maps both scan types to the scan string resource, take-picture and AR to their own, and
     * returns 0 for any other type.
     */
    private int getMainTypeName(MainType mainType) {
        if (mainType == MainType.TYPE_SCAN || mainType == MainType.TYPE_TAKE_SCAN) {
            return R.string.camera_sdk_main_type_scan;
        } else if (mainType == MainType.TYPE_TAKE_PICTURE) {
            return R.string.camera_sdk_main_type_take_pic;
        } else if (mainType == MainType.TYPE_AR) {
            return R.string.camera_sdk_main_type_ar;
        }
        return 0;
    }
    /**
     * Example: with a map of only {"ar": "AR Mode"}, TYPE_AR shows "AR Mode" and TYPE_TAKE_PICTURE
     * falls back to its built-in label. TYPE_RECORD_VIDEO without a "video" entry, and any
     * unlisted type, show an empty label.
     */
    private String getTypeName(MainType mainType){
        if(mainType == MainType.TYPE_SCAN){
            return mTyeTextMap.get("scan")!=null?mTyeTextMap.get("scan"):"扫一扫";
        }
        if(mainType == MainType.TYPE_TAKE_SCAN){
            return mTyeTextMap.get("takeScan")!=null?mTyeTextMap.get("takeScan"):"扫一扫";
        }
        if (mainType == MainType.TYPE_TAKE_PICTURE) {
            return mTyeTextMap.get("takePhoto")!=null?mTyeTextMap.get("takePhoto"):"拍照";
        }
        if (mainType == MainType.TYPE_AR) {
            return mTyeTextMap.get("ar")!=null?mTyeTextMap.get("ar"):"AR";
        }
        if (mainType == MainType.TYPE_RECORD_VIDEO) {
            return mTyeTextMap.get("video")!=null?mTyeTextMap.get("video"):"";
        }
        return "";
    }
}
