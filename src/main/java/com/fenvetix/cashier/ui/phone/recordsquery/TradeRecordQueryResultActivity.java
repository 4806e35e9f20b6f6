/*
 * Shows the result of a trade-record query that arrives through the intent: a strip of per-type
 * totals with one selectable tile per deal type, above a paged list of record rows. initUI reads
 * the extras and, when there are rows, fills the views through initView and initViewData. It then
 * wires a scroll listener that calls queryRecords for the next page once the last row is visible
 * while idle. Tapping a tile runs onClick, which recolors the tiles, rewrites rspDealType and
 * calls queryOtherType to fetch page one for that type. Both queries run as TaskRegistry tasks and
 * hand their records to mHandler, which changes recordDetailLists on the main thread. The adapter
 * reads that same list, and prepage, totalPage and lastItem are shared by the listener and both
 * queries.
 */
package com.fenvetix.cashier.ui.phone.recordsquery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.cashier.common.date.DateFormatUtil;
import com.fenvetix.cashier.net.RecordPayInfo;
import com.fenvetix.cashier.net.IdentityInfo;
import com.fenvetix.cashier.alarm.TaskRegistry;
import com.fenvetix.cashier.network.api.BusinessApi2;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TradeRecordQueryResultActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Message code for a full replacement of the list after a type switch; code 0 means append a
	 * further page.
	 */
	private static final int RESULT_OTHER = 0X330;

	/**
	 * Index of the last visible row, set by onScroll. It is compared with the adapter count minus
	 * one to detect the bottom, and queryOtherType resets it to 0.
	 */
	private int lastItem = 0;// 滚动后的最后一条记录数

	/**
	 * Number of the last page loaded. It starts at 1 because the first page comes in the intent;
	 * queryRecords asks for prepage + 1 and increments it only after a successful response.
	 */
	private int prepage = 1; // 下载的数据页数

	/**
	 * Starts from the fifth field of RECORDS_AMOUNT_SIZE and is replaced by every successful
	 * response; scroll paging stops once prepage reaches it.
	 */
	private int totalPage; // 总页数

	/**
	 * The same list object that the intent's records hold and the adapter reads, so it must be
	 * changed in place, and only on the main thread through mHandler.
	 */
	List<RecordDetail> recordDetailLists;

	private TextView tvStartAndEndDate; // 开始时间和结束时间

	/**
	 * Currently selected deal type whose name and code are sent with every query. onClick replaces
	 * it with a new IdentityInfo for the all tile and otherwise overwrites the name and code of
	 * the current object.
	 */
	IdentityInfo rspDealType; // 详细类型

	private ArrayList<IdentityInfo> rspDealTypes; // 列表类型

	/**
	 * Type name on entry, captured once in initUI; initViewData uses it to decide whether the all
	 * tile gets totals.
	 */
	String fromDealType; // 最初的交易类型

	private View layoutAll;

	private View layoutReceivable;

	private View layoutTrans;

	private View layoutMobile;

	private View layoutCredit;

	private View layoutContribution;

	private TextView tvAll, tvAllN, tvAllNum;

	private TextView tvReceivable, tvReceivableN, tvReceivableNum;

	private TextView tvTrans, tvTransN, tvTransNum;

	private TextView tvMobile, tvMobileN, tvMobileNum;

	private TextView tvCredit, tvCreditN, tvCreditNum;

	private TextView tvContribution, tvContributionN, tvContributionNum;

	/**
	 * Split from QUERY_DATE; initView shows only the part before the first space, while the
	 * queries receive the full strings.
	 */
	private String startDate, endDate;

	/**
	 * Read from RECORDS_AMOUNT_SIZE and overwritten by every successful query response.
	 */
	private String successCount, successAmount;

	private String cancelCount, cancelAmount;

	/** 显示记录列表 */
	ListView recordDetailListView;

	/** 记录列表适配器 */
	RecordDetailListAdapter recordDetailListAdapter;

	/**
	 * The no_record_icon view, which a type switch shows when the new type returns no rows.
	 */
	private View noResultView;

	private View resultView;

	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity, and
	 * its messages change the list on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Appends a page from queryRecords; the summary tiles are not recomputed for appended
			// pages.
			case 0:
				recordDetailLists.addAll(((SerializableRecords) msg.obj)
						.getRecordDetailList());
				recordDetailListAdapter.notifyDataSetChanged();
				break;
			case RESULT_OTHER:
				// Clears and refills the shared list instead of assigning a new one. The tiles are
				// refreshed only when rows came back, so an empty result shows noResultView and
				// keeps the previous totals.
				recordDetailLists.clear();
				recordDetailLists.addAll(((SerializableRecords) msg.obj)
						.getRecordDetailList());
				recordDetailListAdapter.notifyDataSetChanged();
				if (recordDetailLists.size() > 0) {
					initViewData((SerializableRecords) msg.obj);
					noResultView.setVisibility(View.GONE);
				} else {
					noResultView.setVisibility(View.VISIBLE);
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUI, because initUI and initView look up views in it.
		setContentView(getLayout("fenvetix_activity_query_trade_record"));
		initUI();
	}

	/**
	 * Used only when the initial result is empty; initView never runs on that path, so the tiles,
	 * the adapter and the listeners stay unset.
	 */
	private void noRecordUI() {
		findViewById(getId("no_record_icon")).setVisibility(View.VISIBLE);
	}

	/**
	 * Needs startDate and endDate already parsed. The date part before the first space is
	 * reformatted from yyyy-MM-dd to yyyy/MM/dd, and this activity is registered as the click
	 * listener of all six tiles.
	 */
	protected void initView() {
		tvStartAndEndDate = (TextView) findViewById(getId("tv_start_end_date"));
		tvStartAndEndDate.setText(DateFormatUtil.formatDate(startDate.split(" ")[0],
				"yyyy-MM-dd", "yyyy/MM/dd")
				+ " 至 "
				+ DateFormatUtil.formatDate(endDate.split(" ")[0], "yyyy-MM-dd",
						"yyyy/MM/dd"));
		layoutAll = findViewById(getId("layout_all"));
		layoutReceivable = findViewById(getId("layout_receivable"));
		layoutTrans = findViewById(getId("layout_trans"));
		layoutMobile = findViewById(getId("layout_mobile_recharge"));
		layoutCredit = findViewById(getId("layout_credit_payment"));
		layoutContribution = findViewById(getId("layout_contribution"));
		layoutAll.setOnClickListener(this);
		layoutReceivable.setOnClickListener(this);
		layoutTrans.setOnClickListener(this);
		layoutMobile.setOnClickListener(this);
		layoutCredit.setOnClickListener(this);
		layoutContribution.setOnClickListener(this);

		tvAll = (TextView) findViewById(getId("tv_all"));
		tvAllN = (TextView) findViewById(getId("tv_all_n"));
		tvAllNum = (TextView) findViewById(getId("tv_all_num"));
		tvReceivable = (TextView) findViewById(getId("tv_receivable"));
		tvReceivableN = (TextView) findViewById(getId("tv_receivable_n"));
		tvReceivableNum = (TextView) findViewById(getId("tv_receivable_num"));
		tvTrans = (TextView) findViewById(getId("tv_trans"));
		tvTransN = (TextView) findViewById(getId("tv_trans_n"));
		tvTransNum = (TextView) findViewById(getId("tv_trans_num"));
		tvMobile = (TextView) findViewById(getId("tv_mobile_recharge"));
		tvMobileN = (TextView) findViewById(getId("tv_mobile_recharge_n"));
		tvMobileNum = (TextView) findViewById(getId("tv_mobile_recharge_num"));
		tvCredit = (TextView) findViewById(getId("tv_credit_payment"));
		tvCreditN = (TextView) findViewById(getId("tv_credit_payment_n"));
		tvCreditNum = (TextView) findViewById(getId("tv_credit_payment_num"));
		tvContribution = (TextView) findViewById(getId("tv_contribution"));
		tvContributionN = (TextView) findViewById(getId("tv_contribution_n"));
		tvContributionNum = (TextView) findViewById(getId("tv_contribution_num"));

		noResultView = findViewById(getId("no_record_icon"));
		resultView = findViewById(getId("all_record"));
	}

	/**
	 * The first loop looks for the cancel entry and keeps its success amount. The second loop
	 * fills each known tile and adds its count and amount to the all totals. Amounts and counts
	 * must be integer strings, since they go through Integer.parseInt.
	 */
	private void initViewData(SerializableRecords records) {
		List<SerializableRecords.TransTotal> transTotalList = records.getTransTotalList();
		String canelAmount = "";
		for (int i = 0; i < transTotalList.size(); i++) {
			if ("撤销".equals(transTotalList.get(i).getDealTypeName())) {
				transTotalList.get(i).getSuccessCount();
				canelAmount = transTotalList.get(i).getSuccessAmount();
				break;
			}
		}
		int all_n = 0;
		int all_num = 0;
		for (SerializableRecords.TransTotal transTotal : transTotalList) {
			String type = transTotal.getDealTypeName();
			String amount = transTotal.getSuccessAmount();
			String count = transTotal.getSuccessCount();

			if ("收款".equals(transTotal.getDealTypeName())) {
				tvReceivable.setText(type);
				// Skips the subtraction when there was no cancel entry (empty string) or the
				// server sent the text null. For example, a receipt amount of 5000 with a cancel
				// amount of 1200 shows 3800, and 3800 is added to all_num.
				if (canelAmount != null && !"".equals(canelAmount)
						&& !"null".equals(canelAmount)) {
					amount = String.valueOf(Integer.parseInt(amount)
							- Integer.parseInt(canelAmount));
				}
				tvReceivableNum.setText(CommonUtils2.formatAmount(CommonUtils2
						.convertAmount(amount)));
				tvReceivableNum.setVisibility(View.VISIBLE);
				// The receipt count is taken from the records' total count rather than from this
				// entry's success count.
				count = String.valueOf(records.getTotalCount());
				tvReceivableN.setText(CommonUtils2.formatCount(count));
				all_n += Integer.parseInt(count);
				all_num += Integer.parseInt(amount);
			} else if ("转账".equals(transTotal.getDealTypeName())) {
				tvTrans.setText("转账");
				tvTransNum.setText(CommonUtils2.formatAmount(CommonUtils2
						.convertAmount(amount)));
				tvTransNum.setVisibility(View.VISIBLE);
				tvTransN.setText(CommonUtils2.formatCount(count));
				all_n += Integer.parseInt(count);
				all_num += Integer.parseInt(amount);
			} else if ("手机充值".equals(transTotal.getDealTypeName())) {
				tvMobile.setText(type);
				tvMobileNum.setText(CommonUtils2.formatAmount(CommonUtils2
						.convertAmount(amount)));
				tvMobileNum.setVisibility(View.VISIBLE);
				tvMobileN.setText(CommonUtils2.formatCount(count));
				all_n += Integer.parseInt(count);
				all_num += Integer.parseInt(amount);
			} else if ("信用卡还款".equals(transTotal.getDealTypeName())) {
				tvCredit.setText(type);
				tvCreditNum.setText(CommonUtils2.formatAmount(CommonUtils2
						.convertAmount(amount)));
				tvCreditNum.setVisibility(View.VISIBLE);
				tvCreditN.setText(CommonUtils2.formatCount(count));
				all_n += Integer.parseInt(count);
				all_num += Integer.parseInt(amount);
			} else if ("资金归集".equals(transTotal.getDealTypeName())) {
				// The server's type name differs from the label shown on this tile.
				tvContribution.setText("商户缴费"); // 服务器返回的是资金归集
				tvContributionNum.setText(CommonUtils2
						.formatAmount(CommonUtils2.convertAmount(amount)));
				tvContributionNum.setVisibility(View.VISIBLE);
				tvContributionN.setText(CommonUtils2.formatCount(count));
				all_n += Integer.parseInt(count);
				all_num += Integer.parseInt(amount);
			}
		}
		// The all tile is filled only when the screen opened on the all type or the current type
		// name is empty. For example, receipts 3800 with 10 rows and transfers 2000 with 3 rows
		// give 13 and 5800 before formatting.
		if("全部".equals(fromDealType) || "".equals(rspDealType.getDealTypeName())) {
			tvAll.setText("全部");
			tvAllN.setText(CommonUtils2.formatCount(all_n + ""));
			tvAllNum.setVisibility(View.VISIBLE);
			tvAllNum.setText(CommonUtils2.formatAmount(CommonUtils2.convertAmount(all_num
					+ "")));
		}
	}

	/**
	 * Reads the extras inside one try block, so an exception leaves every field after the failing
	 * step unset. QUERY_DATE is "start,end", and RECORDS_AMOUNT_SIZE is success amount, success
	 * count, cancel amount, cancel count and total pages, separated by commas.
	 */
	@Override
	protected void initUI() {
		super.initUI();
		navigationBar.setTitle("查询结果");

		SerializableRecords records = null;
		try {
			records = (SerializableRecords) getIntent().getSerializableExtra(
					"RECORDS_LIST");
			rspDealType = (IdentityInfo) getIntent().getSerializableExtra(
					"DEAL_TYPE");

			String strDate = getIntent().getStringExtra("QUERY_DATE");
			String[] DateStr = strDate.split(",");
			startDate = DateStr[0];
			endDate = DateStr[1];
			String strSize = getIntent().getStringExtra("RECORDS_AMOUNT_SIZE");
			String[] SizeStr = strSize.split(",");
			successAmount = SizeStr[0];
			successCount = SizeStr[1];
			cancelAmount = SizeStr[2];
			cancelCount = SizeStr[3];
			totalPage = Integer.valueOf(SizeStr[4]);

			rspDealTypes = (ArrayList<IdentityInfo>) getIntent()
					.getSerializableExtra("DEAL_TYPES");
		} catch (Exception e) {
			e.printStackTrace();
		}
		recordDetailListView = (ListView) findViewById(getId("record_detail_list"));
		// A missing, null or empty record list takes the empty path, and nothing further is set
		// up.
		if (records == null || records.getRecordDetailList() == null
				|| records.getRecordDetailList().size() == 0) {
			noRecordUI();
		} else {
			try {
				// Keeps the intent's own list, so later appends and clears act on the list the
				// adapter will read.
				recordDetailLists = records.getRecordDetailList();
				fromDealType = rspDealType.getDealTypeName();
				initView();
				initViewData(records);

				// Highlights the tile that matches the type the screen was opened with.
				setSelectedType(rspDealType.getDealTypeName());
				// 初始化交易信息列表
				recordDetailListAdapter = new RecordDetailListAdapter(
						TradeRecordQueryResultActivity.this, recordDetailLists);
				recordDetailListView.setAdapter(recordDetailListAdapter);

				recordDetailListView.setOnScrollListener(new AbsListView.OnScrollListener() {

					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if ((recordDetailListAdapter != null)) {
							// Shows the all-loaded toast on any scroll state change, as long as
							// the last page is loaded and the last row is visible.
							if (prepage == totalPage) {
								if (lastItem == recordDetailListAdapter
										.getCount() - 1)
									CommonUtils2.showShortToast("全部加载完成");
							}

							int itemsLastIndex = recordDetailListAdapter
									.getCount() - 1; // 数据集最后一项的索引
							// Fetches only when scrolling has stopped on the last row and pages
							// remain; with totalPage 3 and prepage 1, this requests page 2.
							if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
									&& (lastItem == itemsLastIndex)) { // 如果滚动到最后一行
								if (prepage < totalPage)
									queryRecords();

							}
						}
					}

					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// For example, with row 20 first and 8 rows visible, lastItem becomes 27.
						lastItem = firstVisibleItem + visibleItemCount - 1;

					}
				});
				
				recordDetailListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The position indexes recordDetailLists directly, which is the
								// list the adapter renders.
								Intent detailIntent = new Intent(
										TradeRecordQueryResultActivity.this,
										RecordDetailActivity.class);

								detailIntent
										.putExtra("Record_detail",
												recordDetailLists.get(position));
								startActivity(detailIntent);
							}
						});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The lock covers only scheduling the task; the network call runs later inside the Runnable,
	 * outside the lock.
	 */
	private synchronized void queryRecords() {
		TaskRegistry.startTask("Register", new Runnable() {

			@Override
			public void run() {
				try {

					// Both branches show the same dialog.
					if (prepage == 1) {
						// 第一页的时候显示progressDialog
						showProgressDialog(null);
					} else {
						// 下拉的时候显示
						showProgressDialog(null);
					}

					// Asks for the page after the last one loaded. Because prepage rises only on
					// success, a failure leaves the same page to be requested on the next idle
					// scroll to the bottom.
					int pre = prepage + 1;

					RecordPayInfo res = BusinessApi2
							.getInstance()
							.queryRecords(rspDealType.getDealTypeName(),
									rspDealType.getDealTypeCode(), "",
									String.valueOf(pre), startDate, endDate, "");

					// New rows are posted through mHandler and appended on the main thread to the
					// same list the adapter holds, then the list view is refreshed there.
					if (res.isSuccess()) {
						// The paging bounds and counters follow the latest response before the
						// rows are posted.
						totalPage = res.getRecords().getTotalPage();
						successCount = res.getSuccessCount();
						successAmount = res.getSuccessAmount();
						cancelCount = res.getCancelCount();
						cancelAmount = res.getCancelAmount();
						prepage++;
						// Sends the new page with message code 0, so the append and the refresh
						// happen in mHandler.
						mHandler.obtainMessage(0, res.getRecords()).sendToTarget();
					} else {
						showErrorMessage(res.getErrorMessage());
					}

				} catch (Exception e) {
					CommonUtils2.logException(e);
					// The failure toast is posted through defaultHandler instead of being shown
					// from the worker thread.
					defaultHandler.post(new Runnable() {

						@Override
						public void run() {
							CommonUtils2.showToast("联网失败");
						}
					});
				} finally {
					// Runs on success, error response and exception alike, so the dialog is always
					// hidden.
					hideProgressDialog();
				}
			}
		});
	}
	
	/**
	 * Always requests page 1 for the current rspDealType; on success it resets lastItem and
	 * prepage so that scroll paging restarts from the new first page.
	 */
	private synchronized void queryOtherType() {
		TaskRegistry.startTask("Register", new Runnable() {

			@Override
			public void run() {
				try {
					showProgressDialog(null);
					int pre = 1;
					RecordPayInfo res = BusinessApi2
							.getInstance()
							.queryRecords(rspDealType.getDealTypeName(),
									rspDealType.getDealTypeCode(), "",
									String.valueOf(pre), startDate, endDate, "");

					if (res.isSuccess()) {
						totalPage = res.getRecords().getTotalPage();
						// A type switch replaces the list contents in place on the main thread
						// instead of assigning a new list, because the adapter keeps a reference
						// to this same list object.
						successCount = res.getSuccessCount();
						successAmount = res.getSuccessAmount();
						cancelCount = res.getCancelCount();
						cancelAmount = res.getCancelAmount();
						lastItem = 0;
						prepage = 1;
						// The records go in msg.obj and mHandler replaces the list contents under
						// RESULT_OTHER.
						Message msg = mHandler.obtainMessage(RESULT_OTHER);
						msg.obj = res.getRecords();
						msg.what = RESULT_OTHER;
						mHandler.sendMessage(msg);
					} else {
						// An error response leaves the list, the paging state and the tiles as
						// they were.
						showErrorMessage(res.getErrorMessage());
					}

				} catch (Exception e) {
					CommonUtils2.logException(e);
				} finally {
					hideProgressDialog();
				}
			}
		});
		
	}

	/**
	 * Plain holder for one type's amount, count and name.
	 */
	private class RecordsInfo {
		public String amount;

		public int count;

		public String type;
	}

	/**
	 * Groups one record list with its own paging counters and a first-load flag that starts true.
	 */
	class TypeList {

		boolean isFirstLoad = true;

		List<RecordDetail> recordDetails = new ArrayList<RecordDetail>();

		int prepage;

		int totalPage;
	}

	/**
	 * Order matters: all tiles are re-enabled and repainted white with black text first, then the
	 * tapped tile is painted blue and disabled. This way the selected tile ignores further taps
	 * until another tile is chosen.
	 */
	public void onClick(View v) {

		changeLayoutState();
		changeTextColor();
		changeLayoutBg();
		v.setBackgroundColor(getResources().getColor(
				getColor("fenvetix_blue_button_nor")));
		v.setEnabled(false);

		if (v.getId() == getId("layout_all")) {
			tvAll.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			tvAllNum.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			tvAllN.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			// A fresh IdentityInfo carries that class's default name and code; the other branches
			// overwrite the existing object, which is the one read from the intent.
			rspDealType = new IdentityInfo();
		} else if (v.getId() == getId("layout_receivable")) {
			tvReceivable.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			tvReceivableNum.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			tvReceivableN.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			// Each tile writes a fixed name and code pair that queryOtherType sends to the server.
			rspDealType.setDealTypeName("收款");
			rspDealType.setDealTypeCode("P01");
		} else if (v.getId() == getId("layout_trans")) {
			tvTrans.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			tvTransNum.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			tvTransN.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			rspDealType.setDealTypeName("个人转账");
			rspDealType.setDealTypeCode("P02");
		} else if (v.getId() == getId("layout_mobile_recharge")) {
			tvMobile.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			tvMobileNum.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			tvMobileN.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			rspDealType.setDealTypeName("手机充值");
			rspDealType.setDealTypeCode("P04");
		} else if (v.getId() == getId("layout_credit_payment")) {
			tvCredit.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			tvCreditNum.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			tvCreditN.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			rspDealType.setDealTypeName("信用卡还款");
			rspDealType.setDealTypeCode("P03");
		} else if (v.getId() == getId("layout_contribution")) {
			tvContribution.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			tvContributionNum.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			tvContributionN.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			rspDealType.setDealTypeName("商户缴费");
			rspDealType.setDealTypeCode("P05");
		}
		// Runs for every tile, including the all tile.
		queryOtherType();
	}

	/**
	 * 改变布局背景颜色
	 */
	protected void changeLayoutBg() {
		// Clears the previous highlight on all six tiles before onClick repaints the tapped one.
		int color = getResources().getColor(getColor("fenvetix_white"));
		layoutAll.setBackgroundColor(color);
		layoutReceivable.setBackgroundColor(color);
		layoutTrans.setBackgroundColor(color);
		layoutMobile.setBackgroundColor(color);
		layoutCredit.setBackgroundColor(color);
		layoutContribution.setBackgroundColor(color);
	}

	/**
	 * 改变布局事件可触摸状态
	 */
	protected void changeLayoutState() {
		// 改变布局状态为可点击状态
		layoutAll.setEnabled(true);
		// Undoes the disable that onClick put on the previously selected tile.
		layoutReceivable.setEnabled(true);
		layoutTrans.setEnabled(true);
		layoutMobile.setEnabled(true);
		layoutCredit.setEnabled(true);
		layoutContribution.setEnabled(true);
	}

	/**
	 * Has the same effect as changeLayoutState.
	 */
	@Deprecated
	protected void changeLayoutStateT() {

		// 改变布局状态为可点击状态
		layoutAll.setEnabled(true);
		layoutReceivable.setEnabled(true);
		layoutTrans.setEnabled(true);
		layoutMobile.setEnabled(true);
		layoutCredit.setEnabled(true);
		layoutContribution.setEnabled(true);

	}

	/**
	 * Disables all six tiles, then re-enables only the tile whose type name equals rspDealType's.
	 */
	@Deprecated
	protected void changeLayoutStateF() {

		// 改变布局状态为不可点击状态
		layoutAll.setEnabled(false);
		layoutReceivable.setEnabled(false);
		layoutTrans.setEnabled(false);
		layoutMobile.setEnabled(false);
		layoutCredit.setEnabled(false);
		layoutContribution.setEnabled(false);

		// A name that matches none of these branches, as with the all type, leaves every tile
		// disabled, layoutAll included.
		if ("收款".equals(rspDealType.getDealTypeName()))
			layoutReceivable.setEnabled(true);
		else if ("个人转账".equals(rspDealType.getDealTypeName()))
			layoutTrans.setEnabled(true);
		else if ("手机充值".equals(rspDealType.getDealTypeName()))
			layoutMobile.setEnabled(true);
		else if ("信用卡还款".equals(rspDealType.getDealTypeName()))
			layoutCredit.setEnabled(true);
		else if ("商户缴费".equals(rspDealType.getDealTypeName()))
			layoutContribution.setEnabled(true);
	}

	/**
	 * Sets all 18 tile text views to black; onClick then turns only the tapped tile's three views
	 * white.
	 */
	protected void changeTextColor() {
		// 交易类型文字颜色
		// 改变全部布局字体颜色为black
		tvAll.setTextColor(getResources().getColor(getColor("fenvetix_black")));
		tvAllNum.setTextColor(getResources()
				.getColor(getColor("fenvetix_black")));
		tvAllN.setTextColor(getResources().getColor(getColor("fenvetix_black")));
		// 改变收款布局字体颜色为black
		tvReceivable.setTextColor(getResources().getColor(
				getColor("fenvetix_black")));
		tvReceivableNum.setTextColor(getResources().getColor(
				getColor("fenvetix_black")));
		tvReceivableN.setTextColor(getResources().getColor(
				getColor("fenvetix_black")));
		// 改变转账布局字体颜色为black
		tvTrans.setTextColor(getResources().getColor(getColor("fenvetix_black")));
		tvTransNum.setTextColor(getResources().getColor(
				getColor("fenvetix_black")));
		tvTransN.setTextColor(getResources().getColor(getColor("fenvetix_black")));
		// 改变话费充值布局字体颜色为black
		tvMobile.setTextColor(getResources().getColor(getColor("fenvetix_black")));
		tvMobileNum.setTextColor(getResources().getColor(
				getColor("fenvetix_black")));
		tvMobileN.setTextColor(getResources()
				.getColor(getColor("fenvetix_black")));
		// 改变信用卡还款布局字体颜色为black
		tvCredit.setTextColor(getResources().getColor(getColor("fenvetix_black")));
		tvCreditNum.setTextColor(getResources().getColor(
				getColor("fenvetix_black")));
		tvCreditN.setTextColor(getResources().getColor(getColor("fenvetix_black")));
		// 改变资金归集布局字体颜色为black
		tvContribution.setTextColor(getResources().getColor(
				getColor("fenvetix_black")));
		tvContributionNum.setTextColor(getResources().getColor(
				getColor("fenvetix_black")));
		tvContributionN.setTextColor(getResources().getColor(
				getColor("fenvetix_black")));
	}

	/**
	 * 选中指定的交易类型，为空时选中全部
	 * 
	 * @param type
	 */
	private void setSelectedType(String type) {

		// A null, all or empty type selects the all tile. The method paints only the matching tile
		// and does not reset the others.
		if (type == null || "全部".equals(type) || "".equals(type)) {
			// 改变全部布局字体颜色为白色
			layoutAll.setBackgroundColor(getResources().getColor(
					getColor("fenvetix_blue_button_nor")));
			tvAll.setTextColor(getResources().getColor(getColor("fenvetix_white")));
			tvAllNum.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			tvAllN.setTextColor(getResources()
					.getColor(getColor("fenvetix_white")));
		} else if ("收款".equals(type)) {
			// 改变收款布局字体颜色为白色
			layoutReceivable.setBackgroundColor(getResources().getColor(
					getColor("fenvetix_blue_button_nor")));
			tvReceivable.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			tvReceivableNum.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			tvReceivableN.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
		} else if ("转账".equals(type)) {
			// 改变转账布局字体颜色为白色
			layoutTrans.setBackgroundColor(getResources().getColor(
					getColor("fenvetix_blue_button_nor")));
			tvTrans.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			tvTransNum.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			tvTransN.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
		} else if ("手机充值".equals(type)) {
			// 改变手机充值布局字体颜色为白色
			layoutMobile.setBackgroundColor(getResources().getColor(
					getColor("fenvetix_blue_button_nor")));
			tvMobile.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			tvMobileNum.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			tvMobileN.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
		} else if ("信用卡还款".equals(type)) {
			// 改变信用卡布局字体颜色为白色
			layoutCredit.setBackgroundColor(getResources().getColor(
					getColor("fenvetix_blue_button_nor")));
			tvCredit.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			tvCreditNum.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			tvCreditN.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
		} else if ("商户缴费".equals(type)) {
			// 改变资金归集布局字体颜色为白色
			layoutContribution.setBackgroundColor(getResources().getColor(
					getColor("fenvetix_blue_button_nor")));
			tvContribution.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			tvContributionNum.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
			tvContributionN.setTextColor(getResources().getColor(
					getColor("fenvetix_white")));
		}

	}

	/**
	 * Renders the list passed to the constructor, which is recordDetailLists, so rows changed by
	 * mHandler appear after notifyDataSetChanged. getItem returns the position rather than the
	 * record, so the click listener reads the record from the list itself.
	 */
	private class RecordDetailListAdapter extends BaseAdapter {

		/** 此适配器的交易记录信息 */
		private List<RecordDetail> recordInfoList;
		
		private Context context;
		
		DateFormatUtil dateUtil = new DateFormatUtil();
		
		/**
		 * Creates a new instance of RecordDetailListAdapter.
		 * 
		 * @param context
		 * @param recordInfoList
		 */
		public RecordDetailListAdapter(Context context, List<RecordDetail> recordInfoList) {
			super();			
			this.recordInfoList = recordInfoList;
			this.context = context;
		}

		/** {@inheritDoc} */
		public int getCount() {
			
			// The row count follows the shared list, so it changes as soon as mHandler appends or
			// clears.
			return recordInfoList.size();
		}

		/** {@inheritDoc} */
		public Object getItem(int position) {
			return position;
		}		

		/** {@inheritDoc} */
		public long getItemId(int position) {
			return position;
		}
		
		/** {@inheritDoc} */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			Holder holder;

			// Inflates a row only when no recycled view is given; the Holder is stored as the
			// view's tag so that recycled rows skip the lookups.
			if (convertView == null) {
				view = LinearLayout.inflate(context, getLayout("fenvetix_recordlist_item") , null);

				holder = new Holder();
				holder.amount = (TextView) view.findViewById(getId("amount"));
				holder.collectionState = (TextView) view
						.findViewById(getId("collection_state"));
				holder.time = (TextView) view.findViewById(getId("time"));

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (Holder) view.getTag();
			}
			RecordDetail record = recordInfoList.get(position);

			String amount = CommonUtils2.formatDisplayAmount(record.getDealAmount());

			String pre = "";
			// 撤销成功时金额保持绿色
			int color = Color.GREEN;
			
			RecordDetail.EPosStatus status = record.getPosStatus();
			String stat =  "";
			// getStatus must not be null here, since equals is called on it; the result is used
			// only for the other-types branch.
			if(record.getStatus().equals("SUCCESS")){
				stat= "成功";
			} else {
				stat = "失败";
			}
			
			// Receipt rows are labeled by their POS status: a successful receipt gets a plus sign,
			// a successful revocation gets a minus sign, and failures get no sign.
			if ("收款".equals(record.getDealTypeName())) {
				if (status == RecordDetail.EPosStatus.RECEIVE_SUCCESS) {
					holder.collectionState.setTextColor(Color.BLACK);
					holder.collectionState.setText("收款成功");
					pre = "+";
					color = Color.RED;
				} else if (status == RecordDetail.EPosStatus.RECEIVE_FAILURE) {
					holder.collectionState.setTextColor(Color.BLACK);
					holder.collectionState.setText("收款失败");
					pre = "";
					color = Color.BLACK;
				} else if (status == RecordDetail.EPosStatus.REVOCATION_SUCCESS) {
					holder.collectionState.setTextColor(Color.RED);
					holder.collectionState.setText("收款成功,撤销成功");
					pre = "-";
				} else if (status == RecordDetail.EPosStatus.REVOCATION_FAILURE) {
					holder.collectionState.setTextColor(Color.BLACK);
					holder.collectionState.setText("收款成功,撤销失败");
					pre = "";
					color = Color.BLACK;
				} else {
					color = Color.BLACK;
				}
			} else if ("收款撤销".equals(record.getDealTypeName())) {
				if("SUCCESS".equals(record.getStatus())){
					holder.collectionState.setTextColor(Color.RED);
					holder.collectionState.setText("收款成功,撤销成功");
					pre = "-";
				} else {
					holder.collectionState.setTextColor(Color.BLACK);
					holder.collectionState.setText("收款成功,撤销失败");
					pre = "";
					color = Color.BLACK;
				}
				
			} else {
				holder.collectionState.setTextColor(Color.BLACK);
				if ("转账".equals(record.getDealTypeName())) {
					holder.collectionState.setText("转账"+stat);
				} else {
					holder.collectionState.setText(record.getDealTypeName()
							+ stat);
				}
				pre = "";
				color = Color.BLACK;
			}
			
			holder.amount.setTextColor(color);
			holder.amount.setText(pre + amount);

			String dealDateTime = record.getDealDateTime();
			// Only the part before the first space of the converted deal date and time is shown.
			holder.time.setText(RecordDetailActivity.date(dealDateTime).split(" ")[0]
					);
			return view;
		}

		/**
		 * Cached child views of one row, kept as the inflated view's tag.
		 */
		private class Holder {
			public TextView amount;

			public TextView collectionState;

			public TextView cardNo;

			public TextView time;
		}
	}
}
