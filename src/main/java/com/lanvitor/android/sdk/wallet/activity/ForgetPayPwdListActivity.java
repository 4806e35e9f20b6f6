/*
 * Lists the user's bank cards so a forgotten payment password can be recovered, either by
 * rebinding a listed card or by adding a new one. Each onResume fetches the card list and the
 * authentication status as two separate requests. The list callback refills the shared
 * bankCardList behind the adapter and picks the header text and footer visibility from the card
 * count. Tapping a card stores a click marker and opens ForgetPayPwdDetailActivity in rebind mode.
 * Tapping the add-card footer stores a different marker and opens the add-card or the
 * authentication screen, chosen by the last isAuth value received.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.adapter.BankCardAdapter;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.MobilePayResClient;
import com.lanvitor.android.sdk.wallet.api.model.BankCard;
import com.lanvitor.android.sdk.wallet.api.model.ListResult;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.network.ServiceAccessor;
import com.lanvitor.android.sdk.wallet.network.response_data.AuditInfo;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;
import com.lanvitor.android.sdk.wallet.utils.NetworkToastUtil;
import com.lanvitor.android.sdk.wallet.utils.SharedPreferencesUtils;
import com.lanvitor.widgets.niuxlistview.NiuXListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

public class ForgetPayPwdListActivity extends BaseActivity implements View.OnClickListener,
	NiuXListView.INiuXListViewListener{

	private final String TAG = "ForgetPayPwdList";
	private NiuXListView xListView;
	private BankCardAdapter adapter;
	private View headView;
	private View footView;
	private TextView tv_headview;
	/**
	 * The adapter holds this same instance, so the list is cleared and refilled in place and never
	 * replaced; notifyDataSetChanged then shows the new contents.
	 */
	private final List<BankCard> bankCardList = new ArrayList<>();
	/**
	 * Stays false until an audit response arrives, and keeps its last value when a request fails
	 * or returns no data.
	 */
	boolean isAuth = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.walletsdk_activity_forget_pwd_list);
		PaymentInfo.getInstance().putIntoFlow(this);
		initView();
	}

	private void initView() {
		xListView = (NiuXListView) findViewById(R.id.xlv_back_card_list);

		headView = LayoutInflater.from(this).inflate(R.layout.walletsdk_headview_forget_paypwd_list, null);
		tv_headview = (TextView) headView.findViewById(R.id.tv_headview);
		xListView.addHeaderView(headView);

		footView = LayoutInflater.from(this).inflate(R.layout.walletsdk_footview_forget_paypwd_list, null);
		footView.findViewById(R.id.rl_add_card).setOnClickListener(this);
		xListView.addFooterView(footView);
		// INVISIBLE rather than GONE, so the footer keeps its space but cannot be seen until the
		// first list response decides whether adding a card is offered.
		footView.setVisibility(View.INVISIBLE);

		adapter = new BankCardAdapter(this, bankCardList);
		xListView.setAdapter(adapter);

		xListView.setNiuXListViewListener(this);
		// Only pull-down refresh is enabled, and it goes to onRefresh; pull-up loading is off, so
		// onLoadMore is never needed.
		xListView.setPullLoadEnable(false);
		xListView.setShowRefreshTime(false);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include header views, so they are subtracted. With one header,
				// position 1 maps to card 0, while the header (-1) and the footer (pos == size)
				// are ignored.
				int pos = position - xListView.getHeaderViewsCount();
				if (pos < 0 || pos >= bankCardList.size())
					return;
				BankCard bankCard = bankCardList.get(pos);
				onCardItemClick(bankCard);
			}
		});

		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	private void requestHasAuth() {
		ServiceAccessor.getWalletSpayService().getAuditInfo()
			.enqueue(new Callback<StdResponse<AuditInfo>>() {
				@Override
				public void onResponse(Call<StdResponse<AuditInfo>> call, Response<StdResponse<AuditInfo>> response) {
					// A missing body or missing data leaves isAuth unchanged.
					if (response.body() == null || response.body().getData() == null)
						return;
					isAuth = response.body().getData().isAuthenticated();
				}
				@Override
				public void onFailure(Call<StdResponse<AuditInfo>> call, Throwable t) {
					// do nothing
				}
			});
	}

	private void onCardItemClick(BankCard bankCard) {
		// Stores FORGET_PWD_CLICK_CARD under KEY_FORGET_PWD, which separates this card path from
		// the add-card path in gotoActivity.
		SharedPreferencesUtils.setCacheParam(ForgetPayPwdListActivity.this, "KEY_FORGET_PWD", "FORGET_PWD_CLICK_CARD");
		Intent intent = new Intent(this, ForgetPayPwdDetailActivity.class);
		intent.putExtra("verify_type", "rebind");//重新绑定
		intent.putExtra("BANK_CARD", bankCard);
		startActivity(intent);
	}

	private void requestBankCardList() {
		// Both callbacks stop the refresh indicator, so a pull-to-refresh ends whether the request
		// succeeds or fails.
		MobilePayResClient.getInstance().getMyBankCards(this, "W", new AbstractRestClient.ResponseCallBack() {
			@Override
			public void onFailure(com.lanvitor.android.sdk.wallet.api.Response response, Throwable e) {
				Log.e(TAG, "requestBankcardlist fail");
				xListView.stopRefresh();
				NetworkToastUtil.showResponseMessage(response, e, R.string.load_failed);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(com.lanvitor.android.sdk.wallet.api.Response response) {
				Log.e(TAG, "requestBankcardlist success");
				xListView.stopRefresh();

				ListResult listResult = (ListResult) response.getModel();
				Log.e(TAG, "listResult is " + listResult.toString());
				// The list is cleared before it is filled, so a refresh replaces the cards instead
				// of appending to them. A null list leaves it empty.
				bankCardList.clear();
				if (listResult.getList() != null) {
					bankCardList.addAll(listResult.getList());
				}
				// There are three cases by card count. With 0 cards the footer is shown and the
				// header keeps its layout text. With 1 card one prompt is set and the footer is
				// shown. With 2 or more cards another prompt is set and the footer is hidden and
				// removed.
				if (listResult.getList() == null || listResult.getList().size() < 1) {
					footView.setVisibility(View.VISIBLE);
				} else if (listResult.getList().size() < 2) {
					tv_headview.setText("请通过重新绑定银行卡或添加银行卡以找回支付密码");
					footView.setVisibility(View.VISIBLE);
				} else {
					// Adds headView again when the list reports no header view.
					if (xListView.getXHeaderView() == null) {
						xListView.addHeaderView(headView);
					}
					tv_headview.setText("请通过重新绑定银行卡以找回支付密码");
					footView.setVisibility(View.GONE);
					xListView.removeFooterView(footView);
				}
				// Called after the data and the header and footer changes, so the list redraws
				// once with everything in place.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both requests run on every resume, so cards added or rebound on later screens show up on
		// return. They finish independently and in any order.
		requestBankCardList();
		requestHasAuth();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ignores a repeated tap on the same view, so a double tap cannot open two screens.
		if ( CommonUtils.isFastDoubleClick(v)){
			return;
		}
		if(id == R.id.tv_cancel)
			CommonUtils.finishActivityWithAnim(this, R.anim.slide_right_out);
		else if (id == R.id.rl_add_card) {	//添加新的卡
			// Uses the latest isAuth value. If the audit response has not arrived yet, it is still
			// false and the authentication screen opens.
			if (isAuth) {
				gotoActivity(AddBankCardActivity.class);
			} else {
				gotoActivity(BindBankcardAuthActivity.class);
			}
		}
	}

	private void gotoActivity(Class activity) {
		// Both add-card targets store the same FORGET_PWD_ADD_CARD marker.
		SharedPreferencesUtils.setCacheParam(ForgetPayPwdListActivity.this, "KEY_FORGET_PWD", "FORGET_PWD_ADD_CARD");
		Intent topActivity = new Intent(ForgetPayPwdListActivity.this, activity);
		startActivity(topActivity);
	}

	@Override
	public void onRefresh() {
		requestBankCardList();
	}

	@Override
	public void onLoadMore() {
	}
}
