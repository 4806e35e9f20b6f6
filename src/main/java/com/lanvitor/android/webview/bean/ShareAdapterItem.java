/*
 * Pairs the share entries to show with the listener that handles clicks on them. Both references
 * are stored as given, and the share-params Tower returns this pair as its result.
 */
package com.lanvitor.android.webview.bean;

import com.lanvitor.android.webview.ui.more.OnShareItemClickListener;

import java.util.List;

public class ShareAdapterItem {

    // 展示的所有分享点
    private List<MenuItem> shareItemList;

    private OnShareItemClickListener listener;

    public ShareAdapterItem(List<MenuItem> shareItemList, OnShareItemClickListener listener) {
        this.shareItemList = shareItemList;
        this.listener = listener;
    }

    public List<MenuItem> getShareItemList() {
        return shareItemList;
    }

    public OnShareItemClickListener getListener() {
        return listener;
    }
}
