/*
 * Flattens a list of ModuleHost groups into one RecyclerView list: each group's name becomes a
 * header row, followed by one content row per host. setData builds the flat list and records the
 * index where each header lands. getItemViewType checks a position against those indices, and
 * onCreateViewHolder and onBindViewHolder use that type to pick the header or content layout and
 * holder.
 */
package com.lanvitor.android.sdk.config.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.sdk.config.R;
import com.lanvitor.android.sdk.config.model.ModuleHost;

import java.util.ArrayList;
import java.util.List;

public class HostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private static final int ITEM_TYPE_HEADER = 1;
  private static final int ITEM_TYPE_CONTENT = 2;
  // 数据源
  private List<ModuleHost> mData;
  /**
   * Holds the flat rows; for module A with hosts [h1, h2] and module B with [h3] it holds [A, h1,
   * h2, B, h3].
   */
  private List<String> mHeaderAndContent = new ArrayList<>();
  //记录所有header的位置 位置的下面一个肯定是content 只记录下标
  private int[] mHeaderIndex = new int[10];

  public List<ModuleHost> getData() {
    return mData;
  }

  public void setData(List<ModuleHost> data) {
    mData = data;
    if (mData.size() > mHeaderIndex.length) {
      // Grown to one slot per module so every header index fits; with ten or fewer modules the
      // default array is kept.
      mHeaderIndex = new int[mData.size()];
    }
    //设置数据的同时构造数据
    for (int i = 0; i < mData.size(); i++) {
      mHeaderAndContent.add(mData.get(i).getName());
      // The name was just appended, so its index is size - 1; in the example above this stores 0
      // for A and 3 for B.
      mHeaderIndex[i] = mHeaderAndContent.size() - 1;
      mHeaderAndContent.addAll(mData.get(i).getHosts());
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == ITEM_TYPE_HEADER) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_host_header, parent, false);
      return new HeaderHolder(view);
    } else {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_host_content, parent, false);
      return new ContentHolder(view);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (mData == null) {
      return;
    }
    if (getItemViewType(position) == ITEM_TYPE_HEADER) {
      HeaderHolder headerHolder = (HeaderHolder) holder;
      headerHolder.mTvHost.setText(mHeaderAndContent.get(holder.getAdapterPosition()));
    } else {
      ContentHolder cHolder = (ContentHolder) holder;
      cHolder.mTvHost.setText(mHeaderAndContent.get(holder.getAdapterPosition()));
    }
  }

  @Override
  public int getItemCount() {
    if (mData == null) {
      return 0;
    }
    return mHeaderAndContent.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Scans every slot in turn; unused slots keep their default 0, which is also the first
    // header's index, so they mark no other position as a header.
    for (int i = 0; i < mHeaderIndex.length; i++) {
      if (position == mHeaderIndex[i]) {
        return ITEM_TYPE_HEADER;
      }
    }
    return ITEM_TYPE_CONTENT;
  }

  static class ContentHolder extends RecyclerView.ViewHolder {

    private TextView mTvHost;

    public ContentHolder(View itemView) {
      super(itemView);
      mTvHost = itemView.findViewById(R.id.tv_host_content);
    }
  }

  static class HeaderHolder extends RecyclerView.ViewHolder {

    private TextView mTvHost;

    public HeaderHolder(View itemView) {
      super(itemView);
      mTvHost = itemView.findViewById(R.id.tv_host_header);
    }
  }
}
