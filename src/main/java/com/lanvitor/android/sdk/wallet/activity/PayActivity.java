/*
 * Checkout screen for a prepared payment: it shows the amount, lets the user pick a payment method
 * from PayMethodListAdapter, asks the server for the fee of that method, and then runs the chosen
 * payment. Entry is through start, which packs a PayPrepareInfo and an optional router request
 * code into the intent; onCreate and onNewIntent copy them into the PaymentInfo singleton with
 * purpose 1 and rebuild the views. Each change of selected method calls startRefreshFee, which
 * disables submit until the latest fee call succeeds. Submit dispatches on the method's indexId to
 * the password dialog, PayOrRechargeActivity or PayUtils.mobilePay. Outcomes reach PaymentInfo
 * through mBusinessListener or onBackPressed, and a local broadcast carrying a purpose-1
 * PaymentInfo closes the screen.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.cashier.ui.core.BusinessCode;
import com.fenvetix.cashier.ui.core.BusinessListener;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.adapter.PayMethodListAdapter;
import com.lanvitor.android.sdk.wallet.api.Constant;
import com.lanvitor.android.sdk.wallet.api.model.PayPrepareInfo;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.dialogs.MyDialog;
import com.lanvitor.android.sdk.wallet.dialogs.PayPasswordListener;
import com.lanvitor.android.sdk.wallet.model_helper.OnChangedListener;
import com.lanvitor.android.sdk.wallet.model_helper.OnResultListener;
import com.lanvitor.android.sdk.wallet.model_helper.items.PayMethodInfo;
import com.lanvitor.android.sdk.wallet.network.ServiceAccessor;
import com.lanvitor.android.sdk.wallet.network.response_data.CalcFeeResultDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.PayMethodListDTO;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;
import com.lanvitor.android.sdk.wallet.utils.ImageUtil;
import com.lanvitor.android.sdk.wallet.utils.MoneyUtil;
import com.lanvitor.android.sdk.wallet.utils.NetworkToastUtil;
import com.lanvitor.android.sdk.wallet.utils.PasswordHelper;
import com.lanvitor.android.sdk.wallet.utils.PayUtils;
import com.lanvitor.android.sdk.wallet.utils.SharedPreferencesUtils;
import com.lanvitor.android.sdk.wallet.utils.StringUtils;
import com.lanvitor.android.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

public class PayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys shared by start, onCreate, onNewIntent and initRouterRequestCode; both
     * sides must use the same strings.
     */
    private static final String KEY_REQUEST_CODE = "request_code";
    private static final String KEY_PAY_PREPARE_INFO = "pay_prepare";
    public static void start(Context context, PayPrepareInfo payPrepareInfo) {
        start(context, payPrepareInfo, null);
    }

    /**
     * A null payPrepareInfo makes this a no-op, so the activity is only ever launched with the
     * data onCreate needs.
     */
    public static void start(Context context, PayPrepareInfo payPrepareInfo, Integer requestCode) {
        if (payPrepareInfo == null) {
            return;
        }
        Intent intent = new Intent(context, PayActivity.class)
                .putExtra(KEY_PAY_PREPARE_INFO, payPrepareInfo);
        // The extra is written only for a non-null code, so the receiving side can tell "no code"
        // apart from a code of 0.
        if (requestCode != null) {
            intent.putExtra(KEY_REQUEST_CODE, requestCode.intValue());
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    //region 视图
    private View root;
    private TextView payable_amount_tv;
    private TextView fee_tip_tv;
    private View tv_submit;

    private PayMethodListAdapter adapter;
    private PayPrepareInfo mPayPrepareInfo;
    /**
     * Stays null when the caller gave no code; it is passed unchanged to every PaymentInfo
     * notification and pay helper.
     */
    private Integer mRouterRequestCode;
    /**
     * Holds the newest fee request so callbacks from older requests can recognise themselves as
     * stale and be ignored.
     */
    private Call<StdResponse<CalcFeeResultDTO>> mFeeCall;

    private PayMethodListDTO.ADChannel adChannel;

    /**
     * Reads the code only when the extra exists; getIntExtra's default of 0 is never used because
     * hasExtra is checked first.
     */
    private void initRouterRequestCode(Intent newIntent) {
        if (newIntent.hasExtra(KEY_REQUEST_CODE)) {
            mRouterRequestCode = newIntent.getIntExtra(KEY_REQUEST_CODE, 0);
        } else {
            mRouterRequestCode = null;
        }
    }

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_activity_pay);
        Intent intent = getIntent();
        // Without prepare info there is nothing to pay, so the activity finishes before any view,
        // EventBus or receiver setup, and none of them is registered.
        mPayPrepareInfo = (PayPrepareInfo) intent.getSerializableExtra(KEY_PAY_PREPARE_INFO);
        initRouterRequestCode(intent);
        if (mPayPrepareInfo == null) {
            finish();
            return;
        }
        // Purpose 1 marks this payment for this screen; the broadcast receiver below finishes the
        // activity only for that purpose.
        PaymentInfo info = PaymentInfo.getInstance();
        info.setPurpose(1);
        info.setPayPrepareInfo(mPayPrepareInfo);

        initView();

        // EventBus delivers the onEvent(Message) calls; both registrations are undone in
        // onDestroy.
        EventBus.getDefault().register(this);

        LocalBroadcastManager.getInstance(this).registerReceiver(mPayResultBroadcastReceiver, new IntentFilter("sdk.wallet.pay.result"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PayPrepareInfo newPrepareInfo = (PayPrepareInfo) intent.getSerializableExtra(KEY_PAY_PREPARE_INFO);
        // The request code is replaced by every new intent, while prepare info and views are
        // replaced only when the new intent carries prepare info.
        initRouterRequestCode(intent);
        if (newPrepareInfo != null) {
            mPayPrepareInfo = newPrepareInfo;
            PaymentInfo info = PaymentInfo.getInstance();
            info.setPurpose(1);
            info.setPayPrepareInfo(mPayPrepareInfo);
            initView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPayResultBroadcastReceiver);
    }

    /**
     * Re-run by onNewIntent, so it builds a fresh adapter and listeners each time and ends with a
     * fee refresh for the new amount.
     */
    private void initView() {
        payable_amount_tv = (TextView) findById(R.id.payable_amount_tv);
        fee_tip_tv = (TextView) findById(R.id.fee_tip_tv);
        tv_submit = findById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        root = findViewById(R.id.root);
        findViewById(R.id.iv_cancel).setOnClickListener(this);

        findViewById(R.id.tv_agreement).setOnClickListener(this);

        final ImageView offlineRechargeAd = (ImageView) findViewById(R.id.offline_recharge_ad_img);

        offlineRechargeAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the advert link only after the adapter has reported an ad channel with a
                // non-empty link.
                if (adChannel!=null&&!TextUtils.isEmpty(adChannel.linkUrl))
                    Router.start(v.getContext(),adChannel.linkUrl);
            }
        });
        //初始化列表的适配器
        adapter = new PayMethodListAdapter(mPayPrepareInfo.getBusiness_code(), "payment", new OnChangedListener<PayMethodInfo>() {
            @Override
            public void onChanged(PayMethodInfo oldInfo, PayMethodInfo newInfo) {
                // Any change of selected method invalidates the shown fee, so a new fee request is
                // sent.
                startRefreshFee();
            }
        }, new OnChangedListener<PayMethodListDTO.ADChannel>() {
            @Override
            public void onChanged(PayMethodListDTO.ADChannel oldAd, PayMethodListDTO.ADChannel newAd) {
                // A null channel keeps the image in its current visibility; only a non-null
                // channel shows or hides it.
                adChannel = newAd;
                if (adChannel != null) {
                    if (adChannel.isShowAd()){
                        offlineRechargeAd.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(adChannel.picUrl)){
                            ImageUtil.load(offlineRechargeAd,adChannel.picUrl);
                        }
                    } else {
                        offlineRechargeAd.setVisibility(View.GONE);
                    }
                }
            }
        });
        adapter.prepareGotoAuthTips((TextView) findViewById(R.id.tv_goto_auth));

        // The adapter first gets the raw amount converted by MoneyUtil.toCent; after a fee reply
        // it receives payableFens instead.
        adapter.setPayAmount(MoneyUtil.toCent(mPayPrepareInfo.getMoney_amount()));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // Shows the raw amount until a fee reply replaces it with the payable amount.
        payable_amount_tv.setText(mPayPrepareInfo.getMoney_amount());
        startRefreshFee();
    }

    /**
     * Fee flow: convert the amount, disable submit, send calcFee for the selected channel and
     * business code, then re-enable submit only on a usable reply to the newest call.
     */
    private void startRefreshFee() {
        final String money_amount = mPayPrepareInfo.getMoney_amount();
        String payChannelName = adapter.getSelectedPayMethodChannelName();
        // With no selected channel no request is sent and the submit button keeps whatever enabled
        // state it had.
        if (StringUtils.isEmpty(payChannelName)) {
            return;
        }
        final long moneyLong = MoneyUtil.toCent(money_amount);
        tv_submit.setEnabled(false);//在手续费没有返回前，采用禁用貌似用户不能操作
        mFeeCall = ServiceAccessor.getWalletSpayService().calcFee(moneyLong, payChannelName, mPayPrepareInfo.getBusiness_code(), "payment");
        mFeeCall.enqueue(new retrofit2.Callback<StdResponse<CalcFeeResultDTO>>() {
            @Override
            public void onResponse(Call<StdResponse<CalcFeeResultDTO>> call, Response<StdResponse<CalcFeeResultDTO>> response) {
                // If the method changed again while this call was pending, mFeeCall already points
                // to the newer call, and this stale reply must not overwrite its fee or button
                // state.
                if (call != mFeeCall) {
                    return;
                }
                StdResponse<CalcFeeResultDTO> body = response.body();
                final CalcFeeResultDTO calcFeeResultDTO = body == null ? null : body.getData();
                // A reply without data goes through onFailure with a null throwable, so it shows
                // the fallback message and leaves submit disabled.
                if (calcFeeResultDTO == null) {
                    onFailure(call, null);
                    return;
                }

                // Fee and real pay amount are stored on the shared PayPrepareInfo, which later
                // payment steps read.
                mPayPrepareInfo.setFee(MoneyUtil.toString(calcFeeResultDTO.feeFens));
                mPayPrepareInfo.setRealPayAmount(MoneyUtil.toString(calcFeeResultDTO.payableFens));

                payable_amount_tv.setText(MoneyUtil.toString(calcFeeResultDTO.payableFens));
                // A null or 0 type shows the no-fee text, type 1 shows "fee included" with the
                // amount, and any other type shows a plain fee line; for example type 1 with a fee
                // of 200 shows the fee as formatted by MoneyUtil.toString(200).
                if (calcFeeResultDTO.type == null || calcFeeResultDTO.type.intValue() == 0) {
                    fee_tip_tv.setText("免手续费");
                } else {
                    if (calcFeeResultDTO.type.intValue() == 1) {
                        fee_tip_tv.setText(StringUtils.format("含手续费%s元", MoneyUtil.toString(calcFeeResultDTO.feeFens)));
                    } else {
                        fee_tip_tv.setText(StringUtils.format("手续费%s元", MoneyUtil.toString(calcFeeResultDTO.feeFens)));
                    }
                }
                tv_submit.setEnabled(true);
                adapter.setPayAmount(calcFeeResultDTO.payableFens);
            }

            @Override
            public void onFailure(Call<StdResponse<CalcFeeResultDTO>> call, Throwable t) {
                if (call != mFeeCall) {
                    return;
                }
                NetworkToastUtil.showMessage(t, "网路异常,获取手续费失败");
                tv_submit.setEnabled(false);//获取手续费失败时禁用
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The fast-double-click check runs before dispatch, so a quick second tap on any of these
        // views is dropped.
        if (CommonUtils.isFastDoubleClick(v)) {
            return;
        }
        if (id == R.id.tv_submit) {
            // The selection is saved before paying so it is stored even when payProcess later
            // returns without paying.
            adapter.saveCurrentSelection();
            payProcess();
        } else if (id == R.id.iv_cancel) {
            onBackPressed();
        } else if (id == R.id.tv_agreement) {
            WebViewActivity.start(this, Constant.URL_CHARGE_AGREEMENT);
        }
    }

    /**
     * Routes on the selected method's indexId; an unlisted id or no selection does nothing.
     */
    private void payProcess() {
        PayMethodInfo info = adapter.getSelectedPayMethod();
        if (info == null) {
            return;
        }

        long indexId = info.getIndexId();
        // The preference marks that the flow started from a wallet balance payment before the
        // password check begins.
        if (6L == indexId) {//余额支付
            SharedPreferencesUtils.setParam(this,"KEY_WALLET_ENTRANCE_AND_PAY","WALLET_PAY");
            checkAndInputPassword();
        } else if (5L == indexId) {//充值支付
            // The amount is read back from the PaymentInfo singleton, which onCreate and
            // onNewIntent filled with this screen's prepare info.
            PayOrRechargeActivity.start(this, MoneyUtil.toCent(PaymentInfo.getInstance().getPayPrepareInfo().getMoney_amount()), false, mRouterRequestCode);
        } else if (2L == indexId) {
            PayUtils.mobilePay(this, "", info, null, mRouterRequestCode);
        } else if (3L == indexId || 4L == indexId) {
            // Only ids 3 and 4 pass mBusinessListener, so only those flows report their results
            // through the callbacks below.
            PayUtils.mobilePay(this, "", info, mBusinessListener, mRouterRequestCode);
        } else if (1L == indexId){
            PayUtils.mobilePay(this, "", info, null, mRouterRequestCode);
        }
    }


    /**
     * Asks the server whether a pay password exists; if it does, the password dialog opens,
     * otherwise the set-password flow runs first. A failed check only shows a network toast.
     */
    private void checkAndInputPassword() {
        //检查用户是否已设置支付密码
        PayUtils.checkHasPassword(new OnResultListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    showWalletPayDialog();
                } else {
                    showPayPassWordSetDialog();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ToastUtil.show("网络异常");
            }
        });
    }



    //region 密码输入流程

    public void onEvent(Message message) {
        // Reacts to EventBus messages by their what code: one opens password setup, one closes an
        // open pay dialog, one opens the pay dialog.
        if (message.what == 100) {
            showPayPassWordSetDialog();
        } else if (message.what == 101) {
            if (payDialog != null && payDialog.isShowing()) {
                payDialog.dismiss();
            }
        } else if (message.what == 102) {
            showWalletPayDialog();
        }
    }

    /**
     * Once a password has been set, the pay dialog opens directly; a failed setup does nothing.
     */
    private void showPayPassWordSetDialog() {
        PasswordHelper.showSetPassWord(root, new PasswordHelper.OnResultListener() {
            @Override
            public void onSuccess() {
                showWalletPayDialog();
            }

            @Override
            public void onFailed() {
            }
        });
    }

    //余额支付，钱包密码输入
    MyDialog payDialog;

    public void showWalletPayDialog() {
        final PayMethodInfo chargeMethod = adapter.getSelectedPayMethod();
        // The dialog is shown only while balance payment (id 6) is still selected, because the
        // selection may have changed during the password check or setup.
        if (chargeMethod != null && chargeMethod.getIndexId() == 6L) {
            payDialog = new MyDialog(PayActivity.this, R.style.Alphadialog);
            payDialog.showCommonPayDialog(PayActivity.this, MyDialog.PayDialogType.WALLET_PAY, mPayPrepareInfo.getMoney_amount() + "");
            payDialog.setOnPayPasswordListener(new PayPasswordListener() {
                @Override
                public void onVerifyPasswordSuccess(String password) {
                    // The verified password is sent with the method captured when the dialog
                    // opened, not with the current selection.
                    PayUtils.mobilePay(PayActivity.this, password, chargeMethod, null, mRouterRequestCode);
                }
            });
        }
    }


    /**
     * Back and the cancel button both end here, so leaving the screen always reports the payment
     * as canceled with the request code.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.out_top_down);
        PaymentInfo.getInstance().notifyAllPaymentIsCanceled(mRouterRequestCode);
    }

    //region 第三方需要的回调
    private final BusinessListener mBusinessListener = new BusinessListener() {
        public void onBusinessSucceed(BusinessCode bCode, String param) {
            // Success with PARAM_VALIDATION is an intermediate step and is not reported as payment
            // success.
            if (BusinessCode.PARAM_VALIDATION == bCode) {
                return;
            }
            // ORDER_COLLECTION also closes the activity flow in PaymentInfo before success is
            // broadcast.
            if (BusinessCode.ORDER_COLLECTION == bCode) {
                PaymentInfo.getInstance().closeActivityFlow();
            }
            PaymentInfo.getInstance().notifyAllPaymentIsSuccess(mRouterRequestCode);
        }

        public void onBusinessFailed(BusinessCode bCode, String param, String errMsg) {
            ToastUtil.show(errMsg);
            PaymentInfo.getInstance().notifyAllPaymentIsFailed(mRouterRequestCode);
        }

        // A timeout is reported as a failure, using the application context from Sdk for the
        // message string.
        public void onBusinessTimeout(BusinessCode bCode) {
            ToastUtil.show(Sdk.getHostInfo().getApplication().getString(R.string.opera_timeout));
            PaymentInfo.getInstance().notifyAllPaymentIsFailed(mRouterRequestCode);
        }

        // An interruption is reported as a cancel, not a failure.
        public void onInterrupted(BusinessCode bCode, final int code, final String err) {
            ToastUtil.show(err);
            PaymentInfo.getInstance().notifyAllPaymentIsCanceled(mRouterRequestCode);
        }
    };
    //endregion

    private final BroadcastReceiver mPayResultBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PaymentInfo paymentInfo = (PaymentInfo) intent.getSerializableExtra("sdk.wallet.pay.info");
            // Only a result for purpose 1, the one this screen sets, finishes it; results for
            // other purposes leave it open.
            if(paymentInfo.getPurpose() == 1){
                finish();
            }
        }
    };
}
