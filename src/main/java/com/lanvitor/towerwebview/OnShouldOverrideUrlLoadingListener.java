package com.lanvitor.towerwebview;

import android.webkit.WebView;

public interface OnShouldOverrideUrlLoadingListener {
    /**
     * Give the host application a chance to take over the control when a new url
     * is about to be loaded in the current WebView.
     *
     * @param view The WebView that is initiating the callback.
     * @param url The url to be loaded.
     * @return True if the host application wants to leave the current WebView
     * and handle loading the provided url itself, otherwise return false.
     */
    boolean intercept(WebView view, String url);
}
