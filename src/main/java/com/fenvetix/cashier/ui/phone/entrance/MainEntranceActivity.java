/*
 * Main entrance screen of the cashier app. It shows the merchant header from AppSession, three
 * bottom tabs and a touch-driven menu list, and it starts the other screens from that list.
 * onResume, a login result or an UPDATE_MERCHANT_NAME message calls dealMerchState, which redraws
 * the header from AppSession.merchantStatus and merchantInfo. Two bottom tabs choose which page of
 * MainMenuListViewAdapter is shown, and the third tab swaps the list for the settings panel. A row
 * touch ends in onListViewClick, which checks the status and forwards to a screen, mostly by
 * reusing this activity's own intent. The update check and key loading run through TaskRegistry
 * and return to the UI thread through mHandler or defaultHandler.
 */
package com.fenvetix.cashier.ui.phone.entrance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.session.AppSession;
import com.fenvetix.cashier.network.api.BusinessApi;
import com.fenvetix.cashier.alarm.TaskRegistry;
import com.fenvetix.cashier.device.KeyLoader;
import com.fenvetix.cashier.device.KeyStore2;
import com.fenvetix.cashier.util.CardNoMask;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.ProtocalMenuActivity;
import com.fenvetix.cashier.ui.common.CorrectMerchantInfoActivity;
import com.fenvetix.cashier.ui.custom.DialogCreator;
import com.fenvetix.cashier.ui.phone.balance.QueryBalanaceInfo;
import com.fenvetix.cashier.ui.phone.balance.QueryBalanceActivity;
import com.fenvetix.cashier.ui.phone.collection.CollectionTransInfo;
import com.fenvetix.cashier.ui.phone.common.DeviceManagementActivity;
import com.fenvetix.cashier.ui.phone.common.FenvetixAmoutInputActivity;
import com.fenvetix.cashier.ui.phone.common.ProtocalActivity;
import com.fenvetix.cashier.ui.phone.common.UpdateActivity;
import com.fenvetix.cashier.ui.phone.creditcardpayment.CreditCardPaymentInfo;
import com.fenvetix.cashier.ui.phone.creditcardpayment.CreditCardPaymentMainActivity;
import com.fenvetix.cashier.ui.phone.mobilecharge.FenvetixRechargeOrderInputActivity;
import com.fenvetix.cashier.ui.phone.mobilecharge.MobileRechargeInfo;
import com.fenvetix.cashier.ui.phone.myaccount.AccountAboutFenvetixActivity;
import com.fenvetix.cashier.ui.phone.myaccount.AccountInfoActivity;
import com.fenvetix.cashier.ui.phone.myaccount.FollowFenvetixWeiboActivity;
import com.fenvetix.cashier.ui.phone.recordsquery.RecordsQuerySelectionActivity;
import com.fenvetix.cashier.ui.phone.remittance.RemittanceOrderInputActivity;
import com.fenvetix.cashier.ui.phone.revocation.RevocationConfirmActivity;
import com.fenvetix.cashier.ui.phone.revocation.RevocationInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainEntranceActivity extends BaseActivity {

	/**
	 * onActivityResult compares against this code: RESULT_OK redraws the header, and any other
	 * result closes this screen.
	 */
	private static final int REQUEST_CODE_LOGIN = 1;
	/**
	 * These are the values of AppSession.merchantStatus. dealMerchState can use them as case
	 * labels only because each is final and set to a constant, so removing final would stop it
	 * compiling.
	 */
	private final int NOT_OPEN = 0;// 未开通
	private final int OPEN = 1;// 已开通
	private final int FREEZE = 2;// 冻结
	private final int VERIFYING = 3;// 审核中
	private final int REVERIFIED = 4;// 复审通过

	private TextView accountInfo;
	private ImageView merchantState;

	private LinearLayout settingList;

	/**
	 * handleMessage compares msg.what to this. It shares the value 0 with
	 * MESSAGE_WHAT_SHOW_LOADING_DIALOG, but those messages go to mHandler, which is a separate
	 * handler.
	 */
	private int UPDATE_MERCHANT_NAME = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout("fenvetix_activity_main_entrance"));
		// setContentView must come first, because initUI and initNewUI look up their views in the
		// inflated layout.
		initUI();
		// This screen removes its own class from fenvetixPayment at creation.
		fenvetixPayment.remove(MainEntranceActivity.class);
	}

	@Override
	protected void initUI() {
		accountInfo = (TextView) findViewById(getId("merchant_name"));
		merchantState = (ImageView) findViewById(getId("merchant_state"));
		initNewUI();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for REQUEST_CODE_LOGIN are handled here; results with other request codes
		// go only to the superclass.
		if (requestCode == REQUEST_CODE_LOGIN) {
			if (resultCode == RESULT_OK) {
				dealMerchState();
			} else {
				finish();
			}
		}
	}

	private void dealMerchState() {
		// A status outside 0 to 4 matches no case, so the header keeps its previous text.
		switch (AppSession.merchantStatus) {
		// Only this case hides the merchant_account row; every other case calls
		// showMerchantCardNo, which makes the row visible again.
		case NOT_OPEN:
			merchantState.setImageDrawable(null);
			accountInfo.setText("请点击开通商户");
			findViewById(getId("merchant_account")).setVisibility(View.GONE);
			break;
		case OPEN: {
			accountInfo.setText(AppSession.merchantInfo.getMerchantName() + " "
					+ CardNoMask.maskMerchantNo(AppSession.merchantInfo.getMerchantNo()));
			showMerchantCardNo();
			break;
		}
		case FREEZE: {
			accountInfo.setText(AppSession.merchantInfo.getMerchantName() + " "
					+ CardNoMask.maskMerchantNo(AppSession.merchantInfo.getMerchantNo()));
			showMerchantCardNo();
			break;
		}
		case VERIFYING: {
			accountInfo.setText(AppSession.merchantInfo.getMerchantName() + " "
					+ CommonUtils2.formatMerchantNo(AppSession.merchantInfo.getMerchantNo()));
			accountInfo.setText(AppSession.merchantInfo.getMerchantName() + " "
					+ CardNoMask.maskMerchantNo(AppSession.merchantInfo.getMerchantNo()));
			showMerchantCardNo();
			break;
		}
		case REVERIFIED:
			accountInfo.setText(AppSession.merchantInfo.getMerchantName() + " "
					+ CardNoMask.maskMerchantNo(AppSession.merchantInfo.getMerchantNo()));
			showMerchantCardNo();
		}
	}

	private void showMerchantCardNo() {
		TextView textView = (TextView) findViewById(getId("merchant_account"));
		findViewById(getId("merchant_account")).setVisibility(View.VISIBLE);
		// Account type "1" shows the number through formatAccountNo; any other type, including
		// null, shows it through maskCardNo.
		if ("1".equals(AppSession.merchantInfo.getAccountType())) {
			textView.setText("收款账户   "
					+ CommonUtils2.formatAccountNo(AppSession.merchantInfo.getAccountNo()));
		} else {
			textView.setText("收款账户   "
					+ CardNoMask.maskCardNo(AppSession.merchantInfo.getAccountNo()));
		}
	}

	// 判断是否能进行交易
	private void noAccessToDoTrans() {
		// Callers reach this only with status 2 or 0. Status 2 gets a message and status 0 gets
		// the prompt to open the service; any other status does nothing.
		if (AppSession.merchantStatus == 2) {
			showMessage("您的账户被冻结,不能进行交易");
		}
		if (AppSession.merchantStatus == 0) {
			showNotOpenDialog();
		}
	}

	// 对话框,点击立即开通,弹到补充商户资料页面
	private void showNotOpenDialog() {
		DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		// The confirming listener reuses getIntent(), so whatever extras this screen already holds
		// are passed on to CorrectMerchantInfoActivity.
		DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = getIntent();
				intent.setClass(MainEntranceActivity.this,
						CorrectMerchantInfoActivity.class);
				startActivity(intent);
			}
		};
		DialogCreator.createFullContentDialog(context, "取消", "立即开通",
				"您尚未开通拉卡拉收款宝服务", no, yes).show();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// After an UPDATE_MERCHANT_NAME refresh, the message still goes to the superclass, which
		// decides the return value.
		if (msg.what == UPDATE_MERCHANT_NAME) {
			dealMerchState();
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onBackPressed() {
		// The session is cleared after finish(), so nothing left on this screen still shows the
		// merchant data.
		finish();
		AppSession.clearSession();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The header is redrawn each time the screen comes to the front, so status changes made on
		// other screens show up here.
		dealMerchState();

	}

	private void switchToTransferAdapter() {
		// The list and the settings panel replace each other. The logo and merchant_info use
		// INVISIBLE rather than GONE, so the header keeps its height when they swap.
		settingList.setVisibility(View.GONE);
		menuListView.setVisibility(View.VISIBLE);
		findViewById(getId("fenvetix_logo")).setVisibility(View.VISIBLE);
		findViewById(getId("merchant_info")).setVisibility(View.INVISIBLE);
	}

	private void switchToSettingAdapter() {
		settingList.setVisibility(View.VISIBLE);
		menuListView.setVisibility(View.GONE);
		findViewById(getId("merchant_info")).setVisibility(View.VISIBLE);
		findViewById(getId("fenvetix_logo")).setVisibility(View.INVISIBLE);
	}

	private ListView menuListView;
	MainMenuListViewAdapter mainMenuListViewAdapter;

	private void initNewUI() {
		// Listeners are attached before menuListView and settingList are assigned. This works
		// because the listeners read those fields only when a tab is tapped, which is after
		// initNewUI returns.
		findViewById(getId("merchant_info")).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showUsrInfo();
					}
				});
		setBottomMenuClickListener();
		initSettingItemClickListener();
		menuListView = (ListView) findViewById(getId("shoudan_main_new_listview"));
		mainMenuListViewAdapter = new MainMenuListViewAdapter(this);
		menuListView.setAdapter(mainMenuListViewAdapter);
		settingList = (LinearLayout) findViewById(getId("settings"));
		// The starting highlight marks mobile_shoukuan, which matches the adapter's starting index
		// of 0.
		findViewById(getId("mobile_shoukuan")).setBackgroundColor(
				getResources().getColor(getColor("fenvetix_gray_main1")));
		findViewById(getId("mobile_bank")).setBackgroundColor(
				getResources().getColor(getColor("fenvetix_transparence")));
		findViewById(getId("set_manage")).setBackgroundColor(
				getResources().getColor(getColor("fenvetix_transparence")));
	}

	private void setBottomMenuClickListener() {
		// Each tab highlights itself, swaps its own icon and clears the other two backgrounds. The
		// settings tab leaves the adapter index as it was, so the list page is unchanged when a
		// list tab is chosen later.
		findViewById(getId("set_manage")).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switchToSettingAdapter();
						((ImageView) v)
								.setImageDrawable(getResources()
										.getDrawable(
												getDrawable("fenvetix_set_manage_nor")));
						v.setBackgroundColor(getResources().getColor(
								getColor("fenvetix_gray_main1")));
						findViewById(getId("mobile_shoukuan"))
								.setBackgroundColor(
										getResources()
												.getColor(
														android.R.color.transparent));
						findViewById(getId("mobile_bank"))
								.setBackgroundColor(
										getResources()
												.getColor(
														android.R.color.transparent));
					}
				});
		findViewById(getId("mobile_bank")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switchToTransferAdapter();
						// Page 1 holds the bank services. notifyDataSetChanged redraws the list
						// and may first rebuild it if ifReloadType2 is set.
						mainMenuListViewAdapter.setIndex(1);
						mainMenuListViewAdapter.notifyDataSetChanged();

						((ImageView) v)
								.setImageDrawable(getResources().getDrawable(
										getDrawable("fenvetix_mobbank_nor")));
						v.setBackgroundColor(getResources().getColor(
								getColor("fenvetix_gray_main1")));
						findViewById(getId("mobile_shoukuan"))
								.setBackgroundColor(
										getResources()
												.getColor(
														android.R.color.transparent));
						findViewById(getId("set_manage"))
								.setBackgroundColor(
										getResources()
												.getColor(
														android.R.color.transparent));
					}
				});
		findViewById(getId("mobile_shoukuan")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switchToTransferAdapter();
						// Page 0 holds the collection, revocation and record items.
						mainMenuListViewAdapter.setIndex(0);
						mainMenuListViewAdapter.notifyDataSetChanged();

						((ImageView) v)
								.setImageDrawable(getResources().getDrawable(
										getDrawable("fenvetix_mobcoll_nor")));
						v.setBackgroundColor(getResources().getColor(
								getColor("fenvetix_gray_main1")));
						findViewById(getId("mobile_bank"))
								.setBackgroundColor(
										getResources()
												.getColor(
														android.R.color.transparent));
						findViewById(getId("set_manage"))
								.setBackgroundColor(
										getResources()
												.getColor(
														android.R.color.transparent));
					}
				});
	}


	private void onListViewClick(String tradeType) {
		// tradeType is the row tag set in getView, so it must match the exact strings in
		// initAdapterData. An unmatched string does nothing.
		if (mainMenuListViewAdapter.getIndex() == 0) {
			if (tradeType.equals("收款")) {
				// Collection and revocation are blocked for frozen (2) and not-opened (0)
				// merchants. Record query on this page, and every item on page 1, are allowed in
				// any status.
				if (AppSession.merchantStatus == 2|| AppSession.merchantStatus == 0) {
					noAccessToDoTrans();
					return;
				}
				forwardActivity(FenvetixAmoutInputActivity.class,
						new CollectionTransInfo());
			} else if (tradeType.equals("撤销交易")) {
				if (AppSession.merchantStatus == 2|| AppSession.merchantStatus == 0) {
					noAccessToDoTrans();
					return;
				}
				forwardActivity(RevocationConfirmActivity.class,
						new RevocationInfo());
			} else if (tradeType.equals("交易查询")) {
				// The Class overload also adds Modify_accountInfo=true to the shared intent.
				startActivity(RecordsQuerySelectionActivity.class);
			}
		} else {
			if (tradeType.equals("信用卡还款")) {
				forwardActivity(CreditCardPaymentMainActivity.class,
						new CreditCardPaymentInfo());
			} else if (tradeType.equals("转账汇款")) {
				// The transfer screen receives a CreditCardPaymentInfo as its trans_info.
				forwardActivity(RemittanceOrderInputActivity.class,
						new CreditCardPaymentInfo());
			} else if (tradeType.equals("手机充值")) {
				forwardActivity(FenvetixRechargeOrderInputActivity.class,
						new MobileRechargeInfo());
			} else if (tradeType.equals("余额查询")) {
				forwardActivity(QueryBalanceActivity.class,
						new QueryBalanaceInfo());
			} else if (tradeType.contains("特约商户缴费")) {
				// false skips the not-opened prompt inside queryWallet.
				queryWallet(false);
			} else if (tradeType.equals("社区商城")) {
			}
		}
	}

	/**
	 * This handler is created with the activity, so it handles messages on the activity's thread.
	 * The update task posts to it from the background so that dialogs and activity starts happen
	 * on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_WHAT_SHOW_LOADING_DIALOG:
				showProgressDialog(null);
				break;
			case MESSAGE_WHAT_SHOW_CANCEL_DIALOG:
				hideProgressDialog();
				break;
			case MESSAGE_WHAT_SHOW_UPDATE_DIALOG:
				hideProgressDialog();
				startActivity((Intent) msg.obj);
				break;
			case MESSAGE_WHAT_ALREADY_NEW_VERSION:
				hideProgressDialog();
				CommonUtils2.showToast("已经是最新版本");
				break;
			default:

				break;
			}
		}
	};

	private void startActivity(Class clz) {
		// Reusing getIntent() changes this activity's own intent: the component is overwritten,
		// and extras added here stay on it for every later navigation that reuses it.
		Intent intent = getIntent();
		intent.setClass(this, clz);
		intent.putExtra("Modify_accountInfo", true);
		startActivity(intent);
	}

	protected void forwardActivity(Class cls,
			PaymentForCallTransInfo paymentInfo) {
		// trans_info is put on the same reused intent, so the last trans_info given replaces
		// earlier ones.
		Intent intent = getIntent();
		intent.setClass(this, cls);
		intent.putExtra("trans_info", paymentInfo);
		startActivity(intent);
	}

	/**
	 * These are msg.what codes handled only by mHandler: 0 shows the progress dialog, 1 hides it,
	 * 2 hides it and starts msg.obj as an Intent, and 3 hides it and shows a toast.
	 */
	private static final int MESSAGE_WHAT_SHOW_LOADING_DIALOG = 0;
	private static final int MESSAGE_WHAT_SHOW_CANCEL_DIALOG = 1;
	private static final int MESSAGE_WHAT_SHOW_UPDATE_DIALOG = 2;
	private static final int MESSAGE_WHAT_ALREADY_NEW_VERSION = 3;

	// 特约商户缴费
	private void queryWallet(boolean showNeedOpen) {
		// The not-opened prompt is shown only when the caller asks for it with showNeedOpen.
		if (showNeedOpen && AppSession.merchantStatus == NOT_OPEN) {
			showNotOpenDialog();
			return;
		}
		// 本地无pik
		if (!KeyStore2.containsPik(AppSession.userSession.userId)) {
			// Keys are loaded only when none is stored locally for the current user. The load runs
			// synchronously inside a background task.
			TaskRegistry.startTask("query wallet", new Runnable() {
				@Override
				public void run() {
					try {
						showProgressDialog(null);
						// loadKeysSyncFor is given this builder, and its contents are shown as a
						// toast when the load returns false.
						final StringBuilder errText = new StringBuilder();
						if (KeyLoader.getInstance().loadKeysSyncFor(
								AppSession.userSession.userId, errText)) {
							defaultHandler.post(new Runnable() {
								@Override
								public void run() {
								}
							});
						} else {
							defaultHandler.post(new Runnable() {
								@Override
								public void run() {
									CommonUtils2.showToast(errText.toString());
								}
							});
						}
					} catch (Exception e) {
						defaultHandler.post(new Runnable() {
							@Override
							public void run() {
								CommonUtils2.showToast("当前网络不可用");
							}
						});
					} finally {
						// The progress dialog is hidden whether the load succeeds, fails or
						// throws.
						hideProgressDialog();
					}
				}
			});
		}
	}

	private void logout() {
	}

	// 根据不同type请求不同adapter
	class MainMenuListViewAdapter extends BaseAdapter {
		Context context;
		/**
		 * Holds one array per page, and index chooses which page the list shows. Only 0 and 1 are
		 * valid, because getCount and getView index into this array directly.
		 */
		MainMenuItem items[][] = new MainMenuItem[2][];
		int index;

		public MainMenuListViewAdapter(Context context) {
			index = 0;
			this.context = context;
			initAdapterData();
		}

		private void initAdapterData() {
			// On page 0 these titles act as the detail line: types[1] is this same array.
			String titles[] = { "一个工作日后到账", "当日的收款交易可撤销", "交易记录，一目了然", };
			String types[][] = {
                    {"收款", "撤销交易", "交易查询"},
                    titles
            };
			// 第一页
			Drawable MainMenuIcons[] = new Drawable[titles.length];
			// The icon array is sized from titles, so indexes 0 to 2 must stay in step with the
			// three type strings; adding a type without an icon would go past the array.
			MainMenuIcons[0] = context.getResources().getDrawable(
					getDrawable("fenvetix_selector_main_shoukuan"));
			MainMenuIcons[1] = context.getResources().getDrawable(
					getDrawable("fenvetix_selector_main_revoke"));
			MainMenuIcons[2] = context.getResources().getDrawable(
					getDrawable("fenvetix_selector_main_trade_query"));
			// Each page is rebuilt with new items, so calling this again, from
			// notifyDataSetChanged, replaces both pages completely.
			items[0] = new MainMenuItem[MainMenuIcons.length];
			for (int i = 0; i < MainMenuIcons.length; i++) {
				items[0][i] = new MainMenuItem(types[0][i], types[1][i],
						MainMenuIcons[i]);
			}

			// 第二页
			String titles1[] = {
					"24小时跨行异地信用卡还款",
					"跨行转账汇款手续费低到账快",
					"支持全国移动联通电信话费充值，便捷，优惠，安全",
					"自助查询所有银联借记卡余额", };
			String types1[][] = { { "信用卡还款", "转账汇款", "手机充值", "余额查询" },
					titles1 };
			Drawable MainMenuIcons1[] = new Drawable[] {
					context.getResources().getDrawable(
							getDrawable("fenvetix_selector_main_credit")),
					context.getResources().getDrawable(
							getDrawable("fenvetix_selector_main_trans")),
					context.getResources().getDrawable(
							getDrawable("fenvetix_selector_main_mobile")),
					context.getResources().getDrawable(
							getDrawable("fenvetix_selector_main_balance_query")) };
			items[1] = new MainMenuItem[MainMenuIcons1.length];
			for (int i = 0; i < MainMenuIcons1.length; i++) {
				items[1][i] = new MainMenuItem(types1[0][i], types1[1][i],
						MainMenuIcons1[i]);
			}
		}

		@Override
		public int getCount() {
			// The count is 3 on page 0 and 4 on page 1.
			return items[index].length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused without inflating again; every field, the tag and the
			// listener are set again below, so no stale data from another row remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						getLayout("lakaka_listview_item_main_menu"), null);
			}
			MainMenuItem item = items[index][position];
			((TextView) convertView
					.findViewById(getId("shoudan_main_menu_listview_item_trade_type")))
					.setText(item.getTradeType());
			((TextView) convertView
					.findViewById(getId("shoudan_main_menu_listview_item_trade_type_detail")))
					.setText(item.getTradeDetail());
			((ImageButton) convertView
					.findViewById(getId("shoudan_main_menu_listview_item_icon")))
					.setBackgroundDrawable(item.getIcon());
			// The touch listener reads this tag to decide which screen to open.
			convertView.setTag(item.getTradeType());
			convertView.setOnTouchListener(myListViewOnTouchListener);
			return convertView;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public void notifyDataSetChanged() {
			// ifReloadType2 is a public static flag read only here. When set, it is cleared and
			// both pages are rebuilt once before the redraw.
			if (ifReloadType2) {
				ifReloadType2 = false;
				initAdapterData();
			}
			super.notifyDataSetChanged();
		}

	}

	// 主菜单数据模型
	class MainMenuItem {
		/**
		 * A plain holder for the three values each row displays.
		 */
		String tradeType; // 交易类型
		String tradeDetail; // 交易类型描述
		Drawable icon; // 图标

		public MainMenuItem(String tradeType, String tradeDetail,
				Drawable drawable) {
			super();
			this.tradeType = tradeType;
			this.tradeDetail = tradeDetail;
			this.icon = drawable;
		}

		public String getTradeType() {
			return tradeType;
		}

		public void setTradeType(String tradeType) {
			this.tradeType = tradeType;
		}

		public String getTradeDetail() {
			return tradeDetail;
		}

		public void setTradeDetail(String tradeDetail) {
			this.tradeDetail = tradeDetail;
		}

		public Drawable getIcon() {
			return icon;
		}

		public void setIcon(Drawable icon) {
			this.icon = icon;
		}
	}

	View.OnTouchListener myListViewOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageButton imageButton = (ImageButton) v
					.findViewById(getId("shoudan_main_menu_listview_item_icon"));
			TextView textView = (TextView) v
					.findViewById(getId("shoudan_main_menu_listview_item_trade_type"));
			TextView textView2 = (TextView) v
					.findViewById(getId("shoudan_main_menu_listview_item_trade_type_detail"));
			// DOWN paints the row blue and presses the icon. UP or CANCEL resets both. Only UP
			// opens a screen, whichever point the finger is lifted at.
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				textView.setTextColor(Color.BLACK);
				textView2.setTextColor(Color.BLACK);
				String type = (String) v.getTag();
				onListViewClick(type);
				imageButton.setPressed(false);
				break;
			case MotionEvent.ACTION_CANCEL:
				textView.setTextColor(Color.BLACK);
				textView2.setTextColor(Color.BLACK);
				imageButton.setPressed(false);
				break;
			case MotionEvent.ACTION_DOWN:
				imageButton.setPressed(true);
				textView.setTextColor(getResources().getColor(
						getColor("fenvetix_blue_main_color")));
				textView2.setTextColor(getResources().getColor(
						getColor("fenvetix_blue_main_color")));
				break;
			}
			// Returning true consumes every touch, including moves, so this listener is the only
			// thing that acts on a row.
			return true;
		}
	};

	// 商户信息
	private void showUsrInfo() {
		// A not-opened merchant goes to the merchant details form through the Class overload,
		// which adds Modify_accountInfo. Other statuses open AccountInfoActivity with the reused
		// intent, without adding that flag.
		if (AppSession.merchantStatus == NOT_OPEN) {// 商户未开通跳转到补充商户资料界面
			startActivity(CorrectMerchantInfoActivity.class);
		} else {// 进到账户信息界面
			Intent intent = getIntent();
			intent.setClass(this, AccountInfoActivity.class);
			startActivity(intent);
		}
	}

	// 设置管理
	private void initSettingItemClickListener() {

		findViewById(getId("device_management")).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Like the other settings entries that use the Class overload, this reuses
						// getIntent() and adds Modify_accountInfo.
						startActivity(DeviceManagementActivity.class);
					}
				});
		findViewById(getId("id_help")).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("protocalKey", ProtocalActivity.EProtocalType.NIGHT_HELP);
						intent = new Intent(
								MainEntranceActivity.this,
								ProtocalMenuActivity.class);
						startActivity(intent);
					}
				});
		findViewById(getId("id_weibo")).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(FollowFenvetixWeiboActivity.class);
					}
				});
		findViewById(getId("id_update")).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The update check runs in the background and reports back only through
						// mHandler.
						checkAppUpdate();
					}
				});
		findViewById(getId("id_about_us")).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(AccountAboutFenvetixActivity.class);
					}
				});
	}


	// 显示协议页面
	protected void showProtocalActivity(ProtocalActivity.EProtocalType protocalType) {
		// A fresh Intent is used, so only protocalKey is passed and none of this screen's extras.
		Intent intent = new Intent();
		intent.setClass(this, ProtocalActivity.class);
		intent.putExtra("protocalKey", protocalType);
		startActivity(intent);
	}

	/**
	 * 检测更新
	 */
	private void checkAppUpdate() {
		// 启动客户端更新
		TaskRegistry.startTask("checkAppUpdate", new Runnable() {
			@Override
			public void run() {
				try {
					// Shows the loading dialog before the request; every path below sends a
					// message that hides it again.
					mHandler.sendEmptyMessage(MESSAGE_WHAT_SHOW_LOADING_DIALOG);
					ApiResult apiResult = BusinessApi.getInstance()
							.getParameter("skbhysdk_05", "");
					// A null code or a payload that is not a JSONArray throws inside the try
					// block, and the catch then hides the dialog. Any code other than "0000" also
					// just hides it.
					if (apiResult.code.equals("0000")) {
						JSONArray list = (JSONArray) apiResult.payload;
						if (list.length() == 0) {
							mHandler.sendEmptyMessage(MESSAGE_WHAT_ALREADY_NEW_VERSION);
						} else {
							// Each element starts its own update screen; for example, a list of
							// two objects sends two update messages.
							for (int i = 0; i < list.length(); i++) {
								JSONObject update = list.getJSONObject(i);
								startUpdate(update);
							}
						}
					} else {
						mHandler.sendEmptyMessage(MESSAGE_WHAT_SHOW_CANCEL_DIALOG);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(MESSAGE_WHAT_SHOW_CANCEL_DIALOG);
					CommonUtils2.printException(e);
				}
			}
		});
	}

	protected void startUpdate(JSONObject update) {
		Intent intent = new Intent(this, UpdateActivity.class);
		intent.putExtra("descTitle", update.optString("descTitle", ""));
		intent.putExtra("clientDesc", update.optString("clientDesc", ""));
		intent.putExtra("clientUrl", update.optString("clientUrl", ""));
		// mustup is true only when the field is exactly "1"; a missing field defaults to "0",
		// which gives false.
		intent.putExtra("mustup", update.optString("mustup", "0").equals("1"));
		Message msg = new Message();
		msg.what = MESSAGE_WHAT_SHOW_UPDATE_DIALOG;
		msg.obj = intent;
		// The intent is not started here; mHandler hides the progress dialog and starts it on the
		// UI thread.
		this.mHandler.sendMessage(msg);
	}

	/**
	 * 标识是否需要重新加载菜单数据
	 */
	public static boolean ifReloadType2 = false;
}
