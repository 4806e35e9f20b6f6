/*
 * Shows a key-to-value map as a striped list of "key : value" rows. setHostMap copies the map in
 * sorted key order and snapshots the keys into an array. onBindViewHolder indexes that array by
 * row position, while getItemCount reads the map size.
 */
package com.lanvitor.android.sdk.config.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.sdk.config.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigAdapter extends RecyclerView.Adapter<ConfigAdapter.ViewHolder> {

  private LinkedHashMap<String, String> mHostMap;
  /**
   * Holds the keys of mHostMap in the same order, so a row position maps directly to its key.
   */
  private Object[] mKeys;

  /**
   * 设置数据
   */
  public void setHostMap(Map<String, String> hostMap) {
    if (mHostMap == null) {
      mHostMap = new LinkedHashMap<>();
    }
    mHostMap.clear();
    // A null map leaves the list empty, because mHostMap was just cleared and getItemCount returns
    // its size of 0, even though mKeys still holds the earlier keys.
    if (hostMap == null) {
      notifyDataSetChanged();
      return;
    }
    // Keys are sorted by natural String order and reinserted into the LinkedHashMap, which keeps
    // insertion order; for example {b=2, a=1} becomes the rows "a : 1" then "b : 2".
    ArrayList<String> keySet = new ArrayList<>(hostMap.keySet());
    Collections.sort(keySet);
    for (int i = 0; i < keySet.size(); i++) {
      String key = keySet.get(i);
      String value = hostMap.get(key);
      mHostMap.put(key, value);
    }
    if (mHostMap != null) {
      mKeys = mHostMap.keySet().toArray();
    } else {
      mKeys = null;
    }
    notifyDataSetChanged();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_adapter_config, parent, false);
    return new ConfigAdapter.ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    if (mKeys == null || mHostMap == null) {
      return;
    }
    String key = (String) mKeys[position];
    String value = mHostMap.get(key);
    holder.mTvConfig.setText(key + " : " + value);
    // Even positions get white and odd ones get config_background, so row 0 is white, row 1 is
    // tinted and row 2 is white again.
    if (position % 2 == 0) {
      holder.mTvConfig.setBackgroundColor(
          holder.itemView.getContext().getResources().getColor(android.R.color.white));
    } else {
      holder.mTvConfig.setBackgroundColor(holder.itemView.getContext().getResources()
                                              .getColor(R.color.config_background));
    }
  }

  @Override
  public int getItemCount() {
    if (mHostMap == null) {
      return 0;
    }
    return mHostMap.size();
  }

  static class ViewHolder extends RecyclerView.ViewHolder {

    TextView mTvConfig;

    public ViewHolder(View view) {
      super(view);
      mTvConfig = (TextView) view.findViewById(R.id.tv_config);
    }
  }
}
