package com.lanvitor.android.jarvis.webview.core.widget.webview.callback;

/**
 * A page callback that does nothing, for listeners that want only some of the events.
 */
public class JarvisWebviewDefaultPageCallBack implements JarvisWebviewPageCallback {

    /**
     * Every method is empty, so subclasses override only the events they need.
     */
    @Override
    public void onPageTitle(String title) {
    }

    @Override
    public void onPageStarted(String url) {
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onPageProgress(int progress) {
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
    }
}
