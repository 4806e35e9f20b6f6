package com.lanvitor.android.jarvis.webview.core.widget.webview.callback;

/**
 * What a page does while it loads: its title, start, progress, finish and errors.
 */
public interface JarvisWebviewPageCallback {

    /**
     * Called with the page's own title whenever the web view reports one; it may differ from the
     * address.
     */
    void onPageTitle(String title);

    void onPageStarted(String url);

    void onPageFinished(String url);

    /**
     * Progress is a percentage; AppBar's progress line has a max of 100 to match it.
     */
    void onPageProgress(int progress);

    /**
     * Called for a failed load of failingUrl, which need not be the page itself.
     */
    void onPageError(int errorCode, String description, String failingUrl);
}
