package com.lanvitor.android.sdk.wallet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.fenvetix.cashier.ui.core.BusinessListener;
import com.fenvetix.cashier.ui.core.FenvetixPayment;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.activity.AddBankCardActivity;
import com.lanvitor.android.sdk.wallet.activity.BindBankcardAuthActivity;
import com.lanvitor.android.sdk.wallet.activity.CollectActivity;
import com.lanvitor.android.sdk.wallet.activity.ForgetPayPwdListActivity;
import com.lanvitor.android.sdk.wallet.activity.MyBankCardListActivity;
import com.lanvitor.android.sdk.wallet.activity.NewChargeMethodActivity;
import com.lanvitor.android.sdk.wallet.activity.NewWithdrawActivity;
import com.lanvitor.android.sdk.wallet.activity.OpenPosActivity;
import com.lanvitor.android.sdk.wallet.activity.PayActivity;
import com.lanvitor.android.sdk.wallet.activity.ReservedPhoneActivity;
import com.lanvitor.android.sdk.wallet.activity.TransResultActivity;
import com.lanvitor.android.sdk.wallet.activity.WebViewActivity;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.AuthenticateRestClient;
import com.lanvitor.android.sdk.wallet.api.Constant;
import com.lanvitor.android.sdk.wallet.api.MobilePayResClient;
import com.lanvitor.android.sdk.wallet.api.PrepayResClient;
import com.lanvitor.android.sdk.wallet.api.Response;
import com.lanvitor.android.sdk.wallet.api.model.IdentifyBankCard;
import com.lanvitor.android.sdk.wallet.api.model.PayPrepareInfo;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.api.model.SupportBank;
import com.lanvitor.android.sdk.wallet.dialogs.ConfirmDialog;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.model_helper.MyWalletInfoModel;
import com.lanvitor.android.sdk.wallet.model_helper.OnResultListener;
import com.lanvitor.android.sdk.wallet.model_helper.items.BankCardInfo;
import com.lanvitor.android.sdk.wallet.model_helper.items.PayMethodInfo;
import com.lanvitor.android.sdk.wallet.network.ServiceAccessor;
import com.lanvitor.android.sdk.wallet.network.constant_data.PayMethodIndex;
import com.lanvitor.android.sdk.wallet.network.request_data.MobilePayRequestData;
import com.lanvitor.android.sdk.wallet.network.response_data.AuditInfo;
import com.lanvitor.android.sdk.wallet.network.response_data.ThirdPartyPaymentResultDTO;
import com.lanvitor.android.utils.ToastUtil;

import org.json.JSONObject;

import java.util.Map;

import de.greenrobot.event.EventBus;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.ext.bean.StdResponse;

/**
 * The wallet's flows between screens: paying an order, recharging, the real-name and card checks
 * before withdrawing or managing cards, and the hand-over to the cashier's card reader.
 */
public final class PayUtils {

    /** What the screen that started a card or real-name check goes on to (a Constant key's value). */
    private static final String KEY_ENTRANCE = Constant.KEY_WALLET_ENTRANCE_AND_PAY;

    private PayUtils() {
    }

    //region entries of the router

    /**
     * Prepares the order with the trade server, then opens the pay screen for it.
     *
     * @param isCreatedByH5 whether a web page asked for the payment
     * @param tag           kept with the payment for the screens of the flow (may be null)
     */
    public static void moveToPayActivity(final Context context, String orderCode, String amount, String payerId,
                                         String payerType, final boolean isCreatedByH5, final Map<String, Object> tag,
                                         final int requestCode) {
        // Only an Activity can host the dialog. From any other context the prepare request runs
        // with no loading dialog.
        final LoadingDialog loadingDialog = context instanceof Activity ? new LoadingDialog(context) : null;
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // Both outcomes dismiss the dialog before doing anything else.
        PrepayResClient.getCheHang168PrepayClient().preparePay(context, orderCode, amount, payerId, payerType,
                new AbstractRestClient.ResponseCallBack<PayPrepareInfo>() {
                    @Override
                    public void onSuccess(Response<PayPrepareInfo> response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // The pay screens read the payment from this instance. A null tag leaves
                        // whatever tag it already held.
                        PaymentInfo info = PaymentInfo.getInstance();
                        info.setPaymentCreatedByH5(isCreatedByH5);
                        if (tag != null) {
                            info.setTag(tag);
                        }
                        PayActivity.start(context, response.getModel(), requestCode);
                    }

                    @Override
                    public void onFailure(Response<PayPrepareInfo> response, Throwable e) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        NetworkToastUtil.showResponseMessage(response, e, "获取订单信息失败");
                        // The pay screen never opens here, so the listeners waiting on requestCode
                        // are told of the failure.
                        PaymentInfo.getInstance().notifyAllPaymentIsFailed(requestCode);
                    }
                });
    }

    /**
     * Opens the pay screen for a payment order that the server made already; it is paid by its
     * code and signature.
     */
    public static void toPayByPaymentCode(Context context, int requestCode, String paymentCode, String amount,
                                          String businessCode, String sign) {
        // No prepare request is made. The pay screen gets only the code, amount, business code and
        // sign the caller passed.
        PayPrepareInfo info = new PayPrepareInfo(true);
        info.paymentCode = paymentCode;
        info.setMoney_amount(amount);
        info.setBusiness_code(businessCode);
        info.setSign(sign);
        PayActivity.start(context, info, requestCode);
    }

    /**
     * Opens the recharge screen, with the amount when one is given.
     */
    public static void moveToRechargeActivity(Context context, String amount, String businessCode, int requestCode) {
        NewChargeMethodActivity.start(context, amount, businessCode, requestCode);
    }

    //endregion

    //region paying

    /**
     * Pays the current payment through the chosen method: the balance (with the pay password),
     * Alipay, or the card reader of the cashier (which reports to the listener).
     */
    public static void mobilePay(final Activity activity, String password, final PayMethodInfo payMethod,
                                 final BusinessListener listener, final Integer requestCode) {
        final long indexId = payMethod.getIndexId();
        // WeChat is refused before any request, so no pay channel is recorded for it.
        if (indexId == PayMethodIndex.WeChatPay) {
            ToastUtil.show("暂不支持微信支付");
            return;
        }
        final PayPrepareInfo prepareInfo = PaymentInfo.getInstance().getPayPrepareInfo();
        // The channel is recorded before the request, so it stays set even if the call fails.
        PaymentInfo.getInstance().setPayChannel(indexId);
        // A payment by code sends its amount converted by MoneyUtil.toCent, its code and its sign.
        // Otherwise the prepared order is sent through MobilePayRequestData with no card. Both
        // carry the password.
        Call<StdResponse<ThirdPartyPaymentResultDTO>> call = prepareInfo.isPayByPaymentCode
                ? ServiceAccessor.getWalletSpayService().payByPaymentCode(MoneyUtil.toCent(prepareInfo.getMoney_amount()),
                prepareInfo.paymentCode, payMethod.getChannelName(), prepareInfo.getSign(), password)
                : ServiceAccessor.getWalletSpayService().mobilePay(
                new MobilePayRequestData(payMethod.getChannelName(), prepareInfo, null, password));
        // The dialog covers only the server request. Alipay and the card reader start after it is
        // dismissed.
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        call.enqueue(new Callback<StdResponse<ThirdPartyPaymentResultDTO>>() {
            @Override
            public void onResponse(Call<StdResponse<ThirdPartyPaymentResultDTO>> call,
                                   retrofit2.Response<StdResponse<ThirdPartyPaymentResultDTO>> response) {
                loadingDialog.dismiss();
                ThirdPartyPaymentResultDTO result = response.body().getData();
                // The result is read per channel: Alipay takes order_info and the card reader
                // takes secret.
                if (indexId == PayMethodIndex.AliPay) {
                    payWithAlipay(activity, result.order_info, "payment", prepareInfo.getMoney_amount(), requestCode);
                } else if (indexId == PayMethodIndex.FenvetixPos_DebitCard || indexId == PayMethodIndex.FenvetixPos_CreditCard) {
                    // For the card reader only the cashier's listener learns the outcome. This
                    // method does not notify PaymentInfo's listeners.
                    FenvetixPayment.getInstance().startPayment(activity, listener, result.secret);
                } else {
                    // Any other channel, such as the balance, counts as paid as soon as the server
                    // answers.
                    showPayResult(activity, "payment", true, prepareInfo.getMoney_amount(), requestCode);
                }
            }

            @Override
            public void onFailure(Call<StdResponse<ThirdPartyPaymentResultDTO>> call, Throwable t) {
                loadingDialog.dismiss();
                // A failed request only shows a toast. PaymentInfo's listeners are not told.
                NetworkToastUtil.showMessage(t, "支付失败");
            }
        });
    }

    /**
     * Pays the current payment with a bound card; the payment's listeners hear the outcome before
     * the callback does.
     */
    public static void payForOrderUseQuickPay(Activity activity, String password, BankCardInfo card,
                                              final Integer requestCode,
                                              final Callback<StdResponse<ThirdPartyPaymentResultDTO>> callback) {
        PayPrepareInfo prepareInfo = PaymentInfo.getInstance().getPayPrepareInfo();
        PaymentInfo.getInstance().setPayChannel(PayMethodIndex.QuickPay);
        Call<StdResponse<ThirdPartyPaymentResultDTO>> call = prepareInfo.isPayByPaymentCode
                ? ServiceAccessor.getWalletSpayService().payByPaymentCode(MoneyUtil.toCent(prepareInfo.getMoney_amount()),
                prepareInfo.paymentCode, "QUICKPAY", prepareInfo.getSign(), password)
                : ServiceAccessor.getWalletSpayService().mobilePay(new MobilePayRequestData("QUICKPAY", prepareInfo, card, password));
        call.enqueue(new Callback<StdResponse<ThirdPartyPaymentResultDTO>>() {
            @Override
            public void onResponse(Call<StdResponse<ThirdPartyPaymentResultDTO>> call,
                                   retrofit2.Response<StdResponse<ThirdPartyPaymentResultDTO>> response) {
                // The caller's callback gets the response before PaymentInfo's listeners are told.
                callback.onResponse(call, response);
                // retCode is compared ignoring case. Any value other than TRADE_SUCCESS or
                // TRADE_FAIL notifies no listener.
                if ("TRADE_SUCCESS".equalsIgnoreCase(response.body().getData().retCode)) {
                    PaymentInfo.getInstance().notifyAllPaymentIsSuccess(requestCode);
                } else if ("TRADE_FAIL".equalsIgnoreCase(response.body().getData().retCode)) {
                    PaymentInfo.getInstance().notifyAllPaymentIsFailed(requestCode);
                }
            }

            @Override
            public void onFailure(Call<StdResponse<ThirdPartyPaymentResultDTO>> call, Throwable t) {
                // On a network failure only the callback hears of it, and PaymentInfo's listeners
                // are not notified.
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Hands the order to Alipay (off the main thread, as it waits for the user), then reports what
     * it answers: "9000" paid, "6001" cancelled, anything else failed.
     */
    public static void payWithAlipay(final Activity activity, final String orderInfo, final String transType,
                                     final String amount, final Integer requestCode) {
        // pay() blocks until the user is done in Alipay, so it must not run on the main thread.
        // The thread pool keeps it from waiting behind other tasks on AsyncTask's default serial
        // executor.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return new PayTask(activity).pay(orderInfo, true);
            }

            @Override
            protected void onPostExecute(String result) {
                // The answer is matched as text. A null answer counts as failed.
                if (result != null && result.contains("resultStatus={9000}")) {
                    showPayResult(activity, transType, true, amount, requestCode);
                } else if (result != null && result.contains("resultStatus={6001}")) {
                    ToastUtil.show("支付已取消");
                    // A cancel does not open the result screen, unlike success and failure.
                    PaymentInfo.getInstance().notifyAllPaymentIsCanceled(requestCode);
                } else {
                    showPayResult(activity, transType, false, amount, requestCode);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Tells the payment's listeners the outcome, then opens the result screen.
     */
    private static void showPayResult(Activity activity, String transType, boolean success, String amount,
                                      Integer requestCode) {
        if (success) {
            PaymentInfo.getInstance().notifyAllPaymentIsSuccess(requestCode);
        } else {
            PaymentInfo.getInstance().notifyAllPaymentIsFailed(requestCode);
        }
        TransResultActivity.start(activity, transType, success, amount);
    }

    /**
     * @return 0 when WeChat is installed
     */
    public static int isSupportWeChatPay() {
        try {
            // Only the presence of the package is checked, not its version or whether it can pay.
            Sdk.getHostInfo().getApplication().getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    //endregion

    //region pay password

    /**
     * Tells whether the user has set a pay password.
     */
    public static void checkHasPassword(final OnResultListener<Boolean> listener) {
        MobilePayResClient.getInstance().hasPassword(new AbstractRestClient.ResponseCallBack() {
            @Override
            public void onSuccess(Response response) {
                // A missing r_code reads as false, which is taken to mean no password.
                listener.onSuccess(((JSONObject) response.getData()).optBoolean("r_code"));
            }

            @Override
            public void onFailure(Response response, Throwable e) {
                // The listener always gets a Throwable. Without an exception, the server's message
                // is wrapped in one.
                listener.onFailure(e != null ? e : new IllegalStateException(response.getMessage()));
            }
        });
    }

    public static ConfirmDialog showForgetPwdDialog(Context context, String message, int errorCount) {
        return showForgetPwdDialog(context, message, errorCount, false);
    }

    /**
     * After a wrong pay password: offers to recover it (through a card, or for a business account
     * through the page that tells how); the right button is the caller's.
     */
    public static ConfirmDialog showForgetPwdDialog(final Context context, String message, int errorCount,
                                                    final boolean businessAccount) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(message);
        dialog.setLeftButton("忘记密码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A business account's password is recovered through a web page, any other
                // account's through the in-app recovery list.
                if (businessAccount) {
                    WebViewActivity.start(context, Constant.URL_FORGET_BUSINESS_ACCOUNT_CARD_PASSWORD);
                } else {
                    context.startActivity(new Intent(context, ForgetPayPwdListActivity.class));
                }
            }
        });
        dialog.setRightButton("确定", null);
        dialog.show();
        return dialog;
    }

    //endregion

    //region real name and cards

    /**
     * Sends the real name and ID number for the real-name check; a passed check is posted as
     * message 100, on which the screens waiting for it go on.
     */
    public static void sendApply(final Activity activity, String walletEntrance, Map<String, Object> params) {
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        AuthenticateRestClient.getInstance().applyAuthenticate(params, new AbstractRestClient.ResponseCallBack() {
            @Override
            public void onSuccess(Response response) {
                loadingDialog.dismiss();
                // Even a success may carry a server message, and it is shown before the event is
                // posted.
                if (response.hasMessage()) {
                    ToastUtil.show(response.getMessage());
                }
                // Delivered to subscribers of Message on the default bus, which tell this event
                // apart only by what.
                Message message = new Message();
                message.what = 100;
                EventBus.getDefault().post(message);
            }

            @Override
            public void onFailure(Response response, Throwable e) {
                loadingDialog.dismiss();
                NetworkToastUtil.showResponseMessage(response, e, R.string.submit_failed);
            }
        });
    }

    /**
     * Before withdrawing or managing cards: a user without the real-name check goes through it, a
     * user without a pay password sets one, then the screen of the entrance opens.
     */
    public static void checkAuthBankCard(final Activity activity, final View rootView) {
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        ServiceAccessor.getWalletSpayService().getAuditInfo().enqueue(new Callback<StdResponse<AuditInfo>>() {
            @Override
            public void onResponse(Call<StdResponse<AuditInfo>> call, retrofit2.Response<StdResponse<AuditInfo>> response) {
                loadingDialog.dismiss();
                // Without the real-name check the user goes to that screen, and nothing after this
                // runs for this call.
                if (!response.body().getData().isAuthenticated()) {
                    activity.startActivity(new Intent(activity, BindBankcardAuthActivity.class));
                    return;
                }
                checkHasPassword(new OnResultListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean hasPassword) {
                        if (hasPassword) {
                            openEntrance(activity);
                        } else {
                            // With no password the user sets one first. Giving up ends the flow
                            // without a message.
                            PasswordHelper.showSetPassWord(rootView, new PasswordHelper.OnResultListener() {
                                @Override
                                public void onSuccess() {
                                    openEntrance(activity);
                                }

                                @Override
                                public void onFailed() {
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        NetworkToastUtil.showMessage(t, "网络异常");
                    }
                });
            }

            @Override
            public void onFailure(Call<StdResponse<AuditInfo>> call, Throwable t) {
                loadingDialog.dismiss();
                NetworkToastUtil.showMessage(t, "网络异常");
            }
        });
    }

    private static void openEntrance(Activity activity) {
        // The entrance is read from preferences under KEY_ENTRANCE. A missing or unknown value
        // opens nothing, but the real-name screen still finishes.
        String entrance = (String) SharedPreferencesUtils.getParam(activity, KEY_ENTRANCE, "");
        if (Constant.WALLET_WITHDRAW.equals(entrance)) {
            activity.startActivity(new Intent(activity, NewWithdrawActivity.class));
        } else if (Constant.WALLET_MY_BANK_CARD.equals(entrance)) {
            activity.startActivity(new Intent(activity, MyBankCardListActivity.class));
        }
        // The real-name screen has done its part once the check passed.
        if (activity instanceof BindBankcardAuthActivity) {
            activity.finish();
        }
    }

    /**
     * Binds a card for the user: without a card number the number is asked for first; a number the
     * server takes goes on to the reserved phone.
     */
    public static void bankCardIdentify(final Activity activity, String walletEntrance, final SupportBank supportBank,
                                        String amount) {
        // No number yet: the add-card screen asks for it, carrying the chosen bank along.
        if (TextUtils.isEmpty(supportBank.getCardNo())) {
            activity.startActivity(new Intent(activity, AddBankCardActivity.class)
                    .putExtra(Constant.KEY_SUPPORT_SELECT_BANK_CARD, supportBank));
            return;
        }
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        MobilePayResClient.getInstance().bankCardIdentify(activity, supportBank.getCardNo(), "bindcard", amount,
                new AbstractRestClient.ResponseCallBack<IdentifyBankCard>() {
                    @Override
                    public void onSuccess(Response<IdentifyBankCard> response) {
                        loadingDialog.dismiss();
                        IdentifyBankCard card = response.getModel();
                        // A card the server rejects stops here, and the bank name is left
                        // unchanged.
                        if (!card.is_valid()) {
                            ToastUtil.show("暂不支持该银行卡，请更换");
                            return;
                        }
                        // The name the server gives for this number replaces the chosen one before
                        // the reserved phone screen gets it.
                        supportBank.setName(card.getBank_name());
                        activity.startActivity(new Intent(activity, ReservedPhoneActivity.class)
                                .putExtra(Constant.KEY_SUPPORT_SELECT_BANK_CARD, supportBank));
                    }

                    @Override
                    public void onFailure(Response<IdentifyBankCard> response, Throwable e) {
                        loadingDialog.dismiss();
                        NetworkToastUtil.showResponseMessage(response, e, "银行卡识别失败");
                    }
                });
    }

    /**
     * An enterprise withdraws to its business account: with one bound it opens the withdraw
     * screen, otherwise the page where one is added.
     *
     * @param bindStatus 1 when a business account is bound
     */
    public static void cashOutBusinessAccount(Activity activity, boolean hasCard, int bindStatus) {
        // Either a bound business account or hasCard alone is enough to open the withdraw screen.
        if (bindStatus == 1 || hasCard) {
            activity.startActivity(new Intent(activity, NewWithdrawActivity.class)
                    .putExtra(NewWithdrawActivity.KEY_IS_ENTERPRISE_USER, true));
        } else {
            String protocol = generateReactNativePageUrl("dfc_wallet_rn", "/BusinessAccount/Modify");
            com.lanvitor.android.router.core.Router.start(activity, protocol);
        }
    }

    /**
     * @return the router protocol that opens a page of a React Native module
     */
    public static String generateReactNativePageUrl(String module, String path) {
        return Sdk.getHostInfo().getScheme() + "://open/reactnative?module=" + Uri.encode(module)
                + "&props=" + Uri.encode("{\"path\":\"" + path + "\"}");
    }

    //endregion

    /**
     * The POS entry of the wallet home: collection once POS is active, otherwise its activation.
     */
    public static void enablePosOrCollect(Context context) {
        // Decided from the wallet info MyWalletInfoModel holds at the moment of the call.
        Class<?> target = MyWalletInfoModel.getInstance().getMyWalletInfo().isPosActive()
                ? CollectActivity.class : OpenPosActivity.class;
        Intent intent = new Intent(context, target);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK. From an Activity the screen stays in the current task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
