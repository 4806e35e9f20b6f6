/*
 * Lists the payment cards returned by a transaction API, loads them page by page, and lets the
 * user delete one. Each load runs on a background thread. It sends the current rownum offset,
 * parses the delimited info string into OpenBankInfo records, appends them to cardLists on the UI
 * thread, and posts a message whose code depends on status. handleMessage creates or refreshes the
 * adapter, drives the progress bar and footer, and repeats the first load until enough rows
 * arrive. The edit button turns each row's status cell into a delete button. A confirmed delete
 * calls the API for the card at position and removes that row on success. When no cards remain, a
 * help page is shown in a WebView.
 */
package com.fenvetix.cashier.ui.phone.remittance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.net.OpenBankInfo;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.network.api.TransactionApi;
import com.fenvetix.cashier.alarm.TaskRegistry;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;
import com.fenvetix.cashier.ui.component.ScrollBitmap;
import com.fenvetix.cashier.ui.custom.CustomDialog;
import com.fenvetix.cashier.ui.custom.RefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class RemittanceCardListActivity extends BaseActivity implements View.OnClickListener, RefreshListView.OnLoadDataListener {

	private final int DIALOG_SHOW = 0;
	private final int DIALOG_CANCEL = 1;
	private final int UPDATE_UI = 2;
	private final int ERROR_MSG = 3;
	private final int DELETE_CARD_DONE = 4;
	private final int LOAD_FINISHED = 5;
	private final int FIRST_LOAD_DATA = 6;

	/**
	 * These are the numeric forms of OpenBankInfo.statusCode. Codes 1 and 2 get the same label,
	 * and any other code leaves statusText unset.
	 */
	private final int STATUS_CLOSE = 0;
	private final int STATUS_HAD_OPEN_OK = 1;
	private final int STATUS_GONGING = 2;
	private final int STATUS_FAIL = 9;

	private enum loadStatus {
		firstLoad, refresh, loading, loadFinished, loadComplete
	}

	private Context mContext;

	private ArrayList<OpenBankInfo> cardLists = new ArrayList<OpenBankInfo>();
	private LinearLayout mFootView;
	/**
	 * Offset sent with each list request. After each page it is replaced by the server's rownum,
	 * while acctsum holds the server's total count. Only a refresh sets it back to 0.
	 */
	private int rownum = 0;
	private int acctsum = 0;
	/**
	 * Index of the row chosen for deletion. onClickItemListener sets it, deleteCardData reads it
	 * on a worker thread, and DELETE_CARD_DONE reads it again, so it must not change between those
	 * steps.
	 */
	private int position = 0;
	private CardListDataAdapter adapter = null;
	private ScrollBitmap mScrollBitmap;
	private final int REQUEST_CODE = 2;
	private RefreshListView mRefreshListView;
	/**
	 * Written from both the worker thread and the UI thread. Its value when a page arrives decides
	 * whether FIRST_LOAD_DATA or UPDATE_UI is posted.
	 */
	private loadStatus status = loadStatus.firstLoad;
	private WebView promptView;
	private View layoutWebView;
	private BtnWithTopLine openButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(getLayout("fenvetix_activity_remittance_card_list"));

		initUI();
		rownum = 0;
		mScrollBitmap = new ScrollBitmap(1, 5, null, this, false);
		// The bar stays up until a handler case that ends the load hides it.
		showProgressBar();
		LoadCardListData();
	}

	@Override
	protected void initUI() {

		super.initUI();

		navigationBar.setTitle("大额开通管理");
		navigationBar.setActionBtnText("编辑");
		navigationBar.setOnActionClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No adapter exists before the first non-empty page, so until then the button does
				// nothing.
				if (adapter != null) {
					if (adapter.isEditEnable()) {
						adapter.setEditEnable(false);
						navigationBar.setActionBtnText("编辑");
					} else {
						adapter.setEditEnable(true);
						navigationBar.setActionBtnText("完成");
					}
					// Redrawing the rows makes getView swap between the status text and the delete
					// button.
					adapter.notifyDataSetChanged();
				}
			}
		});
		navigationBar.setOnBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		layoutWebView = findViewById(getId("layout_webView"));
		promptView = (WebView) findViewById(getId("id_null_prompt_layout"));
		promptView.getSettings().setDefaultTextEncodingName("utf-8");
		mRefreshListView = (RefreshListView) findViewById(getId("id_card_list"));
		mRefreshListView.setVisibility(View.GONE);
		mRefreshListView.setonLoadDataListener(this);

		openButton = (BtnWithTopLine) findViewById(getId("id_common_guide_button"));
		openButton.setOnClickListener(this);
		openButton.setBtnText("开通另一张储蓄卡的大额转账");
		mFootView = (LinearLayout) LayoutInflater.from(this).inflate(getLayout("common_listview_footer_load_view"), null);
	}

	@Override
	public void onClick(View paramView) {

		if (paramView.getId() == getId("id_common_guide_button")) {
			Intent i = new Intent(mContext, RemittanceOpenActivity.class);
			startActivityForResult(i, REQUEST_CODE);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A successful result from RemittanceOpenActivity closes this list instead of reloading
		// it.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
			finish();
		}
	}

	private void removeHeadView() {
		if (mRefreshListView != null) {
			// Ends the pull-to-refresh header state.
			mRefreshListView.onRefreshComplete();
		}
	}

	private void removeFootView() {

		if (mRefreshListView != null) {
			mRefreshListView.removeFooterView(mFootView);
		}
	}
	/**
	 * The footer is inflated once in initUI. It is added when the next page starts and removed
	 * after every outcome.
	 */
	private void addFootView(){
		mFootView.setVisibility(View.VISIBLE);
		mRefreshListView.addFooterView(mFootView);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState, int position) {

		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

			// More data loads only when scrolling stops at the end (position equals the card
			// count) and no other load is running. Example: with acctsum 20 and rownum 20 only the
			// toast appears; with rownum 15 a request goes out from offset 15.
			if (status == loadStatus.loadComplete && position == cardLists.size()) {
				if (rownum!=0 && acctsum <= rownum) {
					CommonUtils2.showToast("已加载完所有大额开通付款卡");
					return;
				}
				status = loadStatus.loading;
				addFootView();
				LoadCardListData();
			}
			break;
		}
	}

	public boolean handleMessage(Message msg) {

		super.handleMessage(msg);
		switch (msg.what) {
		case DIALOG_SHOW:
			showProgressBar();
			break;
		case DIALOG_CANCEL:
			hideProgressBar();
			removeHeadView();
			removeFootView();
			break;
		case UPDATE_UI:
			hideProgressBar();
			// An UPDATE_UI with no cards leaves the list hidden but still marks loading complete.
			if (cardLists.size() > 0) {
				if (adapter == null) {
					adapter = new CardListDataAdapter(mContext);
					mRefreshListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				mRefreshListView.setVisibility(View.VISIBLE);
				navigationBar.setActionBtnVisibility(View.VISIBLE);
			}
			status = loadStatus.loadComplete;
			removeHeadView();
			removeFootView();
			break;
		case ERROR_MSG:
			hideProgressBar();
			removeHeadView();
			removeFootView();
			CommonUtils2.showToast((String) msg.obj);
			break;
		case DELETE_CARD_DONE:
			hideProgressBar();
			// Removes the row at position. The adapter exists at this point because the row was
			// tapped in a list it draws.
			cardLists.remove(position);
			adapter.notifyDataSetChanged();
			if (cardLists == null || cardLists.size() == 0) {
				showBigBusinessDescription();
			}
			break;
		case LOAD_FINISHED:
			hideProgressBar();
			// Only a load-more goes back to loadComplete; other states are left as they are.
			if (status == loadStatus.loading) {
				status = loadStatus.loadComplete;
			}
			removeHeadView();
			removeFootView();
			if (cardLists == null || cardLists.size() == 0) {
				showBigBusinessDescription();
			}
			break;
		case FIRST_LOAD_DATA:
			if (cardLists.size() > 0) {
				if (adapter == null) {
					adapter = new CardListDataAdapter(mContext);
					mRefreshListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				CommonUtils2.logDebug(rownum+"   "+acctsum);
				// The first load keeps fetching until at least 15 rows, or all rows, are in.
				// Example: the server returns rownum 5 and acctsum 30; since 5 < 15 and 5 < 30,
				// another request goes out from offset 5, and once rownum reaches 15 the list is
				// shown. With acctsum 8 and rownum 8 it stops at once.
				if (rownum < 15 && rownum < acctsum) {
					status = loadStatus.firstLoad;
					LoadCardListData();
				} else {
					mRefreshListView.setVisibility(View.VISIBLE);
					navigationBar.setActionBtnVisibility(View.VISIBLE);
					status = loadStatus.loadComplete;
					hideProgressBar();
				}
			} else {
				hideProgressBar();
				showBigBusinessDescription();
				status = loadStatus.loadComplete;
			}
			break;
		}

		return true;
	}

	private void showBigBusinessDescription() {

		mRefreshListView.setVisibility(View.GONE);
		navigationBar.setActionBtnVisibility(View.GONE);
		layoutWebView.setVisibility(View.VISIBLE);
		promptView.setVisibility(View.VISIBLE);

		promptView.loadUrl("http://download.cashier.example/html/open_instruction.html");
	}

	private void LoadCardListData() {

		new Thread(new Runnable() {

			public void run() {
				try {
					TransactionApi transactionApi = TransactionApi.getInstance();
					// A refresh starts again from offset 0 with an empty list. The list is only
					// changed on the UI thread, where the adapter reads it.
					if (status == loadStatus.refresh) {
						rownum = 0;
						runOnUiThread(new Runnable() {

							public void run() {
								cardLists.clear();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						});
					}
					// The last argument is the current offset as a string.
					ApiResult result = transactionApi.commitTransactionByPartner("M50030", AppConfig.TransType.ownerPhone, "FENVETIX", AppConfig.TransType.terminalNo, "", rownum + "");
					if (result.code.equals("0000")) {

						JSONObject payload = (JSONObject) result.payload;

						final String info = payload.getString("info");
						Log.e(getClass().getName(),"J J J J  = " +payload.length());

						// An empty info, or the literal text "null", means there are no more rows.
						if (CommonUtils2.isEmpty(info) || "null".equals(info)) {
							defaultHandler.sendEmptyMessage(LOAD_FINISHED);
							return;
						}

						// parseInt throws on non-numeric text. The catch block then cancels the
						// load and shows the network toast.
						acctsum = Integer.parseInt(payload.getString("acctsum"));
						rownum = Integer.parseInt(payload.getString("rownum"));

						// info holds records separated by "^^". Each record has five fields
						// separated by "||": card number, account name, bank name, status code and
						// icon URL. For example, "A||B||C||1||u^^D||E||F||9||v" yields two cards
						// with statuses 1 and 9.
						String[] temp = info.split("\\^\\^");// 第一次拆分
						final ArrayList<OpenBankInfo> page = new ArrayList<OpenBankInfo>();

						for (int index = 0; index < temp.length; index++) {

							String[] child = (temp[index]).split("\\|\\|");

							OpenBankInfo bean = new OpenBankInfo();

							bean.cardNo = child[0];
							bean.accountName = child[1];
							bean.bankName = child[2];
							bean.statusCode = child[3];
							// Strips any "^^" left at the end of the last field.
							bean.iconUrl = (child[4]).replaceAll("\\^\\^", "");

							// A non-numeric status code, or a record with fewer than five fields,
							// throws and discards the whole page through the catch block.
							switch (Integer.parseInt(bean.statusCode)) {
							case STATUS_CLOSE:
								bean.statusText = "已关闭";
								break;
							case STATUS_HAD_OPEN_OK:
								bean.statusText = "已开通　";
								break;
							case STATUS_GONGING:
								bean.statusText = "已开通　";
								break;
							case STATUS_FAIL:
								bean.statusText = "审核失败";
								break;
							}
							page.add(bean);
						}

						// The append happens on the UI thread, where the adapter reads the list.
						// The status check runs there too, after the append.
						runOnUiThread(new Runnable() {

							public void run() {
								cardLists.addAll(page);
								if (status == loadStatus.firstLoad) {
									defaultHandler.sendEmptyMessage(FIRST_LOAD_DATA);
								} else {
									defaultHandler.sendEmptyMessage(UPDATE_UI);
								}
							}
						});
					} else {
						// Resetting status lets the next idle scroll at the end try again.
						status = loadStatus.loadComplete;
						Message msg = new Message();
						msg.what = ERROR_MSG;
						msg.obj = result.message;
						defaultHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// As on a server error, loadComplete lets a later scroll retry.
					status = loadStatus.loadComplete;
					defaultHandler.sendEmptyMessage(DIALOG_CANCEL);
					runOnUiThread(new Runnable() {

						public void run() {
							CommonUtils2.showToast("网络连接异常");
						}
					});
					exceptionFilter(e);
				}

			}
		}).start();

	}

	private View.OnClickListener onClickItemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds the row index set in getView.
			position = (Integer) v.getTag();

			// Codes 0 and 9 get one prompt and codes 1 and 2 another. Any other code opens no
			// dialog.
			if (cardLists.get(position).statusCode.equals("9") || cardLists.get(position).statusCode.equals("0")) {
				showPromptDialog("确定删除此储蓄卡？");
			}

			if (cardLists.get(position).statusCode.equals("1") || cardLists.get(position).statusCode.equals("2")) {
				showPromptDialog("删除后将取消此储蓄卡的大额转账功能，确定删除？");
			}

		}
	};

	private class CardListDataAdapter extends BaseAdapter {

		private Context context;
		private boolean isEditEnable = false;

		public CardListDataAdapter(Context context) {
			this.context = context;
		}

		public boolean isEditEnable() {
			return isEditEnable;
		}

		public void setEditEnable(boolean isEditEnable) {
			this.isEditEnable = isEditEnable;
		}

		@Override
		public int getCount() {
			return cardLists.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index, not the OpenBankInfo.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Row views are reused, so both branches below reset clickability, background,
				// text and colour.
				convertView = LinearLayout.inflate(context, getLayout("card_list_item"), null);
			}
			ImageView logoView = (ImageView) convertView.findViewById(getId("left_icon"));
			TextView bankNameView = (TextView) convertView.findViewById(getId("first_line_text"));
			TextView cardNoView = (TextView) convertView.findViewById(getId("second_line_text"));
			TextView statusView = (TextView) convertView.findViewById(getId("right_text"));

			convertView.setId(position);

			if (cardLists != null && cardLists.size() > 0) {
				OpenBankInfo b = cardLists.get(position);
				mScrollBitmap.loadImage(logoView, b.iconUrl, true);
				bankNameView.setText(b.bankName + "    " + b.accountName);
				cardNoView.setText(CommonUtils2.maskCardNo(b.cardNo, "*"));
				statusView.setTag(position);
				
				// In edit mode the status cell becomes a clickable delete button wired to
				// onClickItemListener.
				if (isEditEnable) {
					statusView.setClickable(true);
					statusView.setOnClickListener(onClickItemListener);
					statusView.setBackgroundDrawable(getResources().getDrawable(getDrawable("fenvetix_common_button_selector")));
					statusView.setText("删除");
					statusView.setTextColor(Color.WHITE);
				} else {
					statusView.setClickable(false);
					statusView.setBackgroundDrawable(null);
					statusView.setText(b.statusText);

					// Status 9 is drawn in blue, all others in the deep green colour.
					if (b.statusCode.equals("9")) {
						statusView.setTextColor(Color.BLUE);
					} else {
						statusView.setTextColor(getResources().getColor(getColor("fenvetix_deep_green")));
					}
				}
			}
			return convertView;
		}
	}

	private void showPromptDialog(String message) {

		final CustomDialog customDialog = new CustomDialog(this);
		customDialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The delete request starts and the dialog closes at once, without waiting for the
				// result.
				deleteCardData();
				dialog.dismiss();
			}
		});
		customDialog.setNegativeButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		customDialog.setMessage(message);
		customDialog.show();
	}

	private void deleteCardData() {

		TaskRegistry.startTask("zkhkktdedeleteCardData", new Runnable() {

			@Override
			public void run() {
				try {
					// The progress bar is shown through the handler because this code runs off the
					// UI thread.
					defaultHandler.sendEmptyMessage(DIALOG_SHOW);
					// Sends the card number of the row at position. The row leaves the list only
					// after a "0000" result.
					ApiResult result = TransactionApi.getInstance().queryTransByCard("M30030", AppConfig.TransType.accountNo, "FENVETIX", AppConfig.TransType.terminalNo, "",
							cardLists.get(position).cardNo);

					if (result.code.equals("0000")) {

						defaultHandler.sendEmptyMessage(DELETE_CARD_DONE);
					} else {
						Message msg = new Message();
						msg.what = ERROR_MSG;
						msg.obj = result.message;
						defaultHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// On failure the progress bar, header and footer are cleared and the list
					// stays as it was.
					defaultHandler.sendEmptyMessage(DIALOG_CANCEL);
					exceptionFilter(e);
				}
			}
		});

	}

}
