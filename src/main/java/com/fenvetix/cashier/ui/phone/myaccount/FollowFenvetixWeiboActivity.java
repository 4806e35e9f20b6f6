package com.fenvetix.cashier.ui.phone.myaccount;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvetix.cashier.ui.BaseActivity;

/**
 * Opens a fixed Weibo page in a WebView and reports loading in two places: the window progress
 * bar, and the navigation title, which reads "Loading..." at 0 and the page name at 100.
 */
public class FollowFenvetixWeiboActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws when the
		// feature is requested.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(getLayout("fenvetix_activity_shoudan_follow_weibo"));
		this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);

		initUI();
	}

	@Override
	protected void initUI() {
		super.initUI();
		this.webView = (WebView) findViewById(getId("webview_weibo"));
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The window progress bar runs from 0 to 10000, but WebView reports 0 to 100, so
				// it is scaled; for example, 45 becomes 4500.
				setProgress(newProgress * 100);
				if (newProgress == 0) {
					FollowFenvetixWeiboActivity.this.navigationBar
							.setTitle("Loading...");
				}
				if (newProgress == 100) {
					FollowFenvetixWeiboActivity.this.navigationBar
							.setTitle("示例微博");
				}
			}
		});

		webView.loadUrl("http://www.weibo.cn/example");
	}
}
