/*
 * Shows a terms text, fetched for the category id passed in the launching intent, as HTML in a
 * WebView. initUI sets the title from that id and starts the request. A worker thread queries the
 * description, stores either the text or the error message in fields, and posts a message code to
 * defaultHandler. handleMessage then hides the progress dialog and, depending on the code, loads
 * the HTML, shows a toast or closes the screen.
 */
package com.fenvetix.cashier.ui.phone.remittance;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.network.api.BusinessApi;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.ui.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaoXian_BusinessDetil_Activity extends BaseActivity {

	private final int DIALOG_SHOW = 0;
	private final int DIALOG_CANCEL = 1;
	private final int DIALOG_FETCHBUSSINES_SUCCESS = 3;
	private final int ERROR_MSG = 4;
	private final int NULL_DATA = 5;

	private WebView contentText;
	private String code = "";
	private String info = "";
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(getLayout("fenvetix_activity_bxlc_business_info"));
		initUI();
	}

	@Override
	protected void initUI() {

		super.initUI();

		navigationBar.setTitle("保险条款");
		contentText = (WebView) findViewById(getId("id_business_content"));
		// Zero is a fully transparent colour, so the layout background shows through the page.
		contentText.setBackgroundColor(0);
		contentText.getSettings().setDefaultTextEncodingName("utf-8");
		code = this.getIntent().getStringExtra("categoryId");
		// The default title stays unless the id matches one of three codes. A missing extra leaves
		// code null, and that null is still passed to the query.
		if (null != code) {
			if (code.equals("M50010_1")) {
				navigationBar.setTitle("易付用户服务协议");
			}
			if (code.equals("17L_1")) {
				navigationBar.setTitle("同意易付收款服务协议");
			}
			if (code.equals("M20021")) {
				navigationBar.setTitle("易付用户服务协议");
			}

		}
		requestData();
	}

	protected void requestData() {

		queryBaoXianInfo();

	}

	private void queryBaoXianInfo() {

		// 通过网络查询保险条款信息
		new Thread(new Runnable() {

			public void run() {

				defaultHandler.sendEmptyMessage(DIALOG_SHOW);

				try {
					ApiResult result = BusinessApi.getInstance().queryBusiDesc(code);

					// Comparing from the literal side means a null result code takes the error
					// branch instead of throwing.
					if ("0000".equals(result.code)) {

						JSONArray descriptions = (JSONArray) result.payload;

						// isNull(0) is true both for an empty array and for a JSON null at index
						// 0, so either case ends in the no-data toast.
						if (descriptions.isNull(0)) {
							defaultHandler.sendEmptyMessage(NULL_DATA);
						} else {
							// Each pass overwrites content, so with three descriptions only the
							// third one's aContent is displayed.
							for (int i = 0; i < descriptions.length(); i++) {

								JSONObject description = descriptions.getJSONObject(i);
								content = description.getString("aContent");
							}
							defaultHandler.sendEmptyMessage(DIALOG_FETCHBUSSINES_SUCCESS);
						}
					} else {
						info = result.message;
						defaultHandler.sendEmptyMessage(ERROR_MSG);
					}

				} catch (Exception e) {
					// Any exception, such as a missing aContent key or a payload that is not an
					// array, ends the screen after exceptionFilter.
					defaultHandler.sendEmptyMessage(DIALOG_CANCEL);
					exceptionFilter(e);
					finish();
				}

			}
		}).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		int MsgWhat = msg.what;

		// This runs for every message code, so DIALOG_SHOW first hides the dialog and then shows
		// it again.
		hideProgressDialog();
		switch (MsgWhat) {

			case DIALOG_SHOW :
				showProgressDialog(null);
				break;
			case DIALOG_FETCHBUSSINES_SUCCESS :

				content = content == null ? "" : content;
				contentText.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

				break;
			case ERROR_MSG :
				CommonUtils2.showToast(info);
				this.finish();
				break;
			case NULL_DATA :
				CommonUtils2.showToast("无相关说明");
				break;

		}

		return true;
	}

}
