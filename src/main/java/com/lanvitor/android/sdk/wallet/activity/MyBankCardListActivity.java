/*
 * Lists the user's bank cards. For enterprise users it also shows a business-account card in a
 * list header, kept apart from the ordinary cards. Each onResume calls onRefresh. Its success
 * splits the result into business and general cards: the first business card, or null, goes to
 * initBusinessAccount, and the general cards refill the shared bankCardList behind the adapter.
 * Tapping either kind of card opens MyBankCardDetailActivity. The add-card footer needs
 * pay-password verification before AddBankCardActivity opens.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.adapter.BankCardAdapter;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.MobilePayResClient;
import com.lanvitor.android.sdk.wallet.api.Response;
import com.lanvitor.android.sdk.wallet.api.model.BankCard;
import com.lanvitor.android.sdk.wallet.api.model.ListResult;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;
import com.lanvitor.android.sdk.wallet.utils.NetworkToastUtil;
import com.lanvitor.android.sdk.wallet.utils.PasswordHelper;
import com.lanvitor.android.sdk.wallet.utils.PayUtils;
import com.lanvitor.android.sdk.wallet.widgets.BusinessAccountCard;
import com.lanvitor.widgets.niuxlistview.NiuXListView;

import java.util.ArrayList;
import java.util.List;

public class MyBankCardListActivity extends BaseActivity implements View.OnClickListener,
	NiuXListView.INiuXListViewListener{

	/**
	 * Intent extra key. A missing extra means a non-enterprise user.
	 */
	public static final String KEY_IS_ENTERPRISE_USER = "IS_ENTERPRISE_USER";
	private boolean isEnterpriseUser;
	private NiuXListView listView;
	private BankCardAdapter adapter;
	private View mHeaderView;
	private final List<BankCard> bankCardList = new ArrayList<>();
	View root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.walletsdk_activity_my_bank_card_list);
		isEnterpriseUser = getIntent().getBooleanExtra(KEY_IS_ENTERPRISE_USER, false);
		initView();
	}

	/**
	 * The header is inflated only for enterprise users. Otherwise mHeaderView stays null, and
	 * initBusinessAccount checks for that.
	 */
	private void addHeader() {
		if (!isEnterpriseUser) {
			return;
		}
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.walletsdk_view_business_account_card_header, null);
		listView.addHeaderView(mHeaderView);
	}
	private void initBusinessAccount(@Nullable final BankCard bankCard) {
		if (!isEnterpriseUser || null == mHeaderView) { return;}
		final View addLayout = mHeaderView.findViewById(R.id.add_new_business_account_card);
		final BusinessAccountCard businessAccountCard = (BusinessAccountCard) mHeaderView.findViewById(R.id.business_account_card_container);
		// A null card hides the card view and shows the add layout. A non-null card does the
		// reverse and binds the card.
		if (null == bankCard) {
			businessAccountCard.setVisibility(View.GONE);
			addLayout.setVisibility(View.VISIBLE);
			// The page URL is built on each call. If it comes back null, the tap does nothing.
			final String protocol = PayUtils.generateReactNativePageUrl("dfc_wallet_rn", "/BusinessAccount/Modify");
			addLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != protocol) {
						Router.start(v.getContext(), protocol);
					}
				}
			});
		} else {
			businessAccountCard.setVisibility(View.VISIBLE);
			addLayout.setVisibility(View.GONE);
			businessAccountCard.setBankCard(bankCard);
			// The listener is replaced on each refresh, so it opens the card from the latest
			// response.
			businessAccountCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCardItemClick(bankCard);
				}
			});
		}
	}

	private void initView() {
		root = findViewById(R.id.root);
		findViewById(R.id.iv_cancel).setOnClickListener(this);
		listView = (NiuXListView) findViewById(android.R.id.list);

		// For enterprise users this adds the business header, which the item-click offset below
		// subtracts.
		addHeader();
		// footer view
		View footerView = LayoutInflater.from(this).inflate(R.layout.walletsdk_view_my_bank_card_add_card_footer, null);
		footerView.findViewById(R.id.ll_add_card).setOnClickListener(this);
		listView.addFooterView(footerView);

		adapter = new BankCardAdapter(this, bankCardList);
		listView.setAdapter(adapter);

		listView.setNiuXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setShowRefreshTime(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Removes header views from the position. With one header, position 1 is card 0;
				// the header and footer positions fall outside the range and are ignored.
				int pos = position - listView.getHeaderViewsCount();
				if(pos < 0 || pos >= bankCardList.size()) return;
				BankCard bankCard = bankCardList.get(pos);
				onCardItemClick(bankCard);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (CommonUtils.isFastDoubleClick(v)){
			return;
		}
		int viewId = v.getId();
		if(viewId == R.id.iv_cancel){
			CommonUtils.finishActivityWithAnim(this, R.anim.slide_right_out);

		} else if(viewId == R.id.ll_add_card){
			onAddCardClick();
		}
	}

	protected void onAddCardClick(){
		// Opening AddBankCardActivity waits for the verified-password callback.
		PasswordHelper.showInputPassWord(findViewById(R.id.root), new PasswordHelper.VerifyPwdAdapter() {
			@Override
			public void onVerifyCurrentPwdSuccess(String pwd) {
				Intent intent = new Intent(MyBankCardListActivity.this, AddBankCardActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Shared by list rows and the business-account card, so both open the same detail screen.
	 */
	protected void onCardItemClick(BankCard bankCard){
		Intent intent = new Intent(this, MyBankCardDetailActivity.class);
		intent.putExtra(MyBankCardDetailActivity.KEY_BANK_CARD, bankCard);
		startActivity(intent);
	}

	@Override
	public void onResume(){
		super.onResume();
		// Refetching on every resume shows cards deleted or added on the screens this one opens.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		MobilePayResClient.getInstance().getMyBankCards(this, "N", new AbstractRestClient.ResponseCallBack() {
			@Override
			public void onFailure(com.lanvitor.android.sdk.wallet.api.Response response, Throwable e) {
				listView.stopRefresh();
				NetworkToastUtil.showResponseMessage(response, e, R.string.load_failed);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(com.lanvitor.android.sdk.wallet.api.Response response) {
				listView.stopRefresh();
				ListResult listResult = (ListResult) response.getModel();
				// Cleared before refill, so a refresh replaces the rows rather than appending.
				bankCardList.clear();
				List<BankCard> cardList = listResult.getList();
				List<BankCard> businessAccountList = new ArrayList<>();
				List<BankCard> generalAccountList = new ArrayList<>();
				// Splits by card type. For example, [B1, G1, B2, G2] puts B1 in the header and G1,
				// G2 in the list, and B2 is not shown.
				for (BankCard card : cardList) {
					if (card.isBussinessAccountCard()) {
						businessAccountList.add(card);
					} else {
						generalAccountList.add(card);
					}
				}
				// Only the first business card is used. With none, null makes the header offer the
				// add link.
				BankCard bankCard = businessAccountList.isEmpty() ? null : businessAccountList.get(0);
				initBusinessAccount(bankCard);
				bankCardList.addAll(generalAccountList);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		CommonUtils.finishActivityWithAnim(this, R.anim.slide_right_out);
	}

	@Override
	public void onLoadMore() {//no more
	}

}
