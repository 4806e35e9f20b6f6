/*
 * A RecyclerView adapter that shows CameraPlugin names as a single-select row. The selection lives
 * in mSelectedPosition plus the holder currently styled as selected. A click restyles the old and
 * new holders directly, without rebinding, and then notifies the listener. With four or fewer
 * plugins the items share the screen width; otherwise each keeps its layout width. updateData
 * resets the selection to the first item.
 */
package com.lanvitor.android.sdk.camera.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.sdk.camera.R;
import com.lanvitor.android.sdk.camera.plugin.CameraPlugin;

import java.util.List;

/**
 * 相机插件列表adapter
 */
public class CameraPluginAdapter extends RecyclerView.Adapter<CameraPluginAdapter.ViewHolder> {

    private int mSelectedPosition = 0; // 默认第一个选择

    /**
     * Holder last styled as selected, so a click can unstyle it without a rebind; it is null after
     * updateData until the selected position is bound again.
     */
    private ViewHolder mSelectedHolder;

    private List<CameraPlugin> mCameraPluginList;
    private Context mContext;
    private OnPluginSelectedListener mListener;

    /**
     * -1 means not read yet; it is filled from the first inflated view, before onBindViewHolder
     * has changed any width.
     */
    private int mItemOriginalWidth = -1;


    public void setOnPluginSelectedListener(OnPluginSelectedListener l){
        mListener = l;
    }

    public void updateData(List<CameraPlugin> list) {
        this.mCameraPluginList = list;
        // The selection goes back to the first item without calling the listener.
        mSelectedPosition = 0;
        mSelectedHolder = null;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Context is taken from the first parent and reused to inflate items and read display
        // metrics.
        if (mContext == null) {
            mContext = parent.getContext();
        }

        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_camera_plugin, parent, false);

        if (mItemOriginalWidth == -1) {
            mItemOriginalWidth = ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).width;
        }

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        selectedHolder(holder, position == mSelectedPosition);

        // 设置每个Content-Item的宽度
        // 如果没设置过宽度，那就取mItemOriginalWidth <- item在xml中的原始宽度
        int itemWidth = mItemOriginalWidth;

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // 大于4个数量的时候，采用默认值，不需要调整宽度计算
        if (mCameraPluginList.size() <= 4){
            // Integer division, minus both margins. Example: 1080 px screen, 3 plugins, 10 px
            // margins each side gives 1080 / 3 - 20 = 340.
            itemWidth = mContext.getResources().getDisplayMetrics().widthPixels / mCameraPluginList.size() - lp.leftMargin - lp.rightMargin;
        }

        // Layout params are only reassigned when the width changes, to avoid a layout request on
        // every bind.
        if (itemWidth != lp.width) {
            lp.width = itemWidth;
            holder.itemView.setLayoutParams(lp);
        }

        // Restores the selected-holder reference on the first bind of the selected position after
        // a reset.
        if (mSelectedHolder == null && mSelectedPosition == position) {
            mSelectedHolder = holder;
        }

        //item-View点击监听
        final CameraPlugin plugin = mCameraPluginList.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured at bind time; clicking the item that is already selected
                // does nothing and sends no callback.
                if (position != mSelectedPosition) {
                    mSelectedPosition = position;
                    if (mSelectedHolder != null) {
                        selectedHolder(mSelectedHolder, false);
                    }

                    selectedHolder(holder, true);

                    mSelectedHolder = holder;
                    // 回调回去
                    if (mListener != null)
                        mListener.onPluginSelected(plugin, position);
                }
            }
        });
        //TODO - 优化这个文字显示
        holder.txtPluginName.setText(plugin.getPluginName());

    }

    @Override
    public int getItemCount() {
        return mCameraPluginList == null ? 0 : mCameraPluginList.size();
    }

    /**
     * 修改选择样式
     * @param holder
     * @param isSelect 是否处于选择状态
     */
    private void selectedHolder(ViewHolder holder, boolean isSelect) {
        // Selected style: the text is marked selected and bold, and the index view is shown;
        // unselected hides it.
        holder.txtPluginName.setSelected(isSelect);
        holder.viewIndex.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        holder.txtPluginName.setTypeface(isSelect ? Typeface.defaultFromStyle(Typeface.BOLD):Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtPluginName;
        View viewIndex;

        ViewHolder(View itemView) {
            super(itemView);

            txtPluginName = (TextView) itemView.findViewById(R.id.tv_plugin_name);
            viewIndex = itemView.findViewById(R.id.v_top_index);
        }

    }

    public interface OnPluginSelectedListener{
        /**
         *
         * @param cameraPlugin 被选中CameraPlugin
         * @param position 被选中Position
         */
        void onPluginSelected(CameraPlugin cameraPlugin, int position);
    }

}
