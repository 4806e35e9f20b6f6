/*
 * Tracks the one payment or recharge in progress as a process-wide singleton and announces its
 * outcome. Screens fetch the live instance with getInstance, attach the prepared trade, purpose,
 * channel and tags, and register themselves with putIntoFlow. When the flow ends, a
 * notifyAllPayment* method records the result, broadcasts the instance locally and answers an
 * optional router callback. It then drops the singleton and keeps it as the last payment info, so
 * the next getInstance hands out a fresh object.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.PrepayResClient;
import com.lanvitor.android.sdk.wallet.api.Response;
import com.lanvitor.android.sdk.wallet.utils.MoneyUtil;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentInfo implements Serializable{

    /**
     * Action of the local broadcast sent on every result; receivers find this object under
     * KEY_PAYMENT_INFO.
     */
    public static final String PAY_RESULT_INTENT_ACTION = "sdk.wallet.pay.result";

    public static final String KEY_PAYMENT_INFO = "sdk.wallet.pay.info";

    @Purpose
    public static final int PURPOSE_PAY = 1;

    @Purpose
    public static final int PURPOSE_RECHARGE = 2;

    @PayResult
    public static final int PAY_RESULT_SUCCESS = 1;

    @PayResult
    public static final int PAY_RESULT_FAILED = 2;

    @PayResult
    public static final int PAY_RESULT_CANCELED = 3;

    /**
     * 保存当前的 payment，同时充值或者支付过程中，只会有一个实例被创建。<br/>
     * 它会在充值或者支付成功、失败或取消后删除。<br/>
     * 相应的，会创建一个和它一一对应的 LAST_PAYMENT_INFO (如果存在的话)。
     */
    private static volatile PaymentInfo INSTANCE;

    /**
     * 在 INSTANCE 保存的付款信息被删除时，会为其创建一个对应的 last payment info。<br/>
     * 这个实例会在调用 removeLastPaymentInfo 时被删除，或者在下次 INSTANCE 保存的付款信息删除时被替换为下一次的 last payment info
     */
    private static volatile PaymentInfo LAST_PAYMENT_INFO;

    /**
     * 支付/充值信息
     */
    private PayPrepareInfo payPrepareInfo;

    /**
     * 待支付的订单金额（分），未设置时为 Long.MAX_VALUE
     */
    private long unpaidAmountCent = Long.MAX_VALUE;

    /**
     * Starts as PURPOSE_RECHARGE until setPurpose is called.
     */
    @Purpose
    private int purpose = PURPOSE_RECHARGE;

    /**
     * Stays 0, outside the PayResult values, until a notify method runs.
     */
    @PayResult
    private int payResult;

    private long payChannel;

    private boolean isPaymentCreatedByH5;

    private HashMap<String, Object> tagMap;

    /**
     * Weak references let finished activities be collected while the flow runs. Being transient,
     * the list is not serialized, and field initializers do not run on Java deserialization, so a
     * deserialized copy has null here.
     */
    private final transient List<WeakReference<Activity>> mActivitiesInFlow = new ArrayList<>();

    @Nullable
    public static PaymentInfo getLastPaymentInfo() {
        return LAST_PAYMENT_INFO;
    }

    @Nullable
    public static PaymentInfo removeLastPaymentInfo() {
        PaymentInfo instance = LAST_PAYMENT_INFO;
        LAST_PAYMENT_INFO = null;
        return instance;
    }

    /**
     * Double-checked locking: the volatile INSTANCE makes the unsynchronised first read see a
     * fully built object, and the second check stops two threads from creating two instances.
     */
    public static PaymentInfo getInstance() {
        if (null == INSTANCE) {
            synchronized (PaymentInfo.class) {
                if (null == INSTANCE) {
                    INSTANCE = new PaymentInfo();
                }
            }
        }
        return INSTANCE;
    }

    private PaymentInfo() {
    }

    public PayPrepareInfo getPayPrepareInfo() {
        return payPrepareInfo;
    }

    public void setPayPrepareInfo(PayPrepareInfo payPrepareInfo) {
        this.payPrepareInfo = payPrepareInfo;
    }

    /**
     * 部分支付
     */
    public boolean isSeparateOrderFinished() {
        // && binds tighter than ||, so this is true when nothing is left unpaid, or when the
        // result is success and the unpaid cents are at most the prepared total in cents. If
        // setUnpaidAmount was never called, the unpaid value stays Long.MAX_VALUE, so the second
        // test holds only if the converted total is also Long.MAX_VALUE.
        return unpaidAmountCent == 0 || payResult == PAY_RESULT_SUCCESS &&
                unpaidAmountCent <= MoneyUtil.toCent(null == payPrepareInfo ? "0" : ("" + payPrepareInfo.getMoney_amount()));
    }

    /**
     * 部分支付
     */
    public void setUnpaidAmount(TradeRecords unpaidTradeRecords) {
        this.unpaidAmountCent = MoneyUtil.toCent(unpaidTradeRecords.getPending_amount());
    }

    public boolean isPaymentCreatedByH5() {
        return isPaymentCreatedByH5;
    }

    public void setPaymentCreatedByH5(boolean isPaymentCreatedByH5) {
        this.isPaymentCreatedByH5 = isPaymentCreatedByH5;
    }

    @Purpose
    public int getPurpose() {
        return purpose;
    }

    public void setPurpose(@Purpose int purpose) {
        this.purpose = purpose;
    }

    @PayResult
    public int getPayResult() {
        return payResult;
    }

    public long getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(long payChannel) {
        this.payChannel = payChannel;
    }

    public void setTag(Map<String, Object> tag) {
        // Copies the given map, so later changes by the caller do not reach it; a null map throws
        // NullPointerException.
        this.tagMap = new HashMap<>(tag);
    }

    public Map<String, Object> getTag() {
        return tagMap;
    }

    public void putIntoFlow(Activity activity) {
        mActivitiesInFlow.add(new WeakReference<>(activity));
    }

    /**
     * Finishes every activity still alive and then empties the list, so a second call does
     * nothing.
     */
    public void closeActivityFlow() {
        for (WeakReference<Activity> weakReference : mActivitiesInFlow) {
            Activity activity = weakReference.get();
            if (activity != null) {
                activity.finish();
            }
        }
        mActivitiesInFlow.clear();
    }

    public void notifyAllPaymentIsSuccess(@Nullable Integer callback) {
        String trade_no = null == payPrepareInfo ? null : payPrepareInfo.getOuter_trade_no();
        // The server is told about the paid trade asynchronously, and only its replies are logged.
        // The result is announced straight away without waiting for that call.
        if (!TextUtils.isEmpty(trade_no)) {
            PrepayResClient.getCheHang168PrepayClient().paidInProcess(trade_no, new AbstractRestClient.ResponseCallBack() {
                @Override
                public void onSuccess(Response response) {
                    if (response != null) {
                        Log.d("paidInProcess", response.toString());
                    }
                }

                @Override
                public void onFailure(Response response, Throwable e) {
                    if (response != null) {
                        Log.d("paidInProcess", response.toString());
                    }
                }
            });
        }
        notifyAllPaymentResult(PAY_RESULT_SUCCESS, callback);
    }

    public void notifyAllPaymentIsCanceled(@Nullable Integer callback) {
        notifyAllPaymentResult(PAY_RESULT_CANCELED, callback);
    }

    public void notifyAllPaymentIsFailed(@Nullable Integer callback) {
        notifyAllPaymentResult(PAY_RESULT_FAILED, callback);
    }

    private void notifyAllPaymentResult(@PayResult int payResult, @Nullable Integer callback) {
        // Set before the broadcast so receivers reading getPayResult from the sent object see this
        // outcome.
        this.payResult = payResult;

        LocalBroadcastManager.getInstance(Sdk.getHostInfo().getApplication()).sendBroadcast(
                new Intent(PaymentInfo.PAY_RESULT_INTENT_ACTION).putExtra(PaymentInfo.KEY_PAYMENT_INFO, this)
        );

        if (callback != null) {
            // 回调结果: 0 成功, 1 失败或取消
            Map<String, Object> map = new HashMap<>();
            map.put("result", payResult == PaymentInfo.PAY_RESULT_SUCCESS ? 0 : 1);
            Router.invokeCallback(callback, map);
        }

        // Clearing under the class lock keeps this in step with getInstance, so the next
        // getInstance creates a new payment. This instance then replaces any earlier last payment
        // info.
        synchronized (PaymentInfo.class) {
            INSTANCE = null;
        }
        LAST_PAYMENT_INFO = this;
    }

    /**
     * Source-retention IntDefs: only lint checks the allowed values, and nothing is enforced at
     * run time.
     */
    @IntDef(value = {PURPOSE_PAY, PURPOSE_RECHARGE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Purpose {
    }

    @IntDef(value = {PAY_RESULT_SUCCESS, PAY_RESULT_FAILED, PAY_RESULT_CANCELED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PayResult {
    }
}
