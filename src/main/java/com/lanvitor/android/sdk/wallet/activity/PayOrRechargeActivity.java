/*
 * Drives the wallet's quick-pay screen, which either tops up the wallet or pays a pending order
 * with a bound bank card. start packs the amount, the mode flag and an optional router request
 * code into the intent. onCreate reads them, builds the view, creates a recharge order when in
 * recharge mode, and loads the cards usable for the amount. Tapping a valid card checks its
 * authorization: an authorized card goes to a phone verification screen, and any other card leads
 * to setting or entering the pay password. A verified password either submits a recharge against
 * outOrderNo or hands the order payment to PayUtils, and handlePayResult opens the result screen
 * and closes this one. mLaunchedActivity and mLastBankCardWithChannel carry state across the
 * screens launched from here, and onResume uses them to reload the card list or resume the flow.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.WalletSdk;
import com.lanvitor.android.sdk.wallet.adapter.BoundedBankCardAdapter;
import com.lanvitor.android.sdk.wallet.api.model.PayPrepareInfo;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.dialogs.ConfirmDialog;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.dialogs.MyDialog;
import com.lanvitor.android.sdk.wallet.dialogs.PayPasswordListener;
import com.lanvitor.android.sdk.wallet.model_helper.OnResultListener;
import com.lanvitor.android.sdk.wallet.model_helper.items.BankCardInfo;
import com.lanvitor.android.sdk.wallet.network.ServiceAccessor;
import com.lanvitor.android.sdk.wallet.network.request_data.RechargeUseQuickPayRequestData;
import com.lanvitor.android.sdk.wallet.network.response_data.AuditInfo;
import com.lanvitor.android.sdk.wallet.network.response_data.BankCardListWithChannelDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.CheckIsBankCardAuthorityDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.OrderDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.QuickPayResultData;
import com.lanvitor.android.sdk.wallet.network.response_data.ThirdPartyPaymentResultDTO;
import com.lanvitor.android.sdk.wallet.utils.MoneyUtil;
import com.lanvitor.android.sdk.wallet.utils.NetworkToastUtil;
import com.lanvitor.android.sdk.wallet.utils.PasswordHelper;
import com.lanvitor.android.sdk.wallet.utils.PayUtils;
import com.lanvitor.android.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

/**
 * 快捷支付统一入口.包括选择银行卡（包含消费时的快捷支付）、绑定银行卡等
 */
public class PayOrRechargeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys written by start and read back by processIntent and initRouterRequestCode, so
     * both sides must use the same strings.
     */
    private static final String KEY_IS_RECHARGE = "key_is_recharge";
    private static final String KEY_AMOUNT = "key_amount";
    private static final String KEY_REQUEST_CODE = "request_code";

    private BoundedBankCardAdapter adapter;

    /**
     * Null when the launching intent carried no request code; it is passed unchanged to
     * PayUtils.payForOrderUseQuickPay.
     */
    private Integer mRouterRequestCode;
    private boolean mIsRecharge;
    /**
     * In recharge mode this is the amount from the intent. In pay mode initView overwrites it with
     * the prepared order's real pay amount converted to cents. It is the amount used for the card
     * list query, the add-card screen and the recharge request.
     */
    private long mAmountInCents;

    private LoadingDialog mLoadingDialog;
    /**
     * Card the user last tapped. It is kept across trips to other screens so the re-check after
     * phone verification, the event-driven password dialog and the order payment know which card
     * to use. It is cleared on return from adding a card because the list is then reloaded.
     */
    private BankCardListWithChannelDTO.BankCardDTO mLastBankCardWithChannel;
    /**
     * Marker set just before launching another screen. onResume reads it to decide whether to
     * reload the card list or re-check the saved card, then resets it to null so that action runs
     * only once per return.
     */
    private Class<? extends Activity> mLaunchedActivity = null;
    /**
     * Recharge order number set by requestCreateOrder, only in recharge mode. It is included in
     * the recharge request and used by startQueryResult to look up the result of that same order.
     */
    private String outOrderNo;
    private TextView tv_amount;
    /**
     * Anchor view handed to PasswordHelper when the set-password popup is shown.
     */
    private View root;

    /**
     * 启动快捷支付
     *
     * @param amountInCents    金额
     * @param justStartForPay  是否为充值
     * @param routerRequestCode 跳转requestCode
     */
    public static void start(Context context, long amountInCents, boolean justStartForPay, Integer routerRequestCode) {
        Intent intent = new Intent(context, PayOrRechargeActivity.class);
        intent.putExtra(KEY_AMOUNT, amountInCents);
        intent.putExtra(KEY_IS_RECHARGE, justStartForPay);
        if (routerRequestCode != null) {
            intent.putExtra(KEY_REQUEST_CODE, routerRequestCode);
        }
        // Starting an activity from a non-Activity context, such as an application context,
        // requires FLAG_ACTIVITY_NEW_TASK; otherwise Android throws at startActivity.
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void initRouterRequestCode(Intent intent) {
        // hasExtra is checked first because getIntExtra cannot tell a missing value from its
        // default of 0.
        if (intent.hasExtra(KEY_REQUEST_CODE)) {
            mRouterRequestCode = intent.getIntExtra(KEY_REQUEST_CODE, 0);
        } else {
            mRouterRequestCode = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_activity_pay_or_recharge);
        root = findViewById(R.id.root);
        // The intent must be read before initView, which branches on mIsRecharge. initView must
        // also run before requestCreateOrder, because it creates the mLoadingDialog that the order
        // request shows.
        processIntent(getIntent());

        initView();
        // The order creation and card list requests run in parallel, and a failure in either one
        // finishes the screen.
        requestCreateOrder();
        requestBounderCardList();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates the amount, mode and request code fields from an intent delivered to the already
        // running instance.
        processIntent(intent);
    }

    private void processIntent(Intent intent) {
        // Missing extras default to 0 cents and to recharge mode.
        mAmountInCents = intent.getLongExtra(KEY_AMOUNT, 0);
        mIsRecharge = intent.getBooleanExtra(KEY_IS_RECHARGE, true);
        initRouterRequestCode(intent);
    }

    /**
     * 充值时调用
     */
    private void requestCreateOrder() {
        // Only recharge mode creates an order here; in pay mode the order comes from PaymentInfo.
        if (!mIsRecharge) {
            return;
        }
        //loading页面开始
        mLoadingDialog.show();
        ServiceAccessor.getWalletSpayService()
                .createRechargeOrder()
                .enqueue(new Callback<StdResponse<OrderDTO>>() {
                    @Override
                    public void onResponse(Call<StdResponse<OrderDTO>> call, Response<StdResponse<OrderDTO>> response) {
                        //loading页面结束
                        mLoadingDialog.dismiss();
                        // An empty body or missing data is handled like a network failure: a toast
                        // is shown and the screen closes.
                        if (response.body() == null || response.body().getData() == null) {
                            onFailure(call, null);
                            return;
                        }
                        OrderDTO orderDTO = response.body().getData();
                        outOrderNo = orderDTO.outOrderNo;
                        // An order without a number cannot be recharged against, so it also goes
                        // through onFailure and closes the screen.
                        if(TextUtils.isEmpty(outOrderNo)) {
                            onFailure(call,null);
                        }
                    }

                    @Override
                    public void onFailure(Call<StdResponse<OrderDTO>> call, Throwable throwable) {
                        //loading页面结束
                        mLoadingDialog.dismiss();
                        NetworkToastUtil.showMessage(throwable,"创建订单失败，请重试");
                        finish();
                    }
                });
    }

    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        TextView tv_title = (TextView) findViewById(R.id.title);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        if(mIsRecharge){
            tv_title.setText("充值");
            tv_amount.setText(MoneyUtil.toString(mAmountInCents));
        }else {
            tv_title.setText("快捷支付");
            // Pay mode ignores the amount from the intent and reads it from the shared PaymentInfo
            // singleton, whose prepare info is dereferenced here and so must already be set.
            PayPrepareInfo payPrepareInfo = PaymentInfo.getInstance().getPayPrepareInfo();
            //使用实付金额
            mAmountInCents = MoneyUtil.toCent(payPrepareInfo.getRealPayAmount());
            tv_amount.setText(String.valueOf(payPrepareInfo.getRealPayAmount()));
        }

        ListView lv_bank_cards = (ListView) findViewById(R.id.bank_cards_lv);
        adapter = new BoundedBankCardAdapter();
        lv_bank_cards.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BankCardListWithChannelDTO.BankCardDTO bankCardWithChannel = adapter.getItem(position);
                // Cards that the server marks as invalid stay in the list but ignore taps.
                if (!bankCardWithChannel.is_valid) {
                    return;
                }
                checkBankCardAuthority(bankCardWithChannel);
            }
        });

        // 新增银行卡
        findViewById(R.id.add_bank_card_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceAccessor.getWalletSpayService().getAuditInfo()
                        .enqueue(new Callback<StdResponse<AuditInfo>>() {
                            @Override
                            public void onResponse(Call<StdResponse<AuditInfo>> call, Response<StdResponse<AuditInfo>> response) {
                                AuditInfo auditInfo = response.body().getData();
                                if (auditInfo != null) {
                                    // Only authenticated users go to the add-card flow, and the
                                    // marker makes onResume reload the list on return. Other users
                                    // are sent to bank card authentication first.
                                    if (auditInfo.isAuthenticated()) {
                                        mLaunchedActivity = AddBankCardActivity.class;
                                        QuickPayAddBankCardActivity.start(
                                                PayOrRechargeActivity.this,
                                                MoneyUtil.toString(mAmountInCents)
                                        );
                                    } else {
                                        startActivity(new Intent(getApplicationContext(), BindBankcardAuthActivity.class));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<StdResponse<AuditInfo>> call, Throwable throwable) {
                                NetworkToastUtil.showMessage(throwable, "");
                            }
                        });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribed only while in the foreground, so onEvent is not delivered while another
        // screen is on top.
        EventBus.getDefault().register(this);
        // Back from adding a card: drop the previous selection and reload the list, since the
        // bound cards may have changed.
        if (mLaunchedActivity == AddBankCardActivity.class) {
            mLastBankCardWithChannel = null;
            requestBounderCardList();
        } else if(mLaunchedActivity == QuickPayCheckPhoneActivity.class){
            // Back from phone verification: the saved card is checked again. Because the callback
            // then sees a null argument, an authorized card stops there instead of reopening
            // verification, and an unauthorized card moves on to the password step.
            checkBankCardAuthority(null);
        }
        mLaunchedActivity = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEvent(Message message) {
        // A message whose what equals 102 opens the pay password dialog for the last tapped card;
        // any other message is ignored.
        if (message.what == 102) {
            showInputPasswordDialog(mLastBankCardWithChannel);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_cancel) {
            finish();
        }
    }

    private void requestBounderCardList() {
        // Loads the bound cards and their channels for the current amount, formatted by MoneyUtil.
        // A failure closes the screen, since nothing can be paid without a card.
        ServiceAccessor.getWalletSpayService()
                .getBankCardsWithChannel(MoneyUtil.toString(mAmountInCents))
                .enqueue(new Callback<StdResponse<BankCardListWithChannelDTO>>() {
                    @Override
                    public void onResponse(Call<StdResponse<BankCardListWithChannelDTO>> call, Response<StdResponse<BankCardListWithChannelDTO>> response) {
                        BankCardListWithChannelDTO bankCardListWithChannelDTO = response.body().getData();
                        if (bankCardListWithChannelDTO != null) {
                            // A null data payload leaves the list as it was.
                            adapter.updateList(bankCardListWithChannelDTO.bankcards);
                        }

                    }

                    @Override
                    public void onFailure(Call<StdResponse<BankCardListWithChannelDTO>> call, Throwable throwable) {
                        NetworkToastUtil.showMessage(throwable, "网络异常，查询列表失败");
                        finish();
                    }
                });
    }

    /**
     * 检查银行卡鉴权
     */
    private void checkBankCardAuthority(@Nullable final BankCardListWithChannelDTO.BankCardDTO bankCardWithChannel) {
        // A non-null argument replaces the saved card, and null reuses the saved one. If no card
        // has been saved, nothing is requested.
        if (bankCardWithChannel != null) {
            mLastBankCardWithChannel = bankCardWithChannel;
        }
        if (mLastBankCardWithChannel == null) return;

        ServiceAccessor.getWalletSpayService()
                .checkIsBankCardAuthority(mLastBankCardWithChannel.bankcardId, mLastBankCardWithChannel.channel)
                .enqueue(new Callback<StdResponse<CheckIsBankCardAuthorityDTO>>() {
                    @Override
                    public void onResponse(Call<StdResponse<CheckIsBankCardAuthorityDTO>> call, Response<StdResponse<CheckIsBankCardAuthorityDTO>> response) {
                        if (response.body() == null || response.body().getData() == null) {
                            onFailure(call, null);
                            return;
                        }
                        CheckIsBankCardAuthorityDTO checkIsBankCardAuthorityDTO = response.body().getData();
                        if (checkIsBankCardAuthorityDTO.authorityFlg) { //已鉴权，跳转到输入验证码页面
                            // Only a fresh tap relaunches phone verification; the null re-check
                            // from onResume ends here for an authorized card.
                            if (bankCardWithChannel == null) return;
                            mLaunchedActivity = QuickPayCheckPhoneActivity.class;
                            QuickPayCheckPhoneActivity.start(
                                    PayOrRechargeActivity.this,
                                    bankCardWithChannel.bank_name,
                                    bankCardWithChannel.bankcardId,
                                    bankCardWithChannel.bank_num,
                                    bankCardWithChannel.channel,
                                    false
                            );
                        } else {
                            // 检查是不是有支付密码了,没有去设置有了再输入支付密码
                            checkAndInputPassword();
                        }
                    }

                    @Override
                    public void onFailure(Call<StdResponse<CheckIsBankCardAuthorityDTO>> call, Throwable throwable) {
                        NetworkToastUtil.showMessage(throwable, "检查鉴权失败");
                    }
                });
    }

    private void checkAndInputPassword() {
        // Asks whether the user already has a pay password. If not, the set-password popup runs
        // first and the input dialog follows only when that succeeds. A failed or cancelled setup
        // leaves the user on this screen with no message.
        PayUtils.checkHasPassword(new OnResultListener<Boolean>() {
            @Override
            public void onSuccess(Boolean hasPassword) {
                if (hasPassword) {
                    showInputPasswordDialog(mLastBankCardWithChannel);
                } else {
                    PasswordHelper.showSetPassWord(root, new PasswordHelper.OnResultListener() {
                        @Override
                        public void onSuccess() {
                            showInputPasswordDialog(mLastBankCardWithChannel);
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable e) {
                ToastUtil.show("网络异常");
            }
        });
    }

    //密码输入弹框
    private void showInputPasswordDialog(final BankCardListWithChannelDTO.BankCardDTO bankCardWithChannel) {
        final MyDialog inputPasswordDialog = new MyDialog(this, R.style.Alphadialog);
        inputPasswordDialog.setOnPayPasswordListener(new PayPasswordListener() {
            @Override
            public void onVerifyPasswordSuccess(final String pwd) {
                // Recharge submits directly against outOrderNo. Order payment is delegated to
                // PayUtils with the saved card and the router request code.
                if (mIsRecharge) {
                    startRecharge(pwd, bankCardWithChannel);
                } else {
                    PayUtils.payForOrderUseQuickPay(PayOrRechargeActivity.this,
                            pwd,
                            new BankCardInfo(mLastBankCardWithChannel),
                            mRouterRequestCode,
                            new Callback<StdResponse<ThirdPartyPaymentResultDTO>>() {
                                @Override
                                public void onResponse(Call<StdResponse<ThirdPartyPaymentResultDTO>> call, Response<StdResponse<ThirdPartyPaymentResultDTO>> response) {
                                    // Here only a missing body counts as a failure; a null data
                                    // payload is still wrapped in QuickPayResultData.
                                    if (response.body() == null) {
                                        onFailure(call, null);
                                        return;
                                    }
                                    QuickPayResultData data =  new QuickPayResultData(response.body().getData());
                                    handlePayResult(data,bankCardWithChannel);
                                }

                                @Override
                                public void onFailure(Call<StdResponse<ThirdPartyPaymentResultDTO>> call, Throwable throwable) {
                                    NetworkToastUtil.showMessage(throwable,"支付失败");
                                }
                            }
                    );
                }
            }
        });
        // The amount shown in the dialog is the text already on screen, so it matches what
        // initView displayed.
        inputPasswordDialog.showCommonPayDialog(this, MyDialog.PayDialogType.NO_EXTRA_TIP, tv_amount.getText().toString());
    }

    private void startRecharge(final String pwd, final BankCardListWithChannelDTO.BankCardDTO bankCardWithChannel) {
        //loading页面开始
        mLoadingDialog.show();

        ServiceAccessor.getWalletSpayService()
                .recharge(new RechargeUseQuickPayRequestData(
                                mAmountInCents,
                                WalletSdk.getConfig().getBusinessCode(),
                                pwd,
                                outOrderNo,
                                new BankCardInfo(bankCardWithChannel)
                        )
                )
                .enqueue(new Callback<StdResponse<QuickPayResultData>>() {
                    @Override
                    public void onResponse(Call<StdResponse<QuickPayResultData>> call, Response<StdResponse<QuickPayResultData>> response) {
                        mLoadingDialog.dismiss();
                        if (response.body() == null || response.body().getData() == null) {
                            onFailure(call, null);
                            return;
                        }
                        QuickPayResultData quickPayResultData = response.body().getData();
                        
                        handlePayResult(quickPayResultData,bankCardWithChannel);
                    }

                    @Override
                    public void onFailure(Call<StdResponse<QuickPayResultData>> call, Throwable throwable) {
                        mLoadingDialog.dismiss();
                        // After a network failure the outcome is unknown, so the user is offered a
                        // result query instead of a plain error.
                        showNetworkErrorConfirmDialog(pwd,bankCardWithChannel);
                    }
                });
    }

    private void startQueryResult(final String pwd, final BankCardListWithChannelDTO.BankCardDTO bankCardWithChannel) {
        //loading页面开始
        mLoadingDialog.show();

        // A retry queries the existing order by outOrderNo and does not send the recharge request
        // again.
        ServiceAccessor.getWalletSpayService()
                .billQueryOne(outOrderNo)
                .enqueue(new Callback<StdResponse<QuickPayResultData>>() {
                    @Override
                    public void onResponse(Call<StdResponse<QuickPayResultData>> call, Response<StdResponse<QuickPayResultData>> response) {
                        mLoadingDialog.dismiss();
                        QuickPayResultData quickPayResultData = response.body().getData();
                        handlePayResult(quickPayResultData,bankCardWithChannel);
                    }

                    @Override
                    public void onFailure(Call<StdResponse<QuickPayResultData>> call, Throwable throwable) {
                        mLoadingDialog.dismiss();
                        // A failed query shows the same dialog again, so the user can keep
                        // retrying until choosing back.
                        showNetworkErrorConfirmDialog(pwd,bankCardWithChannel);
                    }
                });
    }
    
    private void showNetworkErrorConfirmDialog(final String pwd, final BankCardListWithChannelDTO.BankCardDTO bankCardWithChannel) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage("网络连接中断，暂时无法获取付款结果，您可至订单页、明细页查看付款，或重试交易");
        confirmDialog.setLeftButton(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes the dialog and leaves this screen open.
                confirmDialog.dismiss();
            }
        });

        confirmDialog.setRightButton("重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                startQueryResult(pwd, bankCardWithChannel);
            }
        });


        confirmDialog.show();
    }

    /*
    * 处理支付结果
    * */
    private void handlePayResult(QuickPayResultData quickPayResultData, BankCardListWithChannelDTO.BankCardDTO bankCardWithChannel) {
        // The result code, messages, amount, sequence number and trade time come from the server
        // result; only the bank name is taken from the card.
        QuickPayResultActivity.start(PayOrRechargeActivity.this,
                quickPayResultData.getResultCode(),
                quickPayResultData.getRetMsg(),
                quickPayResultData.getErrMsg(),
                quickPayResultData.getRealAmount(),
                bankCardWithChannel.bank_name,
                quickPayResultData.getSeqNo(),
                quickPayResultData.getTradeTime()
        );
        // Finishing after the result screen is launched keeps back navigation from returning to a
        // payment that is already done.
        finish();
    }
}
