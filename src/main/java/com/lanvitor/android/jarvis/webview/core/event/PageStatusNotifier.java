/*
 * Reports a web page's load and lifecycle status for one WebView-hosting fragment. Page start,
 * finish, error and destroy are sent as small data maps through Router.invokeCallback, under the
 * router code given at construction. Activity lifecycle calls are fanned out to the registered
 * listeners. Every instance starts with the default listener, which turns those callbacks into
 * named bridge actions sent to its WebView through BridgeProcessor.
 */
package com.lanvitor.android.jarvis.webview.core.event;

import android.app.Activity;

import com.lanvitor.android.jarvis.webview.bridge.util.DataUtil;
import com.lanvitor.android.jarvis.webview.connectors.BridgeProcessor;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.core.widget.webview.JarvisWebview;
import com.lanvitor.android.router.core.Router;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 页面状态监听
 */

public class PageStatusNotifier {

    public static final String ACTION_BECOME_ACTIVE = "BecomeActiveAction";
    public static final String ACTION_RESIGN_ACTIVE = "ResignActiveAction";
    public static final String ACTION_APPEAR = "AppearAction";
    public static final String ACTION_DISAPPEAR = "DisappearAction";
    private static final String PAGE_CYCLE = "pageCycle";
    private static final String SUCCESS = "success";
    private static final String FAIL = "fail";
    private static final String PAGE_DESTROY = "dealloc";
    private static final String PAGE_STATUS = "pageStatus";
    private static final String START = "start";
    /**
     * Kept in insertion order, so the default listener added by the constructor is always called
     * first.
     */
    private final List<PageStatusNotifierListener> mListeners = new ArrayList<>();
    private JarvisWebviewFragment mFragment;
    private int mRouterCode;
    private JarvisWebview mWebView;

    public PageStatusNotifier(int routerCode, JarvisWebview webView, JarvisWebviewFragment fragment) {
        this.mRouterCode = routerCode;
        this.mWebView = webView;
        this.mFragment = fragment;

        //添加默认监听
        addPageStatusNotifierListener(new DefaultWebViewPageStatusNotifierListener());
    }

    /**
     * Null listeners and ones already present are ignored, so each listener gets every callback
     * once.
     */
    public void addPageStatusNotifierListener(PageStatusNotifierListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Passes the pageStatus key with start to DataUtil.putData and forwards the result to the
     * router callback for mRouterCode. onPageFinished and onPageError do the same with success and
     * fail.
     */
    public void onPageStarted(String url) {
        Map<String, Object> data = DataUtil.putData(null, PAGE_STATUS, START);
        Router.invokeCallback(mRouterCode, data, false);
    }

    public void onPageFinished(String url) {
        Map<String, Object> data = DataUtil.putData(null, PAGE_STATUS, SUCCESS);
        Router.invokeCallback(mRouterCode, data, false);
    }

    /**
     * Only the fail status is forwarded. errorCode, description and failingUrl are not put into
     * the data.
     */
    public void onPageError(int errorCode, String description, String failingUrl) {
        Map<String, Object> data = DataUtil.putData(null, PAGE_STATUS, FAIL);
        Router.invokeCallback(mRouterCode, data, false);
    }

    /**
     * Listeners get onBecomeActive only when this activity is the one JarvisWebViewAppStatus
     * recorded as most recently resumed. Otherwise nothing is sent.
     */
    public void onStart(Activity activity) {
        if (JarvisWebViewAppStatus.getInstance().isTargetActivityTopResumed(activity)) {
            for (PageStatusNotifierListener listener : mListeners) {
                if (listener != null) {
                    listener.onBecomeActive(mFragment);
                }
            }
        }
    }

    /**
     * Unlike onStart and onStop, appear and disappear go out on every resume and pause, with no
     * top-activity check.
     */
    public void onResume(Activity activity) {
        for (PageStatusNotifierListener listener : mListeners) {
            if (listener != null) {
                listener.onAppear(mFragment);
            }
        }
    }

    public void onPause(Activity activity) {
        for (PageStatusNotifierListener listener : mListeners) {
            if (listener != null) {
                listener.onDisAppear(mFragment);
            }
        }
    }


    public void onStop(Activity activity) {
        // Uses the same top-activity check as onStart, leading to onResignActive.
        if (JarvisWebViewAppStatus.getInstance().isTargetActivityTopResumed(activity)) {
            for (PageStatusNotifierListener listener : mListeners) {
                if (listener != null) {
                    listener.onResignActive(mFragment);
                }
            }
        }
    }

    public void onDestroy() {
        // Destroy uses the pageCycle key with dealloc and passes true as the last argument, where
        // the load status calls pass false.
        Map<String, Object> pageCycle = DataUtil.putData(null, PAGE_CYCLE, PAGE_DESTROY);
        Router.invokeCallback(mRouterCode, pageCycle, true);
    }

    public interface PageStatusNotifierListener {

        void onBecomeActive(JarvisWebviewFragment fragment);

        void onResignActive(JarvisWebviewFragment fragment);

        void onAppear(JarvisWebviewFragment fragment);

        void onDisAppear(JarvisWebviewFragment fragment);
    }

    /**
     * An inner, non-static class, so it reads the enclosing notifier's mWebView. Each method
     * ignores its fragment argument and sends one action name: BecomeActiveAction,
     * ResignActiveAction, AppearAction or DisappearAction.
     */
    public class DefaultWebViewPageStatusNotifierListener implements PageStatusNotifierListener {

        @Override
        public void onBecomeActive(JarvisWebviewFragment fragment) {
            BridgeProcessor.getInstance().sendBridge(mWebView, ACTION_BECOME_ACTIVE);
        }

        @Override
        public void onResignActive(JarvisWebviewFragment fragment) {
            BridgeProcessor.getInstance().sendBridge(mWebView, ACTION_RESIGN_ACTIVE);
        }

        @Override
        public void onAppear(JarvisWebviewFragment fragment) {
            BridgeProcessor.getInstance().sendBridge(mWebView, ACTION_APPEAR);
        }

        @Override
        public void onDisAppear(JarvisWebviewFragment fragment) {
            BridgeProcessor.getInstance().sendBridge(mWebView, ACTION_DISAPPEAR);
        }
    }

}
