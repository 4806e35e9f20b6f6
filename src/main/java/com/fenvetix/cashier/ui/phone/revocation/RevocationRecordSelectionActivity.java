/*
 * Shows the cancelable transactions passed in the intent, lets the user check one of them and
 * hands that record back to the caller. initUI reads the records and page counters from the
 * "Cancelable_Records" extra and binds an adapter that shares the same list. Row clicks keep a
 * single selection in selection and preView, and the confirm button returns the chosen
 * RecordDetail as "Revocation_Submit" with RESULT_OK. When scrolling stops on the last row and
 * more pages exist, queryRecords fetches the next page of today's records on a background task.
 * Results are appended on the UI thread, and handler messages refresh the list, show hints or
 * report failure.
 */
package com.fenvetix.cashier.ui.phone.revocation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.cashier.common.date.DateFormatUtil;
import com.fenvetix.cashier.device.driver.SwiperManager;
import com.fenvetix.cashier.alarm.TaskRegistry;
import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.net.CardInfo;
import com.fenvetix.cashier.net.RecordPayInfo;
import com.fenvetix.cashier.network.api.BusinessApi2;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;
import com.fenvetix.cashier.ui.custom.CustomDialog;
import com.fenvetix.cashier.ui.phone.recordsquery.RecordDetail;
import com.fenvetix.cashier.ui.phone.recordsquery.SerializableRecords;
import com.fenvetix.cashier.util.CardNoMask;
import com.fenvetix.cashier.util.CommonUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 交易记录界面
 */
public class RevocationRecordSelectionActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	private BtnWithTopLine revocationComfirm;
	private TextView tvBankName;// 銀行名称
	private TextView tvBankCardType;// 銀行卡类型
	private TextView tvBandkCardNum;// 卡号
	private TextView selectionTips;

	/**
	 * Backing list shared by reference with the adapter; new pages are appended to it on the UI
	 * thread.
	 */
	private List<RecordDetail> recordList;
	private RevocationListAdapter recordListAdapter;
	/**
	 * Page counters come from the intent extra and then from each server response; prepage is the
	 * page most recently loaded.
	 */
	private int totalPage = 0;
	private int prepage = 1;
	/**
	 * Cleared while a query runs and set again in its finally block, so scrolling cannot start a
	 * second load meanwhile.
	 */
	private boolean isLoadFinish = true;

	/**
	 * Index of the last visible row, computed in onScroll and compared in onScrollStateChanged
	 * with the adapter's last index.
	 */
	private int lastItem = 0;
	/**
	 * Checkbox of the currently checked row, kept so that clicking another row can uncheck it.
	 */
	private CheckBox preView;
	/**
	 * Position of the checked row, or -1 when none is checked; it drives both the confirm button
	 * and getView.
	 */
	private int selection = -1;

	private final int SHOW_TRANS_RESULT = 1;
	private final int NOTIFY_DATA_CHANGED = 2;
	private final int GET_MORE = 5;
	private final int LOADING_FINISHED = 3;
	private final int NO_RECORDS = 4;
	private final int QUERY_FAILED = 6;

	/**
	 * Set in onCreate and cleared in finish, so getSelectionActivity returns the running instance
	 * or null.
	 */
	private static Activity selectionActivity = null;

	public static Activity getSelectionActivity() {
		return selectionActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayout("fenvetix_activity_collections_cancel_selection"));
		initUI();
		selectionActivity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initUI() {
		ListView revocationList = (ListView) findViewById(getId("revocation_list"));
		// If the extra is missing, calling it throws and the catch falls back to an empty list,
		// leaving the page counters at 1 and 0.
		try {
			SerializableRecords records = (SerializableRecords) getIntent()
					.getSerializableExtra("Cancelable_Records");
			recordList = records.getRecordDetailList();
			prepage = records.getPrePage();
			totalPage = records.getTotalPage();
		} catch (Exception e) {
			recordList = new ArrayList<RecordDetail>();
		}

		selectionTips = (TextView) findViewById(getId("selections_tips"));
		// The adapter holds this same list, so rows appended later show up once
		// notifyDataSetChanged runs.
		recordListAdapter = new RevocationListAdapter(this, recordList);
		revocationList.setAdapter(recordListAdapter);

		revocationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Example: with row 2 checked, a click on row 5 unchecks row 2, checks row 5 and
				// sets selection to 5; a second click on row 5 unchecks it and sets selection to
				// -1.
				if (preView != null && selection != position) {
					preView.setChecked(false);
				}
				CheckBox ckvw = (CheckBox) view.findViewById(getId("if_selected"));
				preView = ckvw;
				ckvw.setChecked(!ckvw.isChecked());

				if (ckvw.isChecked()) {
					selection = position;
				} else {
					selection = -1;
				}
				setButtonEnable();
			}
		});

		revocationList.setOnScrollListener(this);

		revocationComfirm = (BtnWithTopLine) findViewById(getId("shoudan_cancel_pwd_next"));
		revocationComfirm.setBtnText("确定");
		revocationComfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selection < 0) {
					CommonUtils2.showToast("请先选择一笔交易");
					return;
				}
				// The chosen record rides back on the launching intent, so the caller reads it
				// from the result data.
				RecordDetail detail = recordList.get(selection);
				getIntent().putExtra("Revocation_Submit", detail);
				setResult(Activity.RESULT_OK, getIntent());
				finish();
			}
		});
		revocationComfirm.setBtnBackgroundDrawable(getResources()
				.getDrawable(
						getDrawable("fenvetix_btn_bottom_corners_blue_gray_selector")));

		tvBankName = (TextView) findViewById(getId("tv_bank_name"));
		tvBankCardType = (TextView) findViewById(getId("tv_card_type"));
		tvBandkCardNum = (TextView) findViewById(getId("tv_card_num"));
		showBankAndCardInfo();
	}

	/**
	 * Shows bank, card type and masked card number from the "Card_type" extra; without that extra
	 * the views are left unchanged.
	 */
	private void showBankAndCardInfo() {
		CardInfo cardInfo = (CardInfo) getIntent().getSerializableExtra(
				"Card_type");
		if (cardInfo == null) {
			return;
		}
		tvBankName.setText(CommonUtils2.formatBankName(cardInfo.getCardName()));
		tvBankCardType.setText(cardInfo.getCardTypeName());
		tvBandkCardNum
				.setText(CardNoMask.mask(cardInfo.getCardCode()));
	}

	@Override
	public void onScroll(AbsListView view, int arg1, int arg2, int totalItem) {
		// First visible index plus visible count minus one; for example, first 8 with 5 visible
		// gives 12.
		lastItem = arg1 + arg2 - 1;// 暂存

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (recordListAdapter != null) {
			// The first check runs on every scroll state change and only shows the "last item"
			// toast once all pages are loaded. The second loads the next page only when scrolling
			// has stopped. Example: prepage 1, totalPage 3, 20 rows, lastItem 19 and idle: prepage
			// becomes 2 and a query starts.
			int itemsLastIndex = recordListAdapter.getCount() - 1; // 数据集最后一项的索引
			// 判断视图是否停在最后一项
			if (prepage == totalPage && lastItem == itemsLastIndex) {
				defaultHandler.sendEmptyMessage(LOADING_FINISHED);
			}

			// 判断滚动是否停止并且视图停在最后一项
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& lastItem == itemsLastIndex && prepage < totalPage
					&& this.isLoadFinish) {
				prepage++;
				queryRecords();
				// The new rows arrive later, when NOTIFY_DATA_CHANGED is handled.
				recordListAdapter.notifyDataSetChanged();

			}
		}

	}

	/**
	 * Handles the messages sent by the scroll listener and by queryRecords' background task, then
	 * passes every message on to the base class.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case SHOW_TRANS_RESULT:

			break;
		case NOTIFY_DATA_CHANGED:
			recordListAdapter.notifyDataSetChanged();
			break;
		case LOADING_FINISHED:
			CommonUtils2.showToast("已经是最后一条");
			break;
		case NO_RECORDS:
			this.selectionTips.setText("无交易记录");
			CommonUtils2.showToast("无交易记录");
			break;
		case QUERY_FAILED:
			queryFailed();
			break;
		// Sent after each query that did not throw. The append runnable was posted earlier on the
		// same handler, so size already includes the new rows. A list that is still empty moves on
		// to the next page, skipping empty pages.
		case GET_MORE:
			if (recordList.size() == 0 && prepage < totalPage) {
				prepage++;
				queryRecords();
			}
			break;
		default:
			break;
		}

		return super.handleMessage(msg);
	}

	/**
	 * Shows a failure dialog whose button closes the screen with RESULT_CANCELED, so the caller
	 * receives no record.
	 */
	public void queryFailed() {
		CustomDialog customDialog = new CustomDialog(this);
		customDialog.setMessage("获取交易记录失败");

		customDialog.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				setResult(Activity.RESULT_CANCELED);
				finish();

			}
		});

		customDialog.show();
	}

	/**
	 * update confirmation button according to the selections
	 */
	private void setButtonEnable() {
		if (selection > -1) {
			revocationComfirm.setEnabled(true);
		} else {
			revocationComfirm.setEnabled(false);
		}
	}

	@Override
	public void finish() {
		super.finish();
		selectionActivity = null;
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		finish();

	}

	/**
	 * query today's trans records of the current page
	 */
	private synchronized void queryRecords() {
		TaskRegistry.startTask("Records Inquiry", new Runnable() {
			@Override
			public void run() {
				showProgressDialog(null);

				try {
					// The digits and colons in the pattern are not pattern letters, so the result
					// is the current date with a fixed 00:00:00 start and 23:59:59 end.
					SimpleDateFormat startTimeFormat = new SimpleDateFormat(
							"yyyy-MM-dd 00:00:00");
					String startDateTime = startTimeFormat.format(new Date());
					SimpleDateFormat endTimeFormat = new SimpleDateFormat(
							"yyyy-MM-dd 23:59:59");
					String endDateTime = endTimeFormat.format(new Date());

					// Clearing this flag blocks further scroll-triggered loads while this query
					// runs; the finally block sets it again.
					isLoadFinish = false;
					SwiperManager instance = SwiperManager.peekInstance();
					String merchantCode = instance.getSwipeRecord().getMerchantCode();
					String operatorCode = instance.getSwipeRecord().getOperatorCode();

					BusinessApi2 businessManager = BusinessApi2.getInstance();
					PaymentForCallTransInfo paymentForCallInfo = (PaymentForCallTransInfo) getIntent()
							.getSerializableExtra("trans_info");
					RecordPayInfo recordPay = businessManager
							.queryWithdrawRecords(operatorCode,
									String.valueOf(prepage), startDateTime,
									endDateTime, merchantCode,
									paymentForCallInfo.getCancelSids());
					if (recordPay.isSuccess()) {// 查询成功
						final SerializableRecords records = recordPay.getRecords();
						totalPage = records.getTotalPage();
						prepage = records.getPrePage();
						// Rows are appended on the UI thread to the same list the adapter holds,
						// just before NOTIFY_DATA_CHANGED reaches the handler there.
						defaultHandler.post(new Runnable() {
							@Override
							public void run() {
								recordList.addAll(records.getRecordDetailList());
							}
						});
						// A total count of zero switches the hint text to "no records" instead of
						// refreshing the list.
						if (records.getTotalCount() == 0) {// no records
							defaultHandler.sendEmptyMessage(NO_RECORDS);
						} else {
							defaultHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
						}
					} else {
						showMessage((recordPay.getMessage()));
					}

					// prepage is taken from the server response and stays the page just loaded;
					// the scroll listener or GET_MORE advances it before the next query.
					defaultHandler.sendEmptyMessage(GET_MORE);
				} catch (Exception e) {
					CommonUtils2.printException(e);
					defaultHandler.sendEmptyMessage(QUERY_FAILED);
					RevocationRecordSelectionActivity.this
							.exceptionFilter(e);
				} finally {
					// Runs after an exception as well, so loading is re-enabled and the progress
					// dialog is always hidden.
					isLoadFinish = true;
					hideProgressDialog();
				}
			}
		});
	}

	/**
	 * getItem returns only the position; the confirm handler reads the record from recordList
	 * itself.
	 */
	private class RevocationListAdapter extends BaseAdapter {

		private List<RecordDetail> recordInfoList;
		private Context context;
		/**
		 * The first getView call sets the confirm button's initial state once the list starts
		 * drawing.
		 */
		private boolean firstInit = true;

		public RevocationListAdapter(Context context,
				List<RecordDetail> recordInfoList) {

			this.recordInfoList = recordInfoList;
			this.context = context;

		}

		@Override
		public int getCount() {
			return recordInfoList == null ? 0 : recordInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LinearLayout.inflate(context,
						getLayout("fenvetix_revocation_list_item"), null);
				viewHolder = new ViewHolder();
				viewHolder.cardNo = (TextView) convertView
						.findViewById(getId("card_no"));
				viewHolder.mrchName = (TextView) convertView
						.findViewById(getId("mrch_name"));
				viewHolder.time = (TextView) convertView
						.findViewById(getId("date_and_time"));
				viewHolder.amount = (TextView) convertView
						.findViewById(getId("trans_amount"));
				viewHolder.selector = (CheckBox) convertView
						.findViewById(getId("if_selected"));
				viewHolder.status = (TextView) convertView
						.findViewById(getId("trans_status"));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (firstInit) {
				firstInit = false;
				setButtonEnable();
			}

			RecordDetail recordDetail = recordInfoList.get(position);
			String tmpAmount = recordDetail.getDealAmount();
			String tmpCardNo = recordDetail.getPaymentAccount();
			String tmpMrcName = recordDetail.getMerchantName();
			String tmpDate = recordDetail.getDealDateTime();
			tmpDate = DateFormatUtil.formatDate(tmpDate, "yyyy/MM/dd HH:mm:ss");
			RecordDetail.EPosStatus status = recordDetail.getPosStatus();
			String tmpStatus = null;

			viewHolder.amount
					.setText(CommonUtils2.formatAmount(tmpAmount));
			viewHolder.cardNo.setText(CommonUtils2.formatCardNo(tmpCardNo));
			viewHolder.mrchName.setText(tmpMrcName);
			viewHolder.time.setText(tmpDate);
			// A recycled row shows its own check mark; preView follows the view now showing the checked row.
			viewHolder.selector.setChecked(position == selection);
			if (position == selection) {
				preView = viewHolder.selector;
			}
			// Statuses other than these four leave tmpStatus null, so the status text is shown
			// empty.
			if (status == RecordDetail.EPosStatus.RECEIVE_FAILURE) {
				tmpStatus = "收款失败";
			} else if (status == RecordDetail.EPosStatus.RECEIVE_SUCCESS) {
				tmpStatus = "收款成功";
			} else if (status == RecordDetail.EPosStatus.REVOCATION_FAILURE) {
				tmpStatus = "撤销失败";
			} else if (status == RecordDetail.EPosStatus.REVOCATION_SUCCESS) {
				tmpStatus = "撤销成功";
			}

			viewHolder.status.setText(tmpStatus);
			return convertView;
		}

		// view holder for listView
		private class ViewHolder {

			public TextView amount;
			public TextView mrchName;
			public TextView time;
			public TextView cardNo;
			public TextView status;
			public CheckBox selector;
		}

	}

}
