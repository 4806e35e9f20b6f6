/*
 * A RecyclerView adapter that shows tool plugins as icons, listing only those whose isShowing()
 * was true at the last filter. mShowingList is a filtered copy of the caller's list and is rebuilt
 * by updateList or notifyToolsChangeList. Adapter positions, and the position passed to the click
 * listener, index this filtered list.
 */
package com.lanvitor.android.sdk.camera.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.sdk.camera.R;
import com.lanvitor.android.sdk.camera.plugin.ToolsPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具箱功能adapter实现
 */
public class ToolsPluginAdapter extends RecyclerView.Adapter<ToolsPluginAdapter.ViewHolder> {

    private List<ToolsPlugin> mToolsList;
    /**
     * Everything the adapter shows comes from this list, not from mToolsList.
     */
    private List<ToolsPlugin> mShowingList = new ArrayList<>();
    private OnToolsClickListener mListener;

    public void updateList (List<ToolsPlugin> list) {
        mToolsList = list;
        filterList();
        notifyDataSetChanged();
    }

    private void filterList() {
        mShowingList.clear();
        // With a null source list the filtered list stays empty and no items are shown.
        if(mToolsList == null){
            return;
        }
        for (ToolsPlugin plugin : mToolsList) {
            if (plugin.isShowing()) {
                mShowingList.add(plugin);
            }
        }
    }

    /**
     * Call this after changing a plugin's isShowing(); notifyDataSetChanged alone would not
     * rebuild the filtered list.
     */
    public void notifyToolsChangeList() {
        filterList();
        notifyDataSetChanged();
    }

    //item点击监听
    public void setOnToolsClickListener(OnToolsClickListener listener){
        mListener = listener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tools_plugin, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ToolsPlugin toolsPlugin = mShowingList.get(position);
        // Hides an item whose flag turned false after the last filter, until the list is filtered
        // again.
        holder.itemView.setVisibility(toolsPlugin.isShowing() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null){
                    // position is the index in the filtered list at bind time, not in the list
                    // given to updateList.
                    mListener.onToolsClick(toolsPlugin,position);
                }
            }
        });
        holder.ivTool.setImageResource(toolsPlugin.getIconRes());
    }

    @Override
    public int getItemCount() {
        return mShowingList.size();
    }

    public interface OnToolsClickListener{
        void onToolsClick(ToolsPlugin toolsPlugin,int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        ImageView ivTool;

        public ViewHolder(View itemView) {
            super(itemView);
            ivTool = (ImageView) itemView.findViewById(R.id.iv_tool);
        }
    }
}
