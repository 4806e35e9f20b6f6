/*
 * Runs a withdrawal screen where the user enters an amount, picks a bank card and, when offered,
 * an arrival type (T0 in-hour or T1 next-day) and a bank branch, then confirms with a pay
 * password. onCreate reads the intent extras and starts three network loads: bound cards, withdraw
 * copy text (whose success then loads the wallet balance), and a pay-password check. Each edit to
 * the amount clears withdrawFee, disables submit and schedules a fee check 50 ms later. The
 * returned WithdrawFee decides which arrival options are enabled, whether the branch row shows and
 * whether submit is enabled. When the withdraw request gets a response, the screen finishes and
 * opens a confirmation activity.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.WalletSdk;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.Constant;
import com.lanvitor.android.sdk.wallet.api.MobilePayResClient;
import com.lanvitor.android.sdk.wallet.api.Response;
import com.lanvitor.android.sdk.wallet.api.model.BankCard;
import com.lanvitor.android.sdk.wallet.api.model.ListResult;
import com.lanvitor.android.sdk.wallet.api.model.SupportBank;
import com.lanvitor.android.sdk.wallet.api.model.WithdrawCopyWriter;
import com.lanvitor.android.sdk.wallet.api.model.WithdrawFee;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingPayDialog;
import com.lanvitor.android.sdk.wallet.dialogs.MyDialog;
import com.lanvitor.android.sdk.wallet.dialogs.PayPasswordListener;
import com.lanvitor.android.sdk.wallet.model_helper.MyWalletInfoModel;
import com.lanvitor.android.sdk.wallet.model_helper.OnResultListener;
import com.lanvitor.android.sdk.wallet.model_helper.items.MyWalletInfo;
import com.lanvitor.android.sdk.wallet.network.ServiceAccessor;
import com.lanvitor.android.sdk.wallet.network.response_data.WithdrawResultDTO;
import com.lanvitor.android.sdk.wallet.utils.BankHelper;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;
import com.lanvitor.android.sdk.wallet.utils.ImageUtil;
import com.lanvitor.android.sdk.wallet.utils.MoneyUtil;
import com.lanvitor.android.sdk.wallet.utils.NetworkToastUtil;
import com.lanvitor.android.sdk.wallet.utils.PasswordHelper;
import com.lanvitor.android.sdk.wallet.utils.PayUtils;
import com.lanvitor.android.sdk.wallet.utils.StringUtils;
import com.lanvitor.android.sdk.wallet.widgets.BusinessAccountCard;
import com.lanvitor.android.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit2.Call;
import retrofit2.ext.bean.StdResponse;

public class NewWithdrawActivity extends BaseActivity {
    public static final String KEY_IS_EARNEST_MONEY = "IS_EARNEST_MONEY";
    public static final String KEY_EXTENSION = "KEY_EXTENSION";
    public static final String KEY_AVAILABLE_EARNEST_MONEY_AMOUNT = "AVAILABLE_EARNEST_MONEY_AMOUNT";
    /**
     * Shared by every instance. It debounces the fee check, since each repost first removes the
     * pending mCheckAmountRunnable, and it delays dismissal of the failure dialog.
     */
    private static final Handler HANDLER = new Handler();
    public static final String KEY_BUSINESS_CODE = "BUSINESS_CODE";

    protected TextView tv_important_info;
    protected ImageView iv_bank_ic;
    protected TextView tv_bank_name;
    protected TextView tv_bank_num;
    protected TextView mBalanceTipTv;

    protected EditText et_amount;
    protected View et_amount_clear;

    protected TextView mOnlyArriveNextDayDetailTv;
    protected ViewGroup mChooseArriveTypeArea;
    protected LinearLayout ll_arrive_next_day;
    protected ImageView iv_arrive_next_day;
    protected TextView tv_arrive_next_day;

    protected LinearLayout ll_arrive_in_hour;
    protected ImageView iv_arrive_in_hour;
    protected TextView tv_arrive_in_hour;
    protected TextView tv_arrive_in_hour_detail;

    protected ViewGroup mBankBranchArea;
    protected TextView tv_bank_branch_name;

    protected View tv_submit;

    private BankCard bankCard;
    private View personalCardContainer;
    private BusinessAccountCard businessAccountCard;

    /**
     * T1 and T0 are the type strings sent to the withdraw service; newWithdraw picks one from the
     * selection states in withdrawFee.
     */
    public final static String T1 = "T1";
    public final static String T0 = "T0";

    /**
     * Upper bound for the entered amount. It comes either from the earnest-money extra or from the
     * wallet info load, and is converted with MoneyUtil.toCent like the entered amount so the two
     * compare directly.
     */
    private long mWalletBalance;

    /**
     * Matched in onActivityResult to take the card returned by ChooseBankCardForWithdrawActivity.
     */
    private static final int REQUEST_CODE_CHOOSE_BANK_CARD = 101;
    /**
     * Result of the latest checkPayout for the current amount text. It is null from the moment the
     * text changes until a matching response arrives, and submit stays disabled while it is null.
     */
    private WithdrawFee withdrawFee;
    /**
     * Holds the notification and tip text, the T0 fee and whether T0 is offered. It is null until
     * startGetWithdrawInfo succeeds, so readers either null-check it or run after that load.
     */
    private WithdrawCopyWriter wdCopyWriter;
    /**
     * Read from the SUPPORT_SELECT_BANK_CARD extra. When it reports a password was already
     * entered, submit skips the password dialog and uses its stored password; it is also the
     * fallback source of old_id for the branch selector.
     */
    private SupportBank mSupportBank;
    private boolean isEnterpriseUser;
    private boolean isEarnestMoney;
    /**
     * Passed unchanged as the last argument of the withdraw request.
     */
    private String withdrawExtensionInfo;
    private String mBusinessCode;

    public static final String KEY_IS_ENTERPRISE_USER = "IS_ENTERPRISE_USER";

    public static final String KEY_BANK_CARD = "BANK_CARD";
    public static final String KEY_FROM_BANK_CARD = "FROM_BANK_CARD";

    /**
     * findViews must run before initView and the loaders, because they all use the bound views.
     * EventBus registration lets onEvent receive Message posts until onDestroy unregisters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_activity_new_withdraw);
        findViews();
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        isEnterpriseUser = intent.getBooleanExtra(KEY_IS_ENTERPRISE_USER, false);
        //是否是保证金提现
        isEarnestMoney = intent.getBooleanExtra(KEY_IS_EARNEST_MONEY, false);
        //保证金提现需要传的参数
        withdrawExtensionInfo = intent.getStringExtra(KEY_EXTENSION);
        //获取业务code
        mBusinessCode = intent.getStringExtra(KEY_BUSINESS_CODE);
        // An empty or missing extra falls back to the business code from the SDK config.
        if (TextUtils.isEmpty(mBusinessCode)) {
            mBusinessCode = WalletSdk.getConfig().getBusinessCode();
        }
        String availableEarnestMoneyAmount = intent.getStringExtra(KEY_AVAILABLE_EARNEST_MONEY_AMOUNT);
        this.mSupportBank = (SupportBank) getIntent().getSerializableExtra("SUPPORT_SELECT_BANK_CARD");

        // At this point wdCopyWriter is still null, so initView's refresh leaves both arrival
        // options enabled and unchecked and sets the state tags that refreshCheckAmountResult
        // later reads.
        initView();

        //获取到可用余额并设置
        if (isEarnestMoney && !TextUtils.isEmpty(availableEarnestMoneyAmount)) {
            mWalletBalance = MoneyUtil.toCent(availableEarnestMoneyAmount);
            mBalanceTipTv.setText(String.format("可转余额%s元，", availableEarnestMoneyAmount));
        }
        // The three requests are not ordered relative to each other. The card and copy-text
        // callbacks each null-check the other's result, because either may arrive first.
        startGetBoundBankCards();
        startGetWithdrawInfo();
        // 查询是否设置支付密码
        checkHasPassword();
    }

    /**
     * Blocks use of the screen without a pay password. If none is set, the set-password UI is
     * shown over the content view; if that setup fails, the Runnable passed to PasswordHelper
     * runs, or the check itself fails over the network, the activity finishes.
     */
    private void checkHasPassword() {
        final Activity activity = this;
        PayUtils.checkHasPassword(new OnResultListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (!result) {
                    PasswordHelper.showSetPassWord(activity.findViewById(android.R.id.content), new PasswordHelper.OnResultListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailed() {
                            activity.finish();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable error) {
                NetworkToastUtil.showResponseMessage(null, error, "网路异常");
                activity.finish();
            }
        });
    }

    /**
     * Binds the views and wires their listeners. Both arrival rows share onCheckChanged, both card
     * containers open the card chooser, and the three info links share onShowH5Page.
     */
    private void findViews() {
        tv_important_info = (TextView) findViewById(R.id.tv_important_info);
        iv_bank_ic = (ImageView) findViewById(R.id.iv_bank_ic);
        tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
        tv_bank_num = (TextView) findViewById(R.id.tv_bank_num);
        mBalanceTipTv = (TextView) findViewById(R.id.balance_tip_tv);

        et_amount = (EditText) findViewById(R.id.et_amount);
        et_amount_clear = findViewById(R.id.et_amount_clear);

        mOnlyArriveNextDayDetailTv = (TextView) findViewById(R.id.tv_only_arrive_next_day_detail);
        mChooseArriveTypeArea = (ViewGroup) findViewById(R.id.rl_choose_arrive_type_area);
        ll_arrive_next_day = (LinearLayout) findViewById(R.id.ll_arrive_next_day);
        iv_arrive_next_day = (ImageView) findViewById(R.id.iv_arrive_next_day);
        tv_arrive_next_day = (TextView) findViewById(R.id.tv_arrive_next_day);

        ll_arrive_in_hour = (LinearLayout) findViewById(R.id.ll_arrive_in_hour);
        iv_arrive_in_hour = (ImageView) findViewById(R.id.iv_arrive_in_hour);
        tv_arrive_in_hour = (TextView) findViewById(R.id.tv_arrive_in_hour);
        tv_arrive_in_hour_detail = (TextView) findViewById(R.id.tv_arrive_in_hour_detail);

        mBankBranchArea = (ViewGroup) findViewById(R.id.bank_branch_area);
        tv_bank_branch_name = (TextView) findViewById(R.id.tv_bank_branch_name);

        tv_submit = findViewById(R.id.tv_submit);

        findViewById(R.id.ll_arrive_next_day).setOnClickListener(onCheckChanged);
        findViewById(R.id.ll_arrive_in_hour).setOnClickListener(onCheckChanged);
        findViewById(R.id.iv_cancel).setOnClickListener(onViewClicked);

        personalCardContainer = findViewById(R.id.rl_my_bank_card);
        businessAccountCard = (BusinessAccountCard) findViewById(R.id.business_account_card_container);
        businessAccountCard.setOnClickListener(onViewClicked);
        personalCardContainer.setOnClickListener(onViewClicked);

        findViewById(R.id.et_amount_clear).setOnClickListener(onViewClicked);
        // The branch selector needs an old_id, taken from bankCard first, then mSupportBank, else
        // empty. A blank id only shows BankHelper's tip dialog. Of the selector callbacks, only a
        // branch pick is used: it fills the field and re-evaluates submit.
        findViewById(R.id.tv_bank_branch_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.isFastDoubleClick(view)) {
                    return;
                }
                String old_id;
                if (bankCard != null) {
                    old_id = bankCard.getOld_id();
                } else if (mSupportBank != null) {
                    old_id = mSupportBank.getOld_id();
                } else {
                    old_id = "";
                }
                if (StringUtils.isBlank(old_id)) {
                    BankHelper.showTipDialog(NewWithdrawActivity.this, true);
                    return;
                }
                BankHelper.showProvinceSelector(getWindow().getDecorView(), new BankHelper.OnSelectListener() {
                    @Override
                    public void onProvinceSelected(String id, String name) {
                    }

                    @Override
                    public void onCitySelected(String id, String name) {
                    }

                    @Override
                    public void onBankBranchSelected(String id, String name) {
                        tv_bank_branch_name.setText(name);
                        enableSubmitIfFormValid();
                    }
                }, old_id);
            }
        });

        // Validates and starts the withdrawal. For example, with mWalletBalance 10000, an amount
        // converting to 10001 is rejected, while one converting to 10000 passes.
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.isFastDoubleClick(view)) {
                    return;
                }

                long amount = MoneyUtil.toCent(et_amount.getText().toString());
                if (amount <= 0 || amount > mWalletBalance) {
                    ToastUtil.show("请输入正确的金额");
                    return;
                }
                // A branch is required only while the branch row is visible; business cards hide
                // it, and personal cards show it when the fee result asks for it.
                if (mBankBranchArea.getVisibility() == View.VISIBLE && TextUtils.isEmpty(tv_bank_branch_name.getText())) {
                    ToastUtil.show("请选择支行");
                    return;
                }
                // Both paths first copy the entered text, the computed amount and the T0 fee into
                // withdrawFee, which the dialog and the confirmation screen display. With a
                // pre-entered password the request is sent directly; otherwise the password dialog
                // opens only when a card is loaded.
                if (mSupportBank != null && mSupportBank.isHasInputPayPassword()) {
                    withdrawFee.setInputAmount(et_amount.getText().toString());
                    withdrawFee.setCalculateAmount(getCalculateAmount() + "");
                    withdrawFee.setFee(wdCopyWriter.getFee() + "");
                    withDrawProcess(getCalculateAmount(), mSupportBank.getPwd());
                } else {
                    if (bankCard != null) {
                        withdrawFee.setInputAmount(et_amount.getText().toString());
                        withdrawFee.setCalculateAmount(getCalculateAmount() + "");
                        withdrawFee.setFee(wdCopyWriter.getFee() + "");
                        showWithDrawDialog();
                    }
                }
            }
        });

        // Fills in the whole balance; the text change then triggers the debounced fee check like
        // manual typing.
        findViewById(R.id.withdraw_all_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_amount.setText(MoneyUtil.toString(mWalletBalance));
            }
        });

        findViewById(R.id.account_opening_branch_tip_tv).setOnClickListener(onShowH5Page);
        findViewById(R.id.iv_withdraw_info).setOnClickListener(onShowH5Page);
        findViewById(R.id.tv_agreement).setOnClickListener(onShowH5Page);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Amount edits toggle the clear button and invalidate the previous fee result. Submit is
     * disabled so an old result cannot be used for new text. Typing "1", "12", "123" quickly posts
     * and removes the check each time, so only the last text is checked.
     */
    private void initView() {
        et_amount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isBlank(et_amount.getText().toString().trim())) {
                    et_amount_clear.setVisibility(View.VISIBLE);
                } else {
                    et_amount_clear.setVisibility(View.INVISIBLE);
                }
                withdrawFee = null;
                tv_submit.setEnabled(false);
                HANDLER.removeCallbacks(mCheckAmountRunnable);
                HANDLER.postDelayed(mCheckAmountRunnable, 50);
            }
        });

        // Sets up the arrival options from the balance and T0 fee known so far; it runs again once
        // the balance loads.
        refreshFormStateIgnoreAmount();
    }

    /**
     * The "N" argument is passed as-is to getMyBankCards.
     */
    private void startGetBoundBankCards() {
        MobilePayResClient.getInstance().getMyBankCards(this, "N", new AbstractRestClient.ResponseCallBack<ListResult<BankCard>>() {

            @Override
            public void onFailure(Response<ListResult<BankCard>> response, Throwable error) {
                NetworkToastUtil.showResponseMessage(response, error, "查询银行卡列表失败");
            }

            @Override
            public void onSuccess(Response<ListResult<BankCard>> response) {
                List<BankCard> bankCardList = response.getModel().getList();
                // An empty list leaves bankCard null. In that case startCheckAmount returns
                // without a request and submit never opens the dialog.
                if (bankCardList == null || bankCardList.isEmpty()) {
                    return;
                }

                // Prefers the first business account card in the list, else the first card.
                BankCard businessAccountCard = null;
                for (BankCard bankCard : bankCardList) {
                    if (bankCard.isBussinessAccountCard()) {
                        businessAccountCard = bankCard;
                        break;
                    }
                }

                NewWithdrawActivity.this.bankCard = businessAccountCard == null ? bankCardList.get(0) : businessAccountCard;
                setBankData(NewWithdrawActivity.this.bankCard);
            }
        });
    }

    private void startGetWithdrawInfo() {
        MobilePayResClient.getInstance().getWithdrawInfo(this, new AbstractRestClient.ResponseCallBack<WithdrawCopyWriter>() {

            @Override
            public void onFailure(Response<WithdrawCopyWriter> response, Throwable error) {
                NetworkToastUtil.showResponseMessage(response, error, "获取信息通知失败");
            }

            @Override
            public void onSuccess(Response<WithdrawCopyWriter> response) {
                if (response == null) {
                    return;
                }

                wdCopyWriter = response.getModel();
                String important_info = wdCopyWriter.getNotification();
                if (!StringUtils.isEmpty(important_info)) {
                    tv_important_info.setVisibility(View.VISIBLE);
                    tv_important_info.setText(important_info);
                    findViewById(R.id.view_default_divide).setVisibility(View.GONE);
                }

                // Item 0 supplies the next-day (T1) title and item 1 the in-hour (T0) title and
                // tip, so the response must carry at least two items.
                tv_arrive_next_day.setText(wdCopyWriter.getItems().get(0).getTxTitle());
                tv_arrive_in_hour.setText(wdCopyWriter.getItems().get(1).getTxTitle());
                tv_arrive_in_hour_detail.setText(wdCopyWriter.getItems().get(1).getTxTip());

                TextView bankLimitTv = (TextView) findViewById(R.id.tv_bank_limit);
                // Business cards get the business limit tips. If the card list has not loaded yet,
                // the personal tips are used, and setBankData later re-picks them for the loaded
                // card.
                String arriveTimeTip = (bankCard != null && bankCard.isBussinessAccountCard()) ? wdCopyWriter.getToBLimitTips() : wdCopyWriter.getLimitTips();
                // When T0 is offered, the choice area shows and the limit tip goes under it.
                // Otherwise only the next-day detail line shows with the tip, and the limit line
                // gets the T1 title instead.
                if (wdCopyWriter.isT0Enabled()) {
                    mChooseArriveTypeArea.setVisibility(View.VISIBLE);
                    mOnlyArriveNextDayDetailTv.setVisibility(View.GONE);
                    bankLimitTv.setText(arriveTimeTip);
                } else {
                    mChooseArriveTypeArea.setVisibility(View.GONE);
                    mOnlyArriveNextDayDetailTv.setVisibility(View.VISIBLE);
                    mOnlyArriveNextDayDetailTv.setText(arriveTimeTip);

                    bankLimitTv.setText(wdCopyWriter.getT1TxTitle());
                }
                // The balance is loaded only after the copy text, so the refresh after it sees
                // both the balance and the T0 fee.
                startGetBaseWalletInfo();
            }
        });
    }

    private void startGetBaseWalletInfo() {
        MyWalletInfoModel.getInstance().startRefreshMyWalletInfo(new OnResultListener<MyWalletInfo>() {
            @Override
            public void onSuccess(MyWalletInfo result) {
                // In earnest-money mode the balance from the intent extra is kept, and the wallet
                // balance is ignored.
                if (!isEarnestMoney) {
                    mWalletBalance = result.getBalance();
                    mBalanceTipTv.setText(String.format("可转余额%s元，", MoneyUtil.toString(result.getBalance())));
                }
                refreshFormStateIgnoreAmount();
            }

            @Override
            public void onFailure(Throwable error) {
                NetworkToastUtil.showMessage(error, "网络异常，查询余额失败");
            }
        });
    }

    /**
     * Resets both options to enabled and unchecked, then preselects by the T0 fee. For example, if
     * the fee converts to 200 and the balance is 150, T1 is checked and T0 disabled; with balance
     * 201, T0 is checked. setT0Enabled(true) has to run before setT0Checked(true), because
     * checking is ignored on a row that is not clickable.
     */
    private void refreshFormStateIgnoreAmount() {
        setT0Enabled(true);
        setT0Checked(false);

        setT1Enabled(true);
        setT1Checked(false);

        String feeT0 = wdCopyWriter == null ? "" : wdCopyWriter.getFee();
        if (!StringUtils.isBlank(feeT0)) {
            if (mWalletBalance > MoneyUtil.toCent(feeT0)) {
                setT0Enabled(true);
                setT0Checked(true);
                setT1Checked(false);
            } else {
                setT1Enabled(true);
                setT1Checked(true);
                setT0Enabled(false);
            }
        }
        enableSubmitIfFormValid();
    }

    /**
     * The listener is attached to the two rows, so v is compared with the row views. After a
     * failed fee check, a click on an option retries the check; otherwise it only re-evaluates
     * submit.
     */
    protected View.OnClickListener onCheckChanged = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CommonUtils.isFastDoubleClick(v)) {
                return;
            }
            if (v == ll_arrive_in_hour) {
                setT0Checked(true);
                setT1Checked(false);
            } else {
                setT0Checked(false);
                setT1Checked(true);
            }
            if (!StringUtils.isBlank(et_amount.getText().toString()) && withdrawFee != null) {
                if (v.getId() == R.id.iv_arrive_in_hour) {
                    withdrawFee.setT0State(WithdrawFee.STATE_SELECTED);
                    withdrawFee.setT1State(WithdrawFee.STATE_NOT_SELECTED);
                } else if (v.getId() == R.id.iv_arrive_next_day) {
                    withdrawFee.setT1State(WithdrawFee.STATE_SELECTED);
                    withdrawFee.setT0State(WithdrawFee.STATE_NOT_SELECTED);
                }
            }
            if (networkError) {
                startCheckAmount();
            } else {
                enableSubmitIfFormValid();
            }
        }
    };

    /**
     * Clearing the amount goes through the text watcher, which drops the fee result and disables
     * submit. The card chooser receives the enterprise flag and returns the card to
     * onActivityResult.
     */
    protected View.OnClickListener onViewClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CommonUtils.isFastDoubleClick(v)) {
                return;
            }
            int id = v.getId();
            if (id == R.id.iv_cancel) {
                CommonUtils.finishActivityWithAnim(NewWithdrawActivity.this, R.anim.slide_right_out);
            } else if (id == R.id.rl_my_bank_card || id == R.id.business_account_card_container) {
                Intent intent = new Intent(NewWithdrawActivity.this, ChooseBankCardForWithdrawActivity.class);
                intent.putExtra(KEY_IS_ENTERPRISE_USER, isEnterpriseUser);
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_BANK_CARD);
            } else if (id == R.id.et_amount_clear) {
                et_amount.setText("");
            }
        }
    };

    /**
     * The row's clickability doubles as the enabled flag that setT0Checked reads. When a disabled
     * row is enabled again, it is reset to unchecked so the disabled icon and tag do not stay.
     * Disabling sets the disabled icon and tag and mirrors that state into withdrawFee when one
     * exists.
     */
    private void setT0Enabled(boolean enabled) {
        boolean tag = ll_arrive_in_hour.isClickable();
        ll_arrive_in_hour.setClickable(enabled);
        tv_arrive_in_hour.setEnabled(enabled);
        if (enabled) {
            if (!tag) {
                setT0Checked(false);
            }
        } else {
            iv_arrive_in_hour.setBackgroundResource(R.drawable.icon_cashier_method_disable);
            iv_arrive_in_hour.setTag(R.id.tag_check_state, WithdrawFee.STATE_DISABLE);
            if (withdrawFee != null) {
                withdrawFee.setT0State(WithdrawFee.STATE_DISABLE);
            }
        }
    }

    /**
     * Same as setT0Enabled for the next-day (T1) row.
     */
    private void setT1Enabled(boolean enabled) {
        boolean tag = ll_arrive_next_day.isClickable();
        ll_arrive_next_day.setClickable(enabled);
        tv_arrive_next_day.setEnabled(enabled);
        if (enabled) {
            if (!tag) {
                setT1Checked(false);
            }
        } else {
            iv_arrive_next_day.setBackgroundResource(R.drawable.icon_cashier_method_disable);
            iv_arrive_next_day.setTag(R.id.tag_check_state, WithdrawFee.STATE_DISABLE);
            if (withdrawFee != null) {
                withdrawFee.setT1State(WithdrawFee.STATE_DISABLE);
            }
        }
    }

    /**
     * Does nothing while the row is disabled, so a disabled icon is never replaced by a checkbox.
     * The Integer tag stores the state that refreshCheckAmountResult reads back, and withdrawFee,
     * when present, gets the same state.
     */
    private void setT0Checked(boolean checked) {
        if (!ll_arrive_in_hour.isClickable()) {
            return;
        }
        if (checked) {
            iv_arrive_in_hour.setTag(R.id.tag_check_state, WithdrawFee.STATE_SELECTED);
            iv_arrive_in_hour.setBackgroundResource(R.drawable.icon_checkbox_trans_checked);
            if (withdrawFee != null) {
                withdrawFee.setT0State(WithdrawFee.STATE_SELECTED);
            }
        } else {
            iv_arrive_in_hour.setTag(R.id.tag_check_state, WithdrawFee.STATE_NOT_SELECTED);
            iv_arrive_in_hour.setBackgroundResource(R.drawable.icon_checkbox_trans_uncheck);
            if (withdrawFee != null) {
                withdrawFee.setT0State(WithdrawFee.STATE_NOT_SELECTED);
            }
        }
    }

    /**
     * Same as setT0Checked for the next-day (T1) row.
     */
    private void setT1Checked(boolean checked) {
        if (!ll_arrive_next_day.isClickable()) {
            return;
        }
        if (checked) {
            iv_arrive_next_day.setTag(R.id.tag_check_state, WithdrawFee.STATE_SELECTED);
            iv_arrive_next_day.setBackgroundResource(R.drawable.icon_checkbox_trans_checked);
            if (withdrawFee != null) {
                withdrawFee.setT1State(WithdrawFee.STATE_SELECTED);
            }
        } else {
            iv_arrive_next_day.setTag(R.id.tag_check_state, WithdrawFee.STATE_NOT_SELECTED);
            iv_arrive_next_day.setBackgroundResource(R.drawable.icon_checkbox_trans_uncheck);
            if (withdrawFee != null) {
                withdrawFee.setT1State(WithdrawFee.STATE_NOT_SELECTED);
            }
        }
    }

    /**
     * A single instance, so that HANDLER.removeCallbacks can cancel a pending check before a new
     * one is posted.
     */
    private Runnable mCheckAmountRunnable = new Runnable() {

        @Override
        public void run() {
            startCheckAmount();
        }
    };
    /**
     * True after the latest fee check failed; it makes the next arrival-option click retry the
     * check.
     */
    private boolean networkError;

    /**
     * Applies a fresh fee result. Each response replaces withdrawFee with a new object, so the
     * icon tags carry the user's choice into it. The Integer casts rely on the tags set during
     * initView. If T0 is allowed but not selected, it stays selectable only while the balance
     * exceeds the T0 fee; otherwise it is disabled.
     */
    private void refreshCheckAmountResult() {
        if (withdrawFee == null) {
            return;
        }

        if (withdrawFee.isT0()) {
            setT0Enabled(true);
            if ((Integer) iv_arrive_in_hour.getTag(R.id.tag_check_state) == WithdrawFee.STATE_SELECTED) {
                iv_arrive_in_hour.setBackgroundResource(R.drawable.icon_checkbox_trans_checked);
                iv_arrive_in_hour.setTag(R.id.tag_check_state, WithdrawFee.STATE_SELECTED);
                withdrawFee.setT0State(WithdrawFee.STATE_SELECTED);
            } else if (wdCopyWriter != null && !StringUtils.isBlank(wdCopyWriter.getFee())) {
                if (mWalletBalance > MoneyUtil.toCent(wdCopyWriter.getFee())) {
                    iv_arrive_in_hour.setBackgroundResource(R.drawable.icon_checkbox_trans_uncheck);
                    iv_arrive_in_hour.setTag(R.id.tag_check_state, WithdrawFee.STATE_NOT_SELECTED);
                    withdrawFee.setT0State(WithdrawFee.STATE_NOT_SELECTED);
                } else {
                    setT0Enabled(false);
                }
            }
        } else {
            setT0Enabled(false);
        }

        if (withdrawFee.isT1()) {
            setT1Enabled(true);
            if ((Integer) iv_arrive_next_day.getTag(R.id.tag_check_state) == WithdrawFee.STATE_SELECTED) {
                iv_arrive_next_day.setBackgroundResource(R.drawable.icon_checkbox_trans_checked);
                iv_arrive_next_day.setTag(R.id.tag_check_state, WithdrawFee.STATE_SELECTED);
                withdrawFee.setT1State(WithdrawFee.STATE_SELECTED);
            } else {
                iv_arrive_next_day.setBackgroundResource(R.drawable.icon_checkbox_trans_uncheck);
                iv_arrive_next_day.setTag(R.id.tag_check_state, WithdrawFee.STATE_NOT_SELECTED);
                withdrawFee.setT1State(WithdrawFee.STATE_NOT_SELECTED);
            }
        } else {
            setT1Enabled(false);
        }

        // Business cards never show the branch row; for personal cards the fee result's
        // show_branch decides.
        if (bankCard != null && bankCard.isBussinessAccountCard()) {
            mBankBranchArea.setVisibility(View.GONE);
        } else {
            mBankBranchArea.setVisibility(withdrawFee.isShow_branch() ? View.VISIBLE : View.GONE);
        }

        enableSubmitIfFormValid();
    }

    /**
     * Business cards show the business card widget and hide the branch row. For personal cards,
     * the branch row is updated only when a fee result exists. The tail is shown only for numbers
     * longer than four characters, for example "123456789" becomes "6789". The field is prefilled
     * with the card's stored branch name.
     */
    private void setBankData(@NonNull BankCard bankCard) {
        boolean isBussinessAccountCard = bankCard.isBussinessAccountCard();
        if (isBussinessAccountCard) {
            mBankBranchArea.setVisibility(View.GONE);
            businessAccountCard.setVisibility(View.VISIBLE);
            personalCardContainer.setVisibility(View.GONE);
            businessAccountCard.setBankCard(bankCard);
        } else {
            if (withdrawFee != null) {
                mBankBranchArea.setVisibility(withdrawFee.isShow_branch() ? View.VISIBLE : View.GONE);
            }
            businessAccountCard.setVisibility(View.GONE);
            personalCardContainer.setVisibility(View.VISIBLE);
            ImageUtil.load(iv_bank_ic, bankCard.getIconUrl());
            tv_bank_name.setText(String.format("%s 借记卡", bankCard.getBankName()));
            if (bankCard.getCardNo().length() > 4) {
                tv_bank_num.setText(String.format("尾号%s", bankCard.getCardNo().substring(bankCard.getCardNo().length() - 4)));
            }
            tv_bank_branch_name.setText(bankCard.getBankBranchName());
        }

        // Re-picks the limit tip for the card type, if the copy text has loaded.
        if (wdCopyWriter != null) {
            mOnlyArriveNextDayDetailTv.setText(isBussinessAccountCard ? wdCopyWriter.getToBLimitTips() : wdCopyWriter.getLimitTips());
        }
    }

    /**
     * Without a card no request is made, because checkPayout needs the card's bank name. The text
     * is captured when sent, and a success for text that has since changed is dropped, so a late
     * reply cannot overwrite a newer amount's result.
     */
    private void startCheckAmount() {
        if (bankCard == null) {
            return;
        }
        final String amountText = et_amount.getText().toString();
        AbstractRestClient.ResponseCallBack<WithdrawFee> callBack = new AbstractRestClient.ResponseCallBack<WithdrawFee>() {
            @Override
            public void onFailure(Response<WithdrawFee> response, Throwable error) {
                // The failure is recorded so an arrival-option click can retry, and submit stays
                // off.
                networkError = true;
                tv_submit.setEnabled(false);
            }

            @Override
            public void onSuccess(Response<WithdrawFee> response) {
                if (!amountText.equals(et_amount.getText().toString())) {
                    return;
                }
                networkError = false;
                withdrawFee = response.getModel();
                refreshCheckAmountResult();
            }
        };

        MobilePayResClient.getInstance().checkPayout(this,
                amountText, bankCard.getBankName(), callBack);
    }

    /**
     * Returns the T1 fee value when T1 is selected, otherwise the T0 fee value, and 0 when there
     * is no fee result. This value is sent as the withdraw amount and passed on to the
     * confirmation screen.
     */
    private double getCalculateAmount() {
        double calculateAmount = 0;
        if (withdrawFee == null) {
            return calculateAmount;
        }
        if (withdrawFee.getT1State() == WithdrawFee.STATE_SELECTED) {
            calculateAmount = withdrawFee.getT1Fee();
        } else {
            calculateAmount = withdrawFee.getT0Fee();
        }
        return calculateAmount;
    }

    /**
     * Each of the three info links opens its fixed page from Constant in WebViewActivity.
     */
    protected View.OnClickListener onShowH5Page = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CommonUtils.isFastDoubleClick(v)) {
                return;
            }
            int id = v.getId();
            if (id == R.id.account_opening_branch_tip_tv) {
                WebViewActivity.start(NewWithdrawActivity.this, Constant.URL_BANK_BRANCH_TIP);
            } else if (id == R.id.iv_withdraw_info) {
                WebViewActivity.start(NewWithdrawActivity.this, Constant.URL_WITHDRAW_INFO);
            } else if (id == R.id.tv_agreement) {
                WebViewActivity.start(NewWithdrawActivity.this, Constant.URL_CHARGE_AGREEMENT);
            }
        }
    };

    /**
     * When T0 is not offered, the choice area is hidden, so T1 is forced as the selection. Submit
     * needs a fee result, non-empty text, one selected option, and either a hidden branch row or a
     * filled branch name.
     */
    private void enableSubmitIfFormValid() {
        if (wdCopyWriter != null && !wdCopyWriter.isT0Enabled() && withdrawFee != null) {
            withdrawFee.setT1State(WithdrawFee.STATE_SELECTED);
            withdrawFee.setT0State(WithdrawFee.STATE_NOT_SELECTED);
        }
        tv_submit.setEnabled(withdrawFee != null
                && !TextUtils.isEmpty(et_amount.getText())
                && (withdrawFee.getT0State() == WithdrawFee.STATE_SELECTED || withdrawFee.getT1State() == WithdrawFee.STATE_SELECTED)
                && (mBankBranchArea.getVisibility() == View.GONE || !TextUtils.isEmpty(tv_bank_branch_name.getText())));
    }

    /**
     * The dialog shows withdrawFee and a business-account flag. After the password is verified,
     * the withdrawal is sent with the current selection's amount.
     */
    private void showWithDrawDialog() {
        MyDialog myDialog = new MyDialog(this, R.style.Alphadialog);
        myDialog.setBusinessAccount(bankCard != null && bankCard.isBussinessAccountCard());
        myDialog.showCommonPayDialog(this, MyDialog.PayDialogType.WITHDRAW, withdrawFee);
        myDialog.setOnPayPasswordListener(new PayPasswordListener() {
            @Override
            public void onVerifyPasswordSuccess(String pwd) {
                withDrawProcess(getCalculateAmount(), pwd);
            }
        });
    }

    /**
     * Called by EventBus for each posted Message while this activity is registered; a Message
     * whose what is 102 reopens the password dialog.
     */
    public void onEvent(Message msg) {
        if (msg.what == 102) {
            showWithDrawDialog();
        }
    }

    private void withDrawProcess(final double calculateAmount, final String pwd) {
        newWithdraw(calculateAmount, pwd, bankCard);
    }

    /**
     * The loading dialog stays until the request returns.
     */
    private void newWithdraw(final double calculateAmount, final String pwd, final BankCard card) {
        final LoadingPayDialog loadingPayDialog = new LoadingPayDialog(this);
        loadingPayDialog.setMessage("正在转出");
        loadingPayDialog.show();

        String accountNo = card.getBank_num();

        // Defaults to T1; T0 is sent only when T1 is not selected and T0 is.
        String type = "T1";
        if (withdrawFee != null && withdrawFee.getT1State() == WithdrawFee.STATE_SELECTED) {
            type = T1;
        } else if (withdrawFee != null && withdrawFee.getT0State() == WithdrawFee.STATE_SELECTED) {
            type = T0;
        }

        // Business cards send their own stored branch name; personal cards send whatever the
        // branch field shows.
        String bankBranchName = card.isBussinessAccountCard() ? card.getBankBranchName() : (tv_bank_branch_name.getText() == null ? "" : tv_bank_branch_name.getText().toString());

        // The account type is "0" for business cards and "1" for personal cards, and the purpose
        // is "MARGIN" for earnest money, else "FUNDOUT".
        ServiceAccessor.getWalletSpayService().withdraw(MoneyUtil.toCent(calculateAmount), mBusinessCode,
                accountNo, card.getBankName(), bankBranchName, card.getOwnerName(), card.getId(), type, pwd,
                card.isBussinessAccountCard() ? "0" : "1", isEarnestMoney ? "MARGIN" : "FUNDOUT", withdrawExtensionInfo).enqueue(new retrofit2.Callback<StdResponse<WithdrawResultDTO>>() {

            @Override
            public void onResponse(Call<StdResponse<WithdrawResultDTO>> call, retrofit2.Response<StdResponse<WithdrawResultDTO>> response) {
                // On any response, this screen finishes first and the confirmation screen is then
                // opened with the card, fee result, amount, result and timing tips. The success
                // tip is chosen by whether T1 was selected.
                loadingPayDialog.dismiss();
                CommonUtils.finishActivityWithAnim(NewWithdrawActivity.this, R.anim.slide_right_out);

                Intent intent = new Intent(NewWithdrawActivity.this, WithdrawConfrimActivity.class);
                intent.putExtra("KEY_BANK_DATA", card);
                intent.putExtra("KEY_WITHDRAW_FEE", withdrawFee);
                intent.putExtra("KEY_WITHDRAW_AMOUNT", calculateAmount + "");
                intent.putExtra("KEY_RESULT_INFO", wdCopyWriter.getResultTips());
                intent.putExtra("KEY_TO_ACCOUT_TIME", wdCopyWriter.getFundoutTimeTips());
                intent.putExtra("KEY_SUCCESS_TIP", withdrawFee.getT1State() == WithdrawFee.STATE_SELECTED ? wdCopyWriter.getSuccessTipT1() : wdCopyWriter.getSuccessTipT0());
                startActivity(intent);
            }

            @Override
            public void onFailure(Call<StdResponse<WithdrawResultDTO>> call, Throwable e) {
                // The failure icon and text show for one second before the dialog is dismissed
                // through HANDLER, and the error is also shown as a toast.
                loadingPayDialog.setMessage("转出失败");
                loadingPayDialog.setIcon(R.drawable.ic_pay_fail);
                HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingPayDialog.dismiss();
                    }
                }, 1000);
                NetworkToastUtil.showMessage(e, getString(R.string.submit_failed));
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CommonUtils.finishActivityWithAnim(this, R.anim.slide_right_out);
    }

    /**
     * A card chosen in the chooser replaces the current one and is shown. The fee check is
     * rescheduled because checkPayout takes the card's bank name, so the result can differ per
     * card.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_BANK_CARD) {
            bankCard = (BankCard) data.getSerializableExtra(KEY_BANK_CARD);
            setBankData(bankCard);
            HANDLER.removeCallbacks(mCheckAmountRunnable);
            HANDLER.postDelayed(mCheckAmountRunnable, 50);
        }
    }
}
