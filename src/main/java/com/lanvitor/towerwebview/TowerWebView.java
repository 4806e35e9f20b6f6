package com.lanvitor.towerwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brirolio.Jockey;
import com.brirolio.JockeyImpl;
import com.lanvitor.towerwebview.callback.IPageCallback;
import com.lanvitor.towerwebview.callback.OnScrollListener;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class TowerWebView extends WebView {

    private static final String TAG = "TowerWebView";
    private Jockey mJockey;

    private Context mContext;

    /**
     * Listeners for page events; add and remove ignore null, and destroy empties the list.
     */
    private List<IPageCallback> mPageCallbackList = new ArrayList<>();

    private OnShouldOverrideUrlLoadingListener mOnShouldOverrideUrlLoadingListener;

    private OnScrollListener mOnScrollListener;

    /**
     * Pending file-chooser callbacks: the single-Uri one for versions below Lollipop and the array
     * one from onShowFileChooser. Each is cleared after it is answered.
     */
    private ValueCallback<Uri> mUploadManager;
    private ValueCallback<Uri[]> mUploadManagerL;
    /**
     * Request code handed to the host's chooser listener and matched in onActivityResult; results
     * with any other code are ignored.
     */
    private static final int CHOOSE_FILE_INTENT = 10087;

    /**
     * When set, shouldInterceptRequest returns whatever this gives, including null, which lets
     * WebView load the resource itself.
     */
    public RequestIntercept requestIntercept;
    public onChooseFileListener chooseFileListener;

    public TowerWebView(Context context) {
        super(context);
        init(context);
    }

    public TowerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TowerWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        this.mContext = context;
        // Field initializers, including both clients, run before this constructor body, so both
        // clients exist when the settings and Jockey are set up.
        initSetting();
        initJockey();
    }

    public void setOnShouldOverrideUrlLoadingListener(OnShouldOverrideUrlLoadingListener listener) {
        mOnShouldOverrideUrlLoadingListener = listener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    public void setChooseFileListener(onChooseFileListener listener) {
        chooseFileListener = listener;
    }

    public Jockey getJockey() {
        return mJockey;
    }

    public void addPageCallback(IPageCallback callback) {
        if (callback != null) {
            mPageCallbackList.add(callback);
        }
    }

    public void removePageCallback(IPageCallback callback) {
        if (callback != null) {
            mPageCallbackList.remove(callback);
        }
    }

    private void initJockey() {
        // This view's navigation client is handed to Jockey rather than set on the view here, and
        // configure(this) is called only after that.
        mJockey = JockeyImpl.getDefault();
        mJockey.setWebViewClient(mJockeyWebClient);
        mJockey.configure(this);
    }

    private void initSetting() {
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        setHorizontalScrollBarEnabled(false);
        //不允许overscroll
        setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        //设置开启DOM storage API功能
        settings.setDomStorageEnabled(true);
        // 启用内置缩放，双击模式
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // 去掉屏幕上的缩放按钮
        settings.setDisplayZoomControls(false);
        //将图片调整到适合webview的大小
        settings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 加载更多被忽略的加载内容以填满页面的可用宽度并缩小它们
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setAllowUniversalAccessFromFileURLs(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            settings.setAllowContentAccess(true);
        }
        // Only the chrome client is set directly; the navigation client goes through Jockey in
        // initJockey.
        setWebChromeClient(mJockeyWebChromeClient);
        requestFocus();
    }

    private WebViewClient mJockeyWebClient = new WebViewClient() {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Jockey类型的url交由Jockey处理
            if (Util.isJockeySchemeUri(url)) {
                return false;
            }

            // A true result from the host listener ends handling; false falls through to the
            // scheme checks below.
            if (mOnShouldOverrideUrlLoadingListener != null) {
                // 调用监听，如果为true则不再处理后续步骤
                // 否则交给系统处理
                if (mOnShouldOverrideUrlLoadingListener.intercept(view, url)) {
                    return true;
                }
            }

            // isHttp matches by prefix, so https URLs also skip this branch.
            if (!Util.isHttp(url)) {
                TowerWebViewLogUtil.d("startActivity:" + url);
                try {
                    Intent intent;
                    if (Util.isIntentSchemeUri(url)) {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } else if (Util.isAppSchemeUri(url) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    }
                    // Adding BROWSABLE and clearing the component and selector limit the launch to
                    // activities that accept browsable links, whatever target the URI named.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    //未安装相应的客户端
                    TowerWebViewLogUtil.d("startActivity failed:" + url);
                    // When parsing fails or no app takes the intent, false lets the WebView try
                    // the URL itself.
                    return false;
                }
                return true;
            } else if (url.contains("platformapi") && url.contains("startapp")) {
                try {
                    String[] split = url.split("scheme=");
                    if (split.length > 1) {
                        String decode = URLDecoder.decode(split[1]);
                        if (decode.startsWith("alipays")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(decode));
                            mContext.startActivity(intent);
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                TowerWebViewLogUtil.d("Url: " + url);
                // APK links are handed to a viewer, but the method still returns false, so the
                // WebView also goes on with the URL.
                if (url.endsWith(".apk")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mContext.startActivity(intent);
                }
            }

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each relayed event is dropped when no callback is registered.
            if (!safeCheck()) {
                return;
            }
            for (IPageCallback pageCallback : mPageCallbackList) {
                pageCallback.onPageFinished(url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!safeCheck()) {
                return;
            }
            for (IPageCallback pageCallback : mPageCallbackList) {
                pageCallback.onPageStarted(url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String error, String url) {
            super.onReceivedError(view, errorCode, error, url);
            TowerWebViewLogUtil.d("errorCode: " + errorCode + "   description: " + error + "" +
                    "   failingUrl: " + url);
            // Loading is stopped before the callbacks hear of the error.
            stopLoading();
            if (!safeCheck()) {
                return;
            }
            for (IPageCallback pageCallback : mPageCallbackList) {
                pageCallback.onPageError(errorCode, error, url);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // WebView calls this off the UI thread, so the interceptor runs on that thread too.
            if (requestIntercept != null) {
                return requestIntercept.intercept(view, url);
            }
            return super.shouldInterceptRequest(view, url);
        }
    };

    private WebChromeClient mJockeyWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (title == null) {
                title = "";
            } else if (("http://" + title).equals(view.getUrl()) ||
                    title.equals(view.getUrl())) {
                // 标题就是url时不显示
                title = "";
            }

            if (!safeCheck()) {
                return;
            }
            for (IPageCallback pageCallback : mPageCallbackList) {
                pageCallback.onPageTitle(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            if (!safeCheck()) {
                return;
            }
            for (IPageCallback pageCallback : mPageCallbackList) {
                pageCallback.onPageProgress(newProgress);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String consoleMsg = consoleMessage.message();
            if (!TextUtils.isEmpty(consoleMsg)) {
                Log.d(TAG, "ConsoleMessage: " + consoleMsg);
            }
            // Returning true marks the message handled; it is logged under TAG whether or not
            // TowerWebViewLogUtil.DEBUG is set.
            return true;
        }

        // Has no @Override; it keeps the single-Uri callback that onActivityResult answers on
        // versions below Lollipop.
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String
                capture) {
            mUploadManager = uploadMsg;
            startChooseFileIntent();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // An earlier request still waiting is answered with null first, so it isn't left
            // pending when it is replaced.
            if (mUploadManagerL != null) {
                mUploadManagerL.onReceiveValue(null);
            }
            mUploadManagerL = filePathCallback;
            startChooseFileIntent();
            return true;
        }
    };

    /**
     * Without a chooser listener the stored callback stays unanswered until the next
     * onShowFileChooser answers it with null.
     */
    private void startChooseFileIntent() {
        if (chooseFileListener != null) {
            chooseFileListener.onChooseFile(CHOOSE_FILE_INTENT);
        }
    }

    /**
     * The host must forward its Activity result here. A cancelled pick or missing data yields
     * null, and the callback is cleared so it is answered only once; from Lollipop the data string
     * becomes a one-element array.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == CHOOSE_FILE_INTENT) {
                if (null == mUploadManagerL) {
                    return;
                }
                Uri[] results = null;
                if (data != null && resultCode == Activity.RESULT_OK) {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
                mUploadManagerL.onReceiveValue(results);
                mUploadManagerL = null;
            }
        } else {
            if (requestCode == CHOOSE_FILE_INTENT) {
                if (null == mUploadManager) {
                    return;
                }
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data
                        .getData();
                mUploadManager.onReceiveValue(result);
                mUploadManager = null;
            }
        }
    }

    /**
     * Reports each scroll change to the listener with the current and previous offsets.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != mOnScrollListener) {
            mOnScrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    @Override
    public void destroy() {
        // The list is emptied after the WebView is destroyed, so any later client event finds it
        // empty and stops at safeCheck.
        super.destroy();
        mPageCallbackList.clear();
    }


    private boolean safeCheck() {
        return !(null == mPageCallbackList || mPageCallbackList.size() <= 0);
    }

    /**
     * Implemented by the host to launch a picker with the given request code and later pass the
     * outcome to onActivityResult.
     */
    public interface onChooseFileListener {
        void onChooseFile(int CHOOSE_FILE_INTENT);
    }

    /**
     * Returns a response to serve for url, or null to let WebView fetch it normally.
     */
    public interface RequestIntercept {
        WebResourceResponse intercept(WebView view, String url);
    }
}
