/*
 * Drives the bottom sheet that a web view page opens for its more menu and share menu. The
 * onShowMoreLayout and onShowShareLayout methods store their items, then showPopWindow builds the
 * sheet on the first call and, on every call, pushes the stored lists into two MoreMenuAdapter
 * instances before showing it. A tap in the lower row either reloads the fragment or sends the
 * item id to the page over the bridge. A tap in the upper row goes to the share item's own
 * listener. Both taps close the sheet.
 */
package com.lanvitor.android.jarvis.webview.bridge.widget;

import android.view.View;
import android.widget.ImageView;

import com.lanvitor.android.jarvis.webview.bridge.model.MenuItem;
import com.lanvitor.android.jarvis.webview.bridge.model.ShareAdapterItem;
import com.lanvitor.android.jarvis.webview.bridge.widget.popwindow.BottomMoreSheetPopWindow;
import com.lanvitor.android.jarvis.webview.bridge.widget.popwindow.MoreMenuAdapter;
import com.lanvitor.android.webview.ui.more.OnItemClickListener;
import com.lanvitor.android.jarvis.webview.connectors.BridgeProcessor;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UIDelegate {

  /**
   * 刷新的 Id
   */
  private static final int ID_REFRESH = 32767;

  /**
   * Bridge name used to send the id of every non-refresh item to the page.
   */
  private static final String MORE_ACTION_BRIDGE = "moreActionBridge";

  /**
   * Kept across calls, so a share call reuses the last more items. A null list leaves the adapter
   * showing its earlier data.
   */
  private List<MenuItem> mMoreItems;

  private List<MenuItem> mShareItems;
  private LoadImageListener mLoadImageListener;

  private MoreMenuAdapter mMoreMenuAdapter;
  private MoreMenuAdapter mShareMenuAdapter;

  private BottomMoreSheetPopWindow
      mMorePopWindow;

  private JarvisWebviewFragment mFragment;

  private ShareAdapterItem mShareAdapterItem;

  public UIDelegate(JarvisWebviewFragment fragment) {
    mFragment = fragment;
  }

  public void onShowMoreLayout(
      final List<MenuItem> items,
      LoadImageListener loadImageListener) {
    mMoreItems = items;
    mLoadImageListener = loadImageListener;
    showPopWindow();
  }

  public void onShowShareLayout(
      ShareAdapterItem shareAdapterItem) {
    mShareItems = shareAdapterItem.getShareItemList();

    // With no more items yet, the lower row gets a single refresh entry. addRefreshItem returns
    // null when there is no config, which leaves the row as it was.
    if (mMoreItems == null || mMoreItems.size() <= 0) {
      mMoreItems = addRefreshItem();
    }

    mShareAdapterItem = shareAdapterItem;
    showPopWindow();
  }

  private void showPopWindow() {
    // The sheet and both adapters are built on the first call only. They then live as long as this
    // delegate and are refilled below on each call.
    if (mMorePopWindow == null) {
      mMoreMenuAdapter = new MoreMenuAdapter(mFragment.getActivity());
      mShareMenuAdapter = new MoreMenuAdapter(mFragment.getActivity());

      mMorePopWindow = new BottomMoreSheetPopWindow.Builder(mFragment.getActivity())
          .setDownAdapter(mMoreMenuAdapter)
          .setUpAdapter(mShareMenuAdapter)
          .create();

      mMoreMenuAdapter.setOnItemClickListener(new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
          int moreId = mMoreMenuAdapter.getMenuId(position);
          clickMoreItem(moreId);
          mMorePopWindow.dismiss();
        }
      });
      mShareMenuAdapter.setOnItemClickListener(new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
          // Reads the list from the current share item at tap time, so the position indexes the
          // list set by the latest onShowShareLayout.
          if (mShareAdapterItem == null) return;
          OnShareItemClickListener shareListener = mShareAdapterItem.getListener();
          if (shareListener == null) return;
          MenuItem item = mShareAdapterItem.getShareItemList().get(position);
          shareListener.onItemClick(item, position);
          mMorePopWindow.dismiss();
        }
      });
    }

    // A null listener is not pushed, so the adapter keeps any listener set on an earlier call.
    if (mLoadImageListener != null) {
      mMoreMenuAdapter.setLoadImageListener(mLoadImageListener);
    }

    if (mMoreItems != null) {
      mMoreMenuAdapter.setDatas(mMoreItems);

    }

    if (mShareItems != null) {
      mShareMenuAdapter.setDatas(mShareItems);
    }

    mMorePopWindow.show();
  }

  private void clickMoreItem(int id) {
    if (id == ID_REFRESH) {
      mFragment.reload();
    } else {
      Map<String, Object> params = new HashMap<>();
      params.put("id", id);
      BridgeProcessor.getInstance().sendBridge(mFragment.getWebView(), MORE_ACTION_BRIDGE, params);
    }

    LogUtil.instance().d("Click MoreItem: " + MORE_ACTION_BRIDGE + "  id:" + id);
  }

  private List<MenuItem> addRefreshItem() {
    // Returns null when the fragment has no config, so the caller keeps its own null check.
    if (mFragment.getJarvisWebviewConfig() != null) {
      List<MenuItem> items = new ArrayList<>();
      items.add(
          new MenuItem(ID_REFRESH, "刷新", mFragment.getJarvisWebviewConfig().getRefreshIcon()));
      return items;
    }
    return null;
  }

  public interface LoadImageListener {
    void loadImage(ImageView imageView, String imageUrl);
  }
}
