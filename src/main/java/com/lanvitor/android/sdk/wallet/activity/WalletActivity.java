/*
 * Wallet home screen: it shows balance, frozen amount, bank card count, an optional notice and
 * earnest money, and sends taps to the recharge, withdraw, bank card, POS collection, FAQ and
 * record screens. onCreate adds a viewless CheckAuthFragment once and asks the service whether the
 * user is an enterprise. The answer, kept in isDFCEnterpriseUser, picks the bank entry label and
 * the withdraw path, and decides whether the business account bind status is fetched. Each
 * onResume asks MyWalletInfoModel to refresh and calls refreshUI at once, then again when the
 * refresh succeeds. bindStatus is fetched after the enterprise answer arrives and again on each
 * later resume.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.WalletSdk;
import com.lanvitor.android.sdk.wallet.api.Constant;
import com.lanvitor.android.sdk.wallet.fragment.CheckAuthFragment;
import com.lanvitor.android.sdk.wallet.model_helper.MyWalletInfoModel;
import com.lanvitor.android.sdk.wallet.model_helper.OnResultListener;
import com.lanvitor.android.sdk.wallet.model_helper.items.MyWalletInfo;
import com.lanvitor.android.sdk.wallet.network.ServiceAccessor;
import com.lanvitor.android.sdk.wallet.utils.BackStackHelper;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;
import com.lanvitor.android.sdk.wallet.utils.MoneyUtil;
import com.lanvitor.android.sdk.wallet.utils.PayUtils;
import com.lanvitor.android.sdk.wallet.utils.SharedPreferencesUtils;
import com.lanvitor.android.sdk.wallet.utils.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

/**
 * 钱包页面
 *
 */
public class WalletActivity extends BaseActivity implements View.OnClickListener, BackStackHelper.OnRouteListener {

    // 钱包公告信息
    private TextView notice_tv;

    // 余额
    private TextView balance_tv;
    // 冻结金额
    private TextView frozen_balance_tv;
    // 充值提现容器
    private View rechargeWithdrawContainer;
    private View recharge_tv;
    private View withdraw_tv;
    // 我的银行卡
    private TextView bank_card_count_tv; // 我的银行卡数量
    /**
     * hasCard is recomputed in refreshUI from the card count and passed to
     * PayUtils.cashOutBusinessAccount on an enterprise withdraw.
     */
    private boolean hasCard; // 是否添加了银行卡
    //保证金
    private TextView earnestMoneyAmount;
    private View earnestMoneyArea; // 保证金

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_activity_wallet);
        initView();

        // The lookup by class-name tag stops a recreated activity from adding a second copy; the
        // fragment is added without a container, so it has no view here.
        if (getSupportFragmentManager().findFragmentByTag(CheckAuthFragment.class.getName()) == null) {
            CheckAuthFragment authFragment = CheckAuthFragment.newFragment(false);
            getSupportFragmentManager().beginTransaction().add(authFragment, CheckAuthFragment.class.getName()).commit();
        }
        final TextView myBank = (TextView) findViewById(R.id.tv_my_bank_card);
        // The request is asynchronous, so isDFCEnterpriseUser stays at -1 until it answers and the
        // click handlers must cope with that state.
        ServiceAccessor.getWalletSpayService().isEnterprise().enqueue(new Callback<StdResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<StdResponse<JsonObject>> call, Response<StdResponse<JsonObject>> response) {
                try {
                    JsonObject json = response.body().getData();
                    // A null body, null data or a missing "isEnterprise" key throws and the catch
                    // resets the value to -1. A parsed answer gives 1 or 0, then relabels the bank
                    // entry and, for 1 only, queries the bind status.
                    isDFCEnterpriseUser = json.get("isEnterprise").getAsBoolean() ? 1 : 0;
                    myBank.setText(isEnterpriseUser() ? R.string.my_bank_account : R.string.my_bank_card);
                    queryBusinessAccountBindStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                    isDFCEnterpriseUser = -1;
                }
            }

            @Override
            public void onFailure(Call<StdResponse<JsonObject>> call, Throwable t) {
                isDFCEnterpriseUser = -1;
            }
        });
    }

    /**
     * Three states: -1 not known (no answer yet, failed or unparseable), 0 personal, 1 enterprise.
     * While it is -1, withdraw takes the personal path, a bank card tap does nothing and earnest
     * money receives null.
     */
    private int isDFCEnterpriseUser = -1;
    /**
     * Stays -1 until the hasCard call returns a parsed bindStatus; an enterprise withdraw is
     * ignored until then.
     */
    private int bindStatus = -1;

    private void initView() {
        findViewById(R.id.cancel_tv).setOnClickListener(this);
        findViewById(R.id.order_list_tv).setOnClickListener(this);

        notice_tv = (TextView) findById(R.id.notice_tv);

        balance_tv = (TextView) findById(R.id.balance_tv);
        frozen_balance_tv = (TextView) findById(R.id.frozen_balance_tv);
        rechargeWithdrawContainer = findViewById(R.id.recharge_withdraw_container);
        recharge_tv = findById(R.id.recharge_tv);
        recharge_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewChargeMethodActivity.start(WalletActivity.this);
            }
        });
        withdraw_tv = findById(R.id.withdraw_tv);
        withdraw_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry point WALLET_WITHDRAW is stored under KEY_WALLET_ENTRANCE_AND_PAY
                // before either withdraw path runs.
                SharedPreferencesUtils.setParam(WalletActivity.this, "KEY_WALLET_ENTRANCE_AND_PAY", "WALLET_WITHDRAW");
                if (isDFCEnterpriseUser == 1) {
                    // An enterprise withdraw tapped before bindStatus has arrived is dropped
                    // without feedback.
                    if (bindStatus != -1) {
                        PayUtils.cashOutBusinessAccount(WalletActivity.this, hasCard, bindStatus);
                    }
                } else {
                    PayUtils.checkAuthBankCard(WalletActivity.this, findViewById(R.id.root));
                }
            }
        });
        findViewById(R.id.my_bank_card_area).setOnClickListener(this);
        bank_card_count_tv = (TextView) findById(R.id.bank_card_count_tv);
        View posCollectionArea = findById(R.id.pos_collection_area);
        posCollectionArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayUtils.enablePosOrCollect(v.getContext());
            }
        });
        // SDK config can hide the POS collection entry; its listener is still set but cannot be
        // reached while the entry is gone.
        if (!WalletSdk.getConfig().isPosCollectionEnabled()) {
            posCollectionArea.setVisibility(View.GONE);
        }
        findViewById(R.id.faq_tv).setOnClickListener(this);
        earnestMoneyAmount = (TextView) findViewById(R.id.earnest_money_amount);
        earnestMoneyArea = findViewById(R.id.earnest_money_area);
        earnestMoneyArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EarnestMoneyActivity.start(v.getContext(),
                isDFCEnterpriseUser == -1 ? null : isDFCEnterpriseUser == 1);
            }
        });
    }

    /**
     * The first resume skips the bind-status query because the enterprise callback from onCreate
     * already starts it.
     */
    private boolean isFirstResume = true;

    @Override
    public void onResume() {
        super.onResume();
        // A successful refresh redraws the screen; a failure leaves what refreshUI drew from the
        // current info.
        MyWalletInfoModel.getInstance().startRefreshMyWalletInfo(new OnResultListener<MyWalletInfo>() {
            @Override
            public void onSuccess(MyWalletInfo object) {
                refreshUI();
            }

            @Override
            public void onFailure(Throwable e) {
            }
        });
        // Draws at once from the info the model already holds, so current values show before the
        // refresh returns.
        refreshUI();
        if (!isFirstResume) {
            queryBusinessAccountBindStatus();
        }
        isFirstResume = false;
    }

    private void queryBusinessAccountBindStatus() {
        // Sends no request unless the user is confirmed as enterprise (1), so it is also skipped
        // while the state is unknown.
        if (!isEnterpriseUser()) return;
        ServiceAccessor.getWalletSpayService().hasCard().enqueue(new Callback<StdResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<StdResponse<JsonObject>> call, Response<StdResponse<JsonObject>> response) {
                try {
                    JsonObject json = response.body().getData();
                    bindStatus = json.get("bindStatus").getAsInt();
                } catch (Exception e) {
                    // A null body, data or missing "bindStatus" keeps the status, as a failed call does.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<StdResponse<JsonObject>> call, Throwable t) {

            }
        });
    }

    private boolean isEnterpriseUser() {
        return isDFCEnterpriseUser == 1;
    }

    public void refreshUI() {
        final MyWalletInfo myWalletInfo = MyWalletInfoModel.getInstance().getMyWalletInfo();
        boolean openRecharge = myWalletInfo.openRecharge;
        // Withdraw needs both the server flag and the SDK config switch; recharge needs only the
        // server flag.
        boolean openWithdraw = myWalletInfo.openWithdraw && WalletSdk.getConfig().isWithdrawEnabled();
        if (!openRecharge && !openWithdraw) {
            rechargeWithdrawContainer.setVisibility(View.GONE);
        } else {
            rechargeWithdrawContainer.setVisibility(View.VISIBLE);
            // Inside a visible container, each button is hidden separately when its own flag is
            // off.
            if (!openRecharge) {
                recharge_tv.setVisibility(View.GONE);
            }
            if (!openWithdraw) {
                withdraw_tv.setVisibility(View.GONE);
            }
        }

        if (!myWalletInfo.showEarnestMoney) {
            earnestMoneyArea.setVisibility(View.GONE);
        } else {
            earnestMoneyArea.setVisibility(View.VISIBLE);
            earnestMoneyAmount.setText(myWalletInfo.earnestMoneyBalance);
        }
        hasCard = (myWalletInfo.getBankCardCount() > 0) ? true : false;
        if (StringUtils.isEmpty(myWalletInfo.getNotifyMessage())) {
            notice_tv.setVisibility(View.GONE);
        } else {
            notice_tv.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(myWalletInfo.getNotifyUrl())) {
                notice_tv.setMovementMethod(LinkMovementMethod.getInstance());
                // A two-space gap and a details phrase are appended, and that phrase becomes a
                // clickable span; the LinkMovementMethod set above lets the span receive taps.
                notice_tv.setText(StringUtils.replaceToClickableText(myWalletInfo.getNotifyMessage() + "  查看详情", "查看详情",
                        new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                final String url = myWalletInfo.getNotifyUrl();
                                // http and https links open in WebViewActivity; any other string
                                // is passed to Router.start.
                                if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                                    WebViewActivity.start(WalletActivity.this, url);
                                } else {
                                    Router.start(WalletActivity.this, url);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Link colour for the details phrase, drawn without an underline.
                                ds.setColor(Color.parseColor("#4DA6FF"));
                                ds.setUnderlineText(false);
                            }
                        }));
            } else {
                notice_tv.setText(myWalletInfo.getNotifyMessage());
            }
        }

        balance_tv.setText(MoneyUtil.format(myWalletInfo.getBalance()));
        // The balance goes through MoneyUtil.format; the frozen amount goes through
        // MoneyUtil.toString and is placed in the frozen-amount text in yuan.
        frozen_balance_tv.setText(StringUtils.format("冻结金额 %s元", MoneyUtil.toString(myWalletInfo.getFrozenAmount())));

        // A count above zero shows the number with the card-count unit; zero or less shows the
        // not_added string.
        if (myWalletInfo.getBankCardCount() > 0) {
            bank_card_count_tv.setText(StringUtils.format("%d张", myWalletInfo.getBankCardCount()));
        } else {
            bank_card_count_tv.setText(R.string.not_added);
        }

    }

    @Override
    public void onClick(View v) {
        if (CommonUtils.isFastDoubleClick(v)) return;

        int id = v.getId();
        if (id == R.id.cancel_tv) { // 取消按钮
            CommonUtils.finishActivityWithAnim(this, R.anim.slide_right_out);

        } else if (id == R.id.order_list_tv) { // 订单记录
            CommonUtils.startActivityWithAnim(this, new Intent(this, TransRecordActivity.class));

        } else if (id == R.id.my_bank_card_area) { // 我的银行卡
            // Personal users store the bank card entry point and go through the auth check;
            // enterprise users choose an account type; the tap is ignored while the state is -1.
            if (isDFCEnterpriseUser == 0) {
                SharedPreferencesUtils.setParam(this, "KEY_WALLET_ENTRANCE_AND_PAY", "WALLET_MY_BANK_CARD");
                PayUtils.checkAuthBankCard(this, findViewById(R.id.root));
            } else if (isDFCEnterpriseUser == 1) {
                startActivity(new Intent(this, SelectAccountTypeActivity.class));
            }

        } else if (id == R.id.faq_tv) { // 常见问题
            WebViewActivity.start(this, Constant.URL_WALLET_HELP);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CommonUtils.finishActivityWithAnim(this, R.anim.slide_right_out);
    }

    @Override
    public boolean onRoute(Class<? extends Activity> from, Class<? extends Activity> to, boolean fromIsTopActivity, Bundle bundle) {
        return true;
    }
}
