/*
 * Binds a list of MenuItem entries to icon-and-label cells and reports taps by adapter position to
 * one OnItemClickListener. The items are copied into the adapter's own list on each setDatas, so
 * later changes to the caller's list do not show until the next call.
 */
package com.lanvitor.android.jarvis.webview.bridge.widget.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.jarvis.webview.R;
import com.lanvitor.android.jarvis.webview.bridge.model.MenuItem;
import com.lanvitor.android.webview.ui.more.OnItemClickListener;
import com.lanvitor.android.jarvis.webview.bridge.widget.UIDelegate;

import java.util.ArrayList;
import java.util.List;

public final class MoreMenuAdapter extends RecyclerView.Adapter<MoreMenuAdapter.VH> {

  private Context mContext;

  private List<MenuItem> mItems = new ArrayList<>();

  private UIDelegate.LoadImageListener mLoadImageListener;

  private OnItemClickListener mListener;

  public MoreMenuAdapter(Context context) {
    mContext = context;
  }

  /**
   * A null list clears every cell, and the whole set is redrawn in either case.
   */
  public void setDatas(List<MenuItem> list) {
    mItems.clear();
    if (list != null) {
      mItems.addAll(list);
    }
    notifyDataSetChanged();
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.mListener = listener;
  }

  public void setLoadImageListener(UIDelegate.LoadImageListener loadImageListener) {
    mLoadImageListener = loadImageListener;
  }

  @Override
  public VH onCreateViewHolder(ViewGroup parent, int viewType) {
    final View view =
        LayoutInflater.from(mContext).inflate(R.layout.jarvis_webview_item_more, parent, false);
    final VH holder = new VH(view);
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (mListener != null) {
          // The position is read at tap time, so it can be NO_POSITION while the item is being
          // removed. getMenuId turns that into -1.
          mListener.onItemClick(v, holder.getAdapterPosition());
        }
      }
    });
    return holder;
  }

  @Override public int getItemCount() {
    return mItems.size();
  }

  @Override
  public void onBindViewHolder(VH holder, int position) {
    final MenuItem menuItem = mItems.get(position);
    holder.tv.setText(menuItem.getText());
    // A non-zero resource id wins over the URL. The URL is used only when a LoadImageListener has
    // been set, and that listener fills the image view.
    if (menuItem.getIconRes() != 0) {
      holder.img.setImageResource(menuItem.getIconRes());
    } else if (mLoadImageListener != null) {
      mLoadImageListener.loadImage(holder.img, menuItem.getIconUrl());
    }
  }

  /**
   * Gives -1 for positions past the end, e.g. position 3 in a three-item list.
   */
  public int getMenuId(int position) {
    // Guards NO_POSITION and the upper bound; a negative position other than -1 still throws.
    if (position != RecyclerView.NO_POSITION && mItems.size() > position) {
      return mItems.get(position).getId();
    }
    return -1;
  }

  class VH extends RecyclerView.ViewHolder {

    ImageView img;
    TextView tv;

    VH(View itemView) {
      super(itemView);
      img = (ImageView) itemView.findViewById(R.id.img);
      tv = (TextView) itemView.findViewById(R.id.tv);
    }
  }
}
