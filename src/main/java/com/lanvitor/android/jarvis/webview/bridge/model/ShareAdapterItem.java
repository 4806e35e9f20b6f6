/*
 * Pairs a list of share menu items with the listener for clicks on them. Both are stored as given
 * and can be replaced through setters.
 */
package com.lanvitor.android.jarvis.webview.bridge.model;

import com.lanvitor.android.jarvis.webview.bridge.widget.OnShareItemClickListener;

import java.io.Serializable;
import java.util.List;

public final class ShareAdapterItem implements Serializable {
    private List<MenuItem> shareItemList;
    private OnShareItemClickListener listener;


    public void setShareItemList(List<MenuItem> shareItemList) {
        this.shareItemList = shareItemList;
    }

    public void setListener(OnShareItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * Neither argument is checked, so either may be null.
     */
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
