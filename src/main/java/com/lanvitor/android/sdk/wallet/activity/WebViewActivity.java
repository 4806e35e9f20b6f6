/*
 * Hosts a WebView for a single URL passed as an extra, with a title bar, a progress bar and a
 * tap-to-retry error panel. loadUrl resets the screen to its loading state and starts the load.
 * The WebViewClient keeps http and https navigation inside the view, sets the title when a page
 * finishes and switches to the error panel when the main frame fails. The chrome client feeds
 * title and progress updates, back first walks the web history, and onDestroy detaches and
 * destroys the view.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;

public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private TextView tv_title;
    private ProgressBar progress_bar;
    private ViewGroup rl_error_frame;
    private String mUrl;
    /**
     * The loading and failed titles are read from resources in onCreate before initView and
     * loadUrl, which use them.
     */
    private String TITLE_loading;
    private String TITLE_load_failed;

    private static final String KEY_URL = "url";

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class).putExtra(KEY_URL, url);
        // Same rule as other starters: a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_activity_webview);

        mUrl = getIntent().getStringExtra(KEY_URL);
        Resources resources = getResources();
        TITLE_loading = resources.getString(R.string.TITLE_loading);
        TITLE_load_failed = resources.getString(R.string.TITLE_load_failed);
        initView();
        loadUrl(mUrl);
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);

        View tv_back = findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastDoubleClick(v)) return;
                WebViewActivity.this.finish();
            }
        });
        rl_error_frame = (ViewGroup) findViewById(R.id.rl_error_frame);
        rl_error_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastDoubleClick(v)) {
                    return;
                }
                // Retry reloads the URL from the intent, not the page that failed after later
                // navigation.
                loadUrl(mUrl);
            }
        });
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        progress_bar.setMax(100);
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links are loaded in this WebView, and returning true marks them
                // handled; for any other scheme, returning false leaves the URL to the WebView's
                // default loading.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    webView.loadUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                tv_title.setText(webView.getTitle());
                // After each finished page, window.onCheNiuLoaded is called in that page through a
                // javascript: URL.
                webView.loadUrl("javascript:" + "window.onCheNiuLoaded()");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failed subresources are ignored; only a main-frame failure replaces the page
                // with the error panel.
                if (!request.isForMainFrame()) {
                    return;
                }
                tv_title.setText(TITLE_load_failed);
                rl_error_frame.setVisibility(View.VISIBLE);
                progress_bar.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                tv_title.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress_bar.setProgress(newProgress);

                // The bar is hidden at 100 and shown for any lower value, so it reappears when a
                // new navigation starts.
                if (newProgress == 100) {
                    progress_bar.setVisibility(View.GONE);
                } else {
                    progress_bar.setVisibility(View.VISIBLE);
                }
            }
        });

        WebSettings settings = webView.getSettings();

        settings.setSavePassword(false);
        settings.setJavaScriptEnabled(true);
        // On API 16 and below, three interface names that those platform WebViews register are
        // removed, so page script cannot call them.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        webView.requestFocus();
    }

    private void loadUrl(String url) {
        // The loading state is reset before the load starts; a main-frame error during the load
        // hides the page again.
        tv_title.setText(TITLE_loading);
        rl_error_frame.setVisibility(View.GONE);
        progress_bar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);

        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // The view is removed from its parent before destroy. Exceptions are swallowed so
        // super.onDestroy always runs.
        try {
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }

                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous web page while history exists; the activity closes only when
        // there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
