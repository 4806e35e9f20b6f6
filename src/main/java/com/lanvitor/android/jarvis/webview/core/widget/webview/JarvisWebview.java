/*
 * A WebView subclass that applies fixed settings at construction and fans page events out to
 * registered callbacks. The constructor installs the inner WebChromeClient, but the WebViewClient
 * is only handed out through getJockeyWebViewClient, so a caller must pass it to setWebViewClient
 * before URL routing, resource interception and page-lifecycle callbacks take effect. Lifecycle,
 * title, progress and error events are delivered to every JarvisWebviewPageCallback in
 * mPageCallbackList, while file choosing, console output, permissions, fullscreen views, scrolling
 * and URL overriding are each delegated to one optional listener. Resource requests go to a
 * RequestIntercept, then to BundleManager's local bundle, then to the network.
 */
package com.lanvitor.android.jarvis.webview.core.widget.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvitor.android.jarvis.webview.bundle.manager.BundleManager;
import com.lanvitor.android.jarvis.webview.connectors.JarvisWebviewConfig;
import com.lanvitor.android.jarvis.webview.core.widget.webview.callback.JarvisWebviewPageCallback;
import com.lanvitor.android.jarvis.webview.core.widget.webview.listener.ChooseFileListener;
import com.lanvitor.android.jarvis.webview.core.widget.webview.listener.ConsoleMessageListener;
import com.lanvitor.android.jarvis.webview.core.widget.webview.listener.OnCustomViewCallback;
import com.lanvitor.android.jarvis.webview.core.widget.webview.listener.OnJarvisWebviewScrollListener;
import com.lanvitor.android.jarvis.webview.core.widget.webview.listener.OnJarvisWebviewShouldOverrideUrlLoadingListener;
import com.lanvitor.android.jarvis.webview.core.widget.webview.listener.OnLoadUrlListener;
import com.lanvitor.android.jarvis.webview.core.widget.webview.listener.PermissionRequestListener;
import com.lanvitor.android.jarvis.webview.util.LogUtil;
import com.lanvitor.android.jarvis.webview.util.StringUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JarvisWebview extends WebView {
    private static final String TAG = JarvisWebview.class.getSimpleName();
    private RequestIntercept requestIntercept;
    private OnLoadUrlListener mListener;
    private OnCustomViewCallback customViewCallback;
    private ChooseFileListener chooseFileListener;
    private ConsoleMessageListener consoleMessageListener;
    private PermissionRequestListener mPermissionRequestListener;
    private OnJarvisWebviewScrollListener mOnScrollListener;
    private OnJarvisWebviewShouldOverrideUrlLoadingListener mOnShouldOverrideUrlLoadingListener;

    /**
     * Callbacks run in registration order; add does not check for duplicates, so a callback added
     * twice is notified twice until removed twice.
     */
    private List<JarvisWebviewPageCallback> mPageCallbackList = new ArrayList<>();

    /**
     * Combined with the scroll position in canPullDown; defaults to allowing pull-down.
     */
    private boolean isCanPullDown = true;
    /**
     * Context captured at construction and used to start activities for links the WebView does not
     * load itself.
     */
    private Context mContext;

    public JarvisWebview(Context context) {
        super(context);
        init(context);
    }

    public JarvisWebview(Context context, AttributeSet attrs) {
       // Delegates to the three-argument constructor so init runs exactly once for XML inflation.
       this(context, attrs, 0);
    }

    public JarvisWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        initSetting();
    }

    public void setOnLoadUrlListener(OnLoadUrlListener listener) {
        this.mListener = listener;
    }

    public interface RequestIntercept {
        WebResourceResponse intercept(WebView view, String url);
    }

    public void setRequestIntercept(RequestIntercept requestIntercept) {
        this.requestIntercept = requestIntercept;
    }

    public void setChooseFileListener(ChooseFileListener listener) {
        this.chooseFileListener = listener;
    }

    /**
     * 展示全屏视频时有用
     * @param listener
     */
    public void setCustomViewCallback(OnCustomViewCallback listener) {
        this.customViewCallback = listener;
    }

    public void setConsoleMessageListener(ConsoleMessageListener consoleMessageListener) {
        this.consoleMessageListener = consoleMessageListener;
    }

    public void setPermissionRequestListener(PermissionRequestListener mPermissionRequestListener) {
        this.mPermissionRequestListener = mPermissionRequestListener;
    }

    /**
     * A null listener is ignored rather than stored, so the loops over mPageCallbackList never see
     * a null element from here.
     */
    public void addPageCallback(JarvisWebviewPageCallback listener) {
        if (listener != null) {
            mPageCallbackList.add(listener);
        }
    }

    public void removePageCallback(JarvisWebviewPageCallback listener) {
        if (listener != null) {
            mPageCallbackList.remove(listener);
        }
    }

    public void removeAllPageCallBack() {
        mPageCallbackList.clear();
    }

    public void setAutoPlay(boolean isAutoPlay) {
        // setMediaPlaybackRequiresUserGesture exists only from API 17, so on older devices the
        // call is skipped and playback keeps the platform default.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            return;
        getSettings().setMediaPlaybackRequiresUserGesture(!isAutoPlay);
    }

    /**
     * 初始化参数
     */
    private void initSetting() {
        //scroll
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setHorizontalScrollBarEnabled(false);

        // no over-scroll effect
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Fills the parent by default; layout params supplied later by a parent's addView replace
        // these.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings ws = getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setAllowFileAccess(true);
        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        ws.setUseWideViewPort(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setLoadWithOverviewMode(true);
        // File URLs may not read other file URLs or arbitrary origins, even though general file
        // access is enabled above.
        ws.setAllowFileAccessFromFileURLs(false);
        ws.setAllowUniversalAccessFromFileURLs(false);
        // Pinning text zoom at 100 keeps the system font-size setting from scaling page text
        // unless the config opts into auto adjustment.
        if (!JarvisWebviewConfig.getDefault().isEnableTextAutoAdjust()) {
            ws.setTextZoom(100);
        }
        ws.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true

        // The field initializer has already run by the time init is called from the constructor,
        // so this client is non-null here.
        setWebChromeClient(mJockeyWebChromeClient);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, HTTPS pages may load some HTTP subresources under the
            // compatibility mode.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        requestFocus();
    }

    /**
     * 该JS脚本被加载到H5页面的body最后
     * @param jsSrc
     */
    private void appendBodyJSScript(String jsSrc) {
        // jsSrc is placed inside a double-quoted JS string, so it must not contain an unescaped
        // quote; the script tag is appended to document.body, which must exist when this runs.
        String js = "var scinject = document.createElement(\"script\");";
        js += "scinject.src=\"" + jsSrc + "\";";
        js += "document.body.appendChild(scinject);";
        // A javascript: URL runs the snippet in the current page instead of navigating away.
        loadUrl("javascript:" + js);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Forwards raw scroll offsets (new left/top, old left/top) after the view's own handling.
        if(mOnScrollListener != null){
            mOnScrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Callbacks are dropped so no further page events reach them after the view is destroyed.
        mPageCallbackList.clear();
    }

    /**
     * True only when at least one page callback is registered; guards each notification loop.
     */
    private boolean safeCheck() {
        return mPageCallbackList != null && mPageCallbackList.size() > 0;
    }

    private WebViewClient mJockeyWebClient = new WebViewClient() {
        private static final String PLATE_FROM_API = "platformapi";
        private static final String START_APP = "startapp";
        private static final String ALI_PAYS = "alipays";
        private static final String END_APK = ".apk";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false leaves jockey-scheme URLs to the WebView, before any listener or
            // intent handling sees them.
            if (StringUtil.isJockeySchemeUri(url)) {
                return false;
            }
            // The external listener gets first say over all other URLs; returning true from it
            // consumes the navigation.
            if (mOnShouldOverrideUrlLoadingListener != null &&
                    mOnShouldOverrideUrlLoadingListener.intercept(view, url)) {
                return true;
            }
            // Any URL StringUtil does not classify as HTTP is turned into an Intent and launched
            // as an activity.
            if (!StringUtil.isHttp(url)) {
                LogUtil.instance().d("startActivity:" + url);
                try {
                    Intent intent;
                    // Intent-scheme URIs are parsed with URI_INTENT_SCHEME; app-scheme URIs use
                    // URI_ANDROID_APP_SCHEME only on API 22+, so on older devices they fall to the
                    // plain ACTION_VIEW branch.
                    if (StringUtil.isIntentSchemeUri(url)) {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } else if (StringUtil.isAppSchemeUri(url) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    }
                    // Adding the BROWSABLE category and clearing component and selector makes
                    // resolution depend only on action, data and categories, so the URI cannot
                    // name a specific component.
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setComponent(null);
                    intent.setSelector(null);
                    mContext.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    LogUtil.instance().e("startActivity failed:" + url);
                    return false;
                }
            } else {
                // Only HTTP URLs containing both marker substrings take this path; the text after
                // the first "scheme=" is URL-decoded and launched only when it starts with
                // ALI_PAYS.
                if (url.contains(PLATE_FROM_API) && url.contains(START_APP)) {
                    try {
                        String[] arr = url.split("scheme=");
                        if (arr.length > 1) {
                            String realLink = URLDecoder.decode(arr[1], "UTF-8");
                            if (realLink.startsWith(ALI_PAYS)) {
                                Intent alipayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(realLink));
                                mContext.startActivity(alipayIntent);
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.instance().e("JarvisWebview->shouldOverrideUrlLoading->url.contains(PLATE_FROM_API)", e.getMessage());
                    }
                    // Any other URL with both markers, or a decoding or launch failure, loads
                    // normally in the WebView and skips the .apk check below.
                    return false;
                }
                LogUtil.instance().d("Url: " + url);
                // A URL ending in .apk also starts an ACTION_VIEW activity, but the method still
                // returns false, so the WebView continues its own load of the same URL.
                if (url.endsWith(END_APK)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mContext.startActivity(intent);
                }
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Page callbacks are notified before the script injection, on every finished load
            // including error pages.
            if (safeCheck()){
                for (JarvisWebviewPageCallback item : mPageCallbackList) {
                    item.onPageFinished(url);
                }
            }
            // Appends the fixed remote script to the body of each finished page.
            appendBodyJSScript("https://img.vendor.example/cuckoo/dist/inject.js");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The single URL listener hears of a new page before the page callbacks do.
            if (mListener != null) {
                mListener.onChange(url);
            }
            if (safeCheck()){
                for (JarvisWebviewPageCallback item : mPageCallbackList) {
                    item.onPageStarted(url);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtil.instance().d("errorCode: " + errorCode + "   description: " + description + "   failingUrl: " + failingUrl);
            // Stops the rest of the load so callbacks see one error state rather than a partially
            // rendered page.
            stopLoading();
            if (safeCheck()){
                for (JarvisWebviewPageCallback item : mPageCallbackList) {
                    item.onPageError(errorCode, description, failingUrl);
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Subresource failures are ignored. Because super is not called, the framework's
            // default forwarding to the older overload above does not happen, so callbacks receive
            // a single onPageError per main-frame failure.
            if (!request.isForMainFrame()) {
                return;
            }
            LogUtil.instance().d("errorCode: " + error.getErrorCode() + "   description: " + error.getDescription() + "   failingUrl: " + request.getUrl());
            stopLoading();
            if (safeCheck()){
                for (JarvisWebviewPageCallback item : mPageCallbackList) {
                    item.onPageError(error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Every HTTP error is logged, subresources included, but only main-frame ones reach
            // the callbacks; unlike onReceivedError, loading is not stopped.
            super.onReceivedHttpError(view, request, errorResponse);
            LogUtil.instance().d("errorCode: " + errorResponse.getStatusCode() + "   description: " + errorResponse.getReasonPhrase() + "   failingUrl: " + request.getUrl().toString());
            if (!request.isForMainFrame()) {
                return;
            }
            if (safeCheck()){
                for (JarvisWebviewPageCallback item : mPageCallbackList) {
                    item.onPageError(errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request.getUrl().toString());
                }
            }
        }

        /*
            Pages with an invalid certificate are not loaded.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        /*
            shouldInterceptRequest 并非在主线程里调用的，所以无法操作 UI 组件。
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Lookup order is the custom interceptor, then the local bundle, then the default
            // behavior, which loads from the network. A non-null response at any step ends the
            // chain.
            WebResourceResponse response = null;
            if (requestIntercept != null)
                response = requestIntercept.intercept(view, url);

            /*
             * Only when requestIntercept returns null fall back to the local bundle
             */
            if (response == null) {
                response = BundleManager.requireLocalH5Response(url);
            }

            return response == null ? super.shouldInterceptRequest(view, url) : response;
        }
    };

    /**
     * 获取 WebViewClient
     *
     * @return WebViewClient
     */
    public WebViewClient getJockeyWebViewClient() {
        // Callers must install this with setWebViewClient; the constructor does not.
        return mJockeyWebClient;
    }

    private WebChromeClient mJockeyWebChromeClient = new WebChromeClient() {

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onPermissionRequest(PermissionRequest request) {
            // Each permission hook goes to the listener when one is set, otherwise to
            // WebChromeClient's default handling, which denies the request.
            if (mPermissionRequestListener != null) {
                mPermissionRequestListener.onPermissionRequest(request);
            } else {
                super.onPermissionRequest(request);
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onPermissionRequestCanceled(PermissionRequest request) {
            if (mPermissionRequestListener != null) {
                mPermissionRequestListener.onPermissionRequestCanceled(request);
            } else {
                super.onPermissionRequestCanceled(request);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (mPermissionRequestListener != null) {
                mPermissionRequestListener.onGeolocationPermissionsShowPrompt(origin, callback);
            } else {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            if (mPermissionRequestListener != null) {
                mPermissionRequestListener.onGeolocationPermissionsHidePrompt();
            } else {
                super.onGeolocationPermissionsHidePrompt();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (title == null
                    || ("http://" + title).equals(view.getUrl())
                    || title.equals(view.getUrl())) {
                title = "";
            }
            if (safeCheck()){
                for (JarvisWebviewPageCallback item : mPageCallbackList) {
                    item.onPageTitle(title);
                }
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (safeCheck()){
                for (JarvisWebviewPageCallback item : mPageCallbackList) {
                    item.onPageProgress(newProgress);
                }

            }
        }

        // Not annotated as an override; it matches the file-chooser hook of older WebViews. When
        // no listener is set, nothing is done here.
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String captrue) {
            if (chooseFileListener != null) {
                chooseFileListener.openFileChooser(valueCallback, acceptType, captrue);
            }
        }

        //For Android  > 5.0
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // The boolean tells the WebView whether the chooser is being handled; without a
            // listener the superclass answers.
            if (chooseFileListener != null) {
                return chooseFileListener.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            } else {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // With a listener, its return value decides whether the message counts as handled.
            if (consoleMessageListener != null) {
                return consoleMessageListener.onConsoleMessage(consoleMessage);
            } else {
                String message = consoleMessage.message();
                if (!TextUtils.isEmpty(message)) {
                    Log.d(TAG, "ConsoleMessage: " + message);
                }
            }
            // Returning true marks the message handled, so the WebView does not log it again
            // itself.
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Used for fullscreen video; with no listener the superclass's default handling
            // applies.
            if (customViewCallback != null) {
                customViewCallback.onShowCustomView(view, callback);
            } else {
                super.onShowCustomView(view, callback);
            }
        }

        @Override
        public void onHideCustomView() {
            if (customViewCallback != null) {
                customViewCallback.onHideCustomView();
            } else {
                super.onHideCustomView();
            }
        }

    };

    /**
     * 设置是否可下拉
     * @param canPullDown
     */
    public void setCanPullDown(boolean canPullDown) {
        this.isCanPullDown = canPullDown;
    }

    /**
     * 是否可下拉
     * @return
     */
    public boolean canPullDown() {
        // True only when pull-down is enabled and the page is at its top. Example: enabled and
        // getScrollY() 0 gives true; scrolled down 10 pixels gives false.
        return isCanPullDown && getScrollY() == 0;
    }

    /**
     * Set the listening of WebView to scrolling events
     * @param listener listenter
     */
    public void setOnJarvisWebviewScrollListener(OnJarvisWebviewScrollListener listener){
        this.mOnScrollListener = listener;
    }

    public void setOnShouldOverrideUrlLoadingListener(OnJarvisWebviewShouldOverrideUrlLoadingListener listener){
        // The listener is consulted in shouldOverrideUrlLoading after jockey-scheme URLs and
        // before scheme handling; returning true consumes the navigation.
        this.mOnShouldOverrideUrlLoadingListener = listener;
    }
}
