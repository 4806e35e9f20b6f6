/*
 * Carries out the web container's UI requests on the views it is given: title and menu-item
 * requests map onto the TitleBar's title and its back, close, more and share slots, and page load
 * events drive the ProgressBar and the close button. Each onShow method returns that slot's
 * container view, which is the same view TitleBar listens to for clicks.
 */
package com.lanvitor.android.h5;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.lanvitor.android.webview.bean.MenuItem;
import com.lanvitor.android.webview.component.UIComponent;

public class FCUIComponent implements UIComponent {

    private Context mContext;
    private TitleBar mTitleBar;
    private ProgressBar mProgressBar;
    private WebView mWebView;

    public FCUIComponent(Context context, TitleBar titleBar, ProgressBar progressBar, WebView webView) {
        this.mContext = context;
        this.mTitleBar = titleBar;
        this.mProgressBar = progressBar;
        this.mWebView = webView;
    }

    @Override
    public void onSetTitle(String newTitle) {
        mTitleBar.changeTitle(newTitle);
    }

    @Override
    public void loadImage(ImageView imageView, String url) {
        Glide.with(mContext).load(url).into(imageView);
    }

    @Override
    public View onShowBack(MenuItem menuItem) {
        // menuItem must be non-null; TitleBar uses a non-empty icon url first, then the title,
        // then its bundled back icon.
        mTitleBar.showBackBtn(menuItem.getIconUrl(), menuItem.getTitle());
        return mTitleBar.getLlBack();
    }

    @Override
    public void onHideBack() {
        mTitleBar.hideBackBtn();
    }

    @Override
    public View onShowClose() {
        // With no icon url, TitleBar shows this fixed text instead of an icon.
        mTitleBar.showCloseBtn(null, "关闭");
        return mTitleBar.getLlClose();
    }

    @Override
    public void onHideClose() {
        mTitleBar.hideCloseBtn();
    }

    @Override
    //显示更多
    public View onShowRight(MenuItem menuItem) {
        mTitleBar.showMoreBtn(menuItem.getIconUrl(), menuItem.getTitle());
        return mTitleBar.getLlMore();
    }

    @Override
    public void onHideRight() {
        mTitleBar.hideMoreBtn();
    }

    @Override
    public View onShowSubRight(MenuItem menuItem) {
        mTitleBar.showShareBtn(menuItem.getIconUrl(), menuItem.getTitle());
        return mTitleBar.getLlShare();
    }

    @Override
    public void onHideSubRight() {
        mTitleBar.hideShareBtn();
    }

    @Override
    public void onPageStarted(String url) {
        //开始显示进度
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageProgress(int newProgress) {
        mProgressBar.setProgress(newProgress);
    }

    @Override
    public void onPageFinished(String url) {
        //隐藏进度
        mProgressBar.setVisibility(View.GONE);
        // After each load, the close button shows only while the WebView has back history; with a
        // null icon and title, TitleBar falls back to its default close text.
        if (mWebView.canGoBack()) {
            mTitleBar.showCloseBtn(null, null);
        } else {
            mTitleBar.hideCloseBtn();
        }
    }

    @Override
    public void onPageError(String failingUrl, int errorCode, String description) {

    }

}
