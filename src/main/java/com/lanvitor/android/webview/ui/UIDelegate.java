/*
 * Shows a bottom sheet of page menu actions with an optional share row, and routes taps back to
 * the hosting fragment. Both public entry points store their lists in fields and then call
 * showPopWindow, which builds the sheet and adapters once and refills them on each call. The
 * fields persist between calls, so a share call reuses the last menu items and a menu call keeps
 * the last share items. Menu taps either reload the page or send the item id to the page over the
 * bridge.
 */
package com.lanvitor.android.webview.ui;

import android.view.View;
import android.widget.ImageView;

import com.lanvitor.android.webview.TowerFragment;
import com.lanvitor.android.webview.bean.MenuItem;
import com.lanvitor.android.webview.bean.ShareAdapterItem;
import com.lanvitor.android.webview.helper.utils.InternalUtil;
import com.lanvitor.android.webview.ui.more.BottomMoreSheetPopWindow;
import com.lanvitor.android.webview.ui.more.MoreMenuAdapter;
import com.lanvitor.android.webview.ui.more.OnItemClickListener;
import com.lanvitor.android.webview.ui.more.OnShareItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIDelegate {

    private List<MenuItem> mMoreItems;
    private List<MenuItem> mShareItems;
    private ShareAdapterItem mShareAdapterItem;
    private TowerFragment mTowerFragment;
    private BottomMoreSheetPopWindow mMorePopWindow;
    private MoreMenuAdapter mMoreMenuAdapter;
    private MoreMenuAdapter mShareMenuAdapter;
    private LoadImageListener mLoadImageListener;


    public UIDelegate(TowerFragment towerFragment) {
        mTowerFragment = towerFragment;
    }

    /**
     * Replaces the menu items and the image loader, then shows the sheet; a null loader leaves any
     * earlier loader in place on the adapter.
     */
    public void onShowMoreLayout(List<MenuItem> menuItems, LoadImageListener loadImageListener) {
        mMoreItems = menuItems;
        mLoadImageListener = loadImageListener;
        showPopWindow();
    }

    public void onShowShareLayout(ShareAdapterItem shareAdapterItem) {
        mShareItems = shareAdapterItem.getShareItemList();
        // With no stored menu items, the lower row falls back to a single refresh item, or to
        // nothing when the config does not ask for it.
        if (mMoreItems == null || mMoreItems.size() <= 0) {
            mMoreItems = addRefreshItem();
        }
        // The share click handler reads this field at tap time, so a later call redirects taps on
        // the same sheet.
        mShareAdapterItem = shareAdapterItem;

        showPopWindow();
    }

    private void showPopWindow() {

        // Built once on first use; later calls only refill the adapters and reopen the same
        // window.
        if (mMorePopWindow == null) {
            mMoreMenuAdapter = new MoreMenuAdapter(mTowerFragment.getContext());
            mShareMenuAdapter = new MoreMenuAdapter(mTowerFragment.getContext());

            mMorePopWindow = new BottomMoreSheetPopWindow.Builder(mTowerFragment.getContext())
                    .setDownAdapter(mMoreMenuAdapter)
                    .setUpAdapter(mShareMenuAdapter)
                    .create();

            mMoreMenuAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    // A position the adapter cannot resolve yields -1, which reaches clickMoreItem
                    // like any other id.
                    int menuId = mMoreMenuAdapter.getMenuId(pos);
                    clickMoreItem(menuId);

                    mMorePopWindow.dismiss();

                }
            });

            mShareMenuAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    if (mShareAdapterItem == null)
                        return;

                    OnShareItemClickListener onShareItemClickListener = mShareAdapterItem.getListener();
                    if (onShareItemClickListener == null)
                        return;

                    onShareItemClickListener.onItemClick(mShareAdapterItem.getShareItemList().get(pos), pos);

                    mMorePopWindow.dismiss();
                }
            });
        }

        if (mLoadImageListener != null) {
            mMoreMenuAdapter.setLoadImageListener(mLoadImageListener);
        }

        // Null lists skip setDatas, so the adapter keeps whatever it showed last time.
        if (mMoreItems != null)
            mMoreMenuAdapter.setDatas(mMoreItems);

        if (mShareItems != null)
            mShareMenuAdapter.setDatas(mShareItems);

        mMorePopWindow.show();
    }

    private void clickMoreItem(int menuId) {
        // 32767 is the id of the built-in refresh item
        if (menuId == InternalUtil.ID_REFRESH) {
            mTowerFragment.reload();
        } else {
            // The page receives a map with the single key id on the moreActionBridge channel.
            Map<String, Object> map = new HashMap<>();
            map.put("id", menuId);
            mTowerFragment.getJockey().send("moreActionBridge", mTowerFragment.getWebView(mTowerFragment.getContext()), map);
        }

        InternalUtil.d("Click MoreItem: moreActionBridge" + "  id:" + menuId);
    }

    private List<MenuItem> addRefreshItem() {
        // Gives a one-item list only when a config exists and asks for the menu to be always
        // shown; otherwise null.
        if (mTowerFragment.getTowerConfig() != null && mTowerFragment.getTowerConfig().isNeedAlwaysShowMore()) {
            List<MenuItem> menuItemList = new ArrayList<>();
            menuItemList.add(new MenuItem(InternalUtil.ID_REFRESH, "刷新", mTowerFragment.getTowerConfig().getRefreshIcon()));
            return menuItemList;
        } else {
            return null;
        }
    }

    /**
     * Lets the host load remote menu icons; the adapter calls it only for items without an icon
     * resource.
     */
    public interface LoadImageListener {
        void loadImage(ImageView imageView, String url);
    }

}
