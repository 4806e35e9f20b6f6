/*
 * Shows a service agreement page in a WebView with agree and disagree buttons. Agreeing, or
 * receiving a new intent while this activity is reused, forwards the launching intent to a screen
 * chosen by the shared payment's business code. Disagreeing, or the cancel action, ends the flow
 * through usrCancel.
 */
package com.fenvetix.cashier.ui.phone.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.common.CorrectMerchantInfoActivity;
import com.fenvetix.cashier.ui.common.MerchantRegisterActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;
import com.fenvetix.cashier.ui.core.BusinessCode;
import com.fenvetix.cashier.util.CommonUtils2;

/**
 * 
 * 签约页面，需要用户同意服务协议
 * 
 * 
 */
public class FenvetixServiceProtocolActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout("fenvetix_activity_serviceprotocol"));
		initUI();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-delivery skips the agreement and moves on at once; because setIntent is not called,
		// stepToNext still forwards the intent that first created this activity.
		stepToNext();
	}

	@Override
	protected void initUI() {
		super.initUI();
		BtnWithTopLine btn = (BtnWithTopLine) findViewById(getId("agree"));
		btn.setBtnText("同意");
		btn.setOnClickListener(this);
		btn = (BtnWithTopLine) findViewById(getId("agree_nor"));
		btn.setBtnText("不同意");
		btn.setOnClickListener(this);

		navigationBar.setTitle("示例收款");

		webView = (WebView) findViewById(getId("webview_serviceprotocol"));
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		// Returning true after loading the URL in the same view keeps followed links inside this
		// page instead of handing them to an external browser.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl("http://download.example/mbl/html/user.html");
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener, so they are told apart by comparing the clicked view's
		// id with ids looked up by resource name.
		if (v.getId() == getId("agree")) {
			stepToNext();
			return;
		}

		if (v.getId() == getId("agree_nor")) {
			usrCancel();
			return;
		}
	}

	/**
	 * Reusing the current intent and only changing its target class carries its extras over to the
	 * next screen unchanged.
	 */
	private void stepToNext() {
		Class<?> clazz;
		BusinessCode bc = fenvetixPayment.getBusinessCode();
		Intent intent = getIntent();
		// Only register, correct-info and set-password codes lead anywhere; any other code shows a
		// message and leaves the user on this page.
		switch (bc) {
		// 商户注册
		case MERCHANT_REGISTER:
			clazz = MerchantRegisterActivity.class;
			break;

		// 修改商户信息
		case CORRECT_MERCHANT_INFO:
			clazz = CorrectMerchantInfoActivity.class;
			break;

		// 设置密码
		case SET_PASSWORD:
			clazz = BindPhoneNumActivity.class;
			break;

		default:
			CommonUtils2.showMessage("请联系客服");
			return;
		}
		intent.setClass(this, clazz);
		this.startActivity(intent);
	}

	@Override
	protected void cancelClick() {
		usrCancel();
	}
}
