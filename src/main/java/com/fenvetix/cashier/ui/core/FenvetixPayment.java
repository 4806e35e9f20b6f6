package com.fenvetix.cashier.ui.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.network.api.BusinessApi;
import com.fenvetix.cashier.session.AppSession;
import com.fenvetix.cashier.ui.common.FenvetixLoginActivity;
import com.fenvetix.cashier.ui.phone.balance.QueryBalanaceInfo;
import com.fenvetix.cashier.ui.phone.balance.QueryBalanceActivity;
import com.fenvetix.cashier.ui.phone.collection.CollectionPaymentActivity;
import com.fenvetix.cashier.ui.phone.collection.CollectionTransInfo;
import com.fenvetix.cashier.ui.phone.common.DeviceManagementActivity;
import com.fenvetix.cashier.ui.phone.common.FenvetixAmoutInputActivity;
import com.fenvetix.cashier.ui.phone.creditcardpayment.CreditCardPaymentInfo;
import com.fenvetix.cashier.ui.phone.creditcardpayment.CreditCardPaymentMainActivity;
import com.fenvetix.cashier.ui.phone.entrance.MainEntranceActivity;
import com.fenvetix.cashier.ui.phone.merchantrecharege.FenvetixMerchantRechargeConfirmActivity;
import com.fenvetix.cashier.ui.phone.merchantrecharege.MerchantRechargeTransInfo;
import com.fenvetix.cashier.ui.phone.mobilecharge.FenvetixRechargeOrderInputActivity;
import com.fenvetix.cashier.ui.phone.mobilecharge.MobileRechargeInfo;
import com.fenvetix.cashier.ui.phone.myaccount.FenvetixServiceProtocolActivity;
import com.fenvetix.cashier.ui.phone.recordsquery.RecordsQuerySelectionActivity;
import com.fenvetix.cashier.ui.phone.remittance.RemittanceOrderInputActivity;
import com.fenvetix.cashier.ui.phone.remittance.RemittanceTransInfo;
import com.fenvetix.cashier.ui.phone.revocation.RevocationConfirmActivity;
import com.fenvetix.cashier.ui.phone.revocation.RevocationInfo;
import com.fenvetix.cashier.util.NetworkErrors;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The cashier's entry: startPayment checks the caller's request with the cashier server, opens the
 * screen of the business it names, and reports the outcome to the caller's listener. Every cashier
 * screen registers itself here, so that exitSDK can close the whole flow.
 */
public class FenvetixPayment {
    /** The request is good, but the merchant has to log in (bind this app) first. */
    public static final String CODE_LOGIN_NEEDED = "1001";
    /**
     * Created lazily under the class lock, and shared by the whole flow.
     */
    private static FenvetixPayment instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only read or changed while holding this object's lock.
     */
    private final List<Activity> activities = new ArrayList<Activity>();
    private BusinessListener listener;
    /**
     * Stays PARAM_VALIDATION until a checked request that needs no login opens a business. exitSDK
     * resets it.
     */
    private BusinessCode businessCode = BusinessCode.PARAM_VALIDATION;
    private String callBackAction = "";
    private boolean menuMode;
    private boolean selfDialog;
    private boolean ifFinish;

    public static synchronized FenvetixPayment getInstance() {
        if (instance == null) {
            instance = new FenvetixPayment();
        }
        return instance;
    }

    /**
     * Starts a business for the caller: the request string (from the caller's server) is checked,
     * then the business it names opens. The outcome reaches the listener.
     */
    public void startPayment(Context context, BusinessListener listener, String param) {
        // Only this listener hears the later business outcomes through onPayment*.
        this.listener = listener;
        this.businessCode = BusinessCode.PARAM_VALIDATION;
        // A pending close from an earlier flow is dropped for the new one.
        this.ifFinish = false;
        validate(context, listener, param);
    }

    /**
     * Checks a new request string from within the flow (after login, registration or a new
     * password). The given listener hears how the check goes; the caller's listener stays.
     */
    public void retryPay(Activity activity, BusinessListener stepListener, String param) {
        validate(activity, stepListener, param);
    }

    /**
     * Checks the request on a worker thread. The answer names the business, the merchant and the
     * user; "1001" asks for the merchant's login first. How the check goes reaches stepListener
     * as PARAM_VALIDATION; then the business's first screen opens.
     */
    private void validate(final Context context, final BusinessListener stepListener, final String param) {
        // Set on the caller's thread before the worker starts, so the request can use them.
        AppConfig.appContext = context.getApplicationContext();
        AppConfig.context = AppConfig.appContext;
        // The dialog only shows when the caller has none of its own, the context is an Activity,
        // and this runs on the main thread. A dialog needs an activity window and the UI thread.
        final ProgressDialog waiting = !selfDialog && context instanceof Activity && Looper.myLooper() == Looper.getMainLooper()
                ? ProgressDialog.show(context, null, "正在验证商户信息") : null;
        new Thread(new Runnable() {
            public void run() {
                boolean unreachable = false;
                String message = "";
                ApiResult result = null;
                try {
                    // An IOException is reported as a timeout. Any other exception fails with
                    // NetworkErrors' message and an empty code.
                    result = BusinessApi.getInstance().payBusiness(param);
                } catch (IOException e) {
                    unreachable = true;
                } catch (Exception e) {
                    message = NetworkErrors.getErrorMessage(e);
                }
                final ApiResult answer = result;
                final boolean timedOut = unreachable;
                final String failCode = answer != null ? answer.code : "";
                final String failMessage = answer != null ? answer.message : message;
                // Runs on the main thread, so the dialog closes, the listener hears, and the
                // screen starts there, in that order.
                post(new Runnable() {
                    public void run() {
                        if (waiting != null) {
                            waiting.dismiss();
                        }
                        // With no step listener nothing is reported or opened, even for a good
                        // answer.
                        if (stepListener == null) {
                            return;
                        }
                        if (timedOut) {
                            stepListener.onBusinessTimeout(BusinessCode.PARAM_VALIDATION);
                        } else if (answer != null && answer.payload instanceof JSONObject
                                && (ApiResult.SUCCESS.equals(answer.code) || CODE_LOGIN_NEEDED.equals(answer.code))) {
                            stepListener.onBusinessSucceed(BusinessCode.PARAM_VALIDATION, param);
                            open(context, (JSONObject) answer.payload, CODE_LOGIN_NEEDED.equals(answer.code));
                        } else {
                            stepListener.onBusinessFailed(BusinessCode.PARAM_VALIDATION, failCode, failMessage);
                        }
                    }
                });
            }
        }, "cashier-validate").start();
    }

    /** Takes in the checked request and opens the screen its business starts with. */
    private void open(Context context, JSONObject request, boolean loginNeeded) {
        // The old screens close before the new one starts. The new one then registers itself into
        // the emptied list.
        if (ifFinish) {
            closeScreens();
            ifFinish = false;
        }
        callBackAction = request.optString("callbackAction", "");
        menuMode = request.optBoolean("menuMode", false);
        BusinessCode code;
        try {
            // A missing or unknown name opens COLLECTION. valueOf is case-sensitive.
            code = BusinessCode.valueOf(request.optString("businessCode", "COLLECTION"));
        } catch (IllegalArgumentException e) {
            code = BusinessCode.COLLECTION;
        }
        PaymentForCallTransInfo transInfo = transInfoOf(code);
        transInfo.unpackValidateResult(request);
        // While a login is needed, businessCode and the session keep their earlier values.
        if (!loginNeeded) {
            businessCode = code;
            startSession(request, transInfo);
        }
        // Login comes before the menu, and the menu comes before the business's own first screen.
        Intent intent = new Intent(context, loginNeeded ? FenvetixLoginActivity.class
                : menuMode ? MainEntranceActivity.class : firstScreenOf(code, transInfo));
        intent.putExtra("trans_info", transInfo);
        // Starting an activity from a non-activity context requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Businesses not listed, e.g. COLLECTION and ORDER_COLLECTION, use CollectionTransInfo.
     */
    private static PaymentForCallTransInfo transInfoOf(BusinessCode code) {
        switch (code) {
            case REVOCATION:
                return new RevocationInfo();
            case BALANCE_QUERY:
                return new QueryBalanaceInfo();
            case PHONE_RECHARGE:
                return new MobileRechargeInfo();
            case REMITTANCE:
                return new RemittanceTransInfo();
            case CREDIT_CARD_PAYMENT:
                return new CreditCardPaymentInfo();
            case MERCHANT_RECHARGE:
                return new MerchantRechargeTransInfo();
            default:
                return new CollectionTransInfo();
        }
    }

    private static Class<?> firstScreenOf(BusinessCode code, PaymentForCallTransInfo transInfo) {
        switch (code) {
            case COLLECTION:
            case ORDER_COLLECTION:
                // An amount given in the request skips the amount input screen.
                return transInfo.getAmount().length() > 0 ? CollectionPaymentActivity.class : FenvetixAmoutInputActivity.class;
            case REVOCATION:
                return RevocationConfirmActivity.class;
            case BALANCE_QUERY:
                return QueryBalanceActivity.class;
            case PHONE_RECHARGE:
                return FenvetixRechargeOrderInputActivity.class;
            case REMITTANCE:
                return RemittanceOrderInputActivity.class;
            case CREDIT_CARD_PAYMENT:
                return CreditCardPaymentMainActivity.class;
            case MERCHANT_RECHARGE:
                return FenvetixMerchantRechargeConfirmActivity.class;
            case RECORD_QUERY:
                return RecordsQuerySelectionActivity.class;
            case DEVICE_BIND:
                return DeviceManagementActivity.class;
            default:
                // PARAM_VALIDATION, MERCHANT_REGISTER, CORRECT_MERCHANT_INFO and SET_PASSWORD end
                // up here.
                return FenvetixServiceProtocolActivity.class;
        }
    }

    /** The user, merchant and terminal of the checked request become the cashier's session. */
    private static void startSession(JSONObject request, PaymentForCallTransInfo transInfo) {
        // optString gives "" for a missing field, so an absent field clears the earlier session
        // value.
        String userToken = request.optString("userToken");
        String userId = request.optString("userId");
        String phone = request.optString("phoneNumber");
        AppConfig.TransType.userToken = userToken;
        AppConfig.TransType.userId = userId;
        AppConfig.TransType.phoneNumber = phone;
        AppConfig.TransType.mobile = phone;
        AppConfig.TransType.ownerPhone = phone;
        // With no loginName the phone number is used.
        AppConfig.TransType.loginName = request.optString("loginName", phone);
        AppConfig.TransType.channelCode = transInfo.getChannelCode();
        AppConfig.loginName = AppConfig.TransType.loginName;
        AppConfig.loginUser.userId = userId;
        AppConfig.loginUser.userToken = userToken;
        AppConfig.loginInfo.userId = userId;
        AppConfig.loginInfo.token = userToken;
        AppConfig.terminalId = request.optString("terminalId");
        AppConfig.termId = AppConfig.terminalId;
        AppConfig.minCode = transInfo.getMinCode();
        AppConfig.servicePhone = request.optString("servicePhone");

        // A new MerchantInfo every time, so a request without "merchantInfo" leaves an empty
        // merchant rather than the earlier one.
        AppConfig.MerchantInfo merchant = new AppConfig.MerchantInfo();
        JSONObject json = request.optJSONObject("merchantInfo");
        if (json != null) {
            merchant.setMerchantName(json.optString("merchantName"));
            merchant.setMerchantNo(json.optString("merchantNo"));
            merchant.setSettleAccountName(json.optString("settleAccountName"));
            merchant.setSettleAccountNo(json.optString("settleAccountNo"));
            merchant.setSettleAccountType(json.optString("settleAccountType"));
            merchant.setSettleMode(json.optString("settleMode"));
            JSONArray opCodes = json.optJSONArray("opCodes");
            // A missing "opCodes" array adds no codes.
            for (int i = 0; opCodes != null && i < opCodes.length(); i++) {
                merchant.getOpCodes().add(opCodes.optString(i));
            }
        }
        AppConfig.merchantInfo = merchant;
        AppConfig.merchantName = merchant.getMerchantName();
        AppConfig.businessName = merchant.getMerchantName();
        AppConfig.merchantNo = merchant.getMerchantNo();
        // A missing "merchantStatus" becomes 0.
        AppConfig.merchantStatus = request.optInt("merchantStatus", 0);
        AppSession.merchantInfo = merchant;
        AppSession.merchantStatus = AppConfig.merchantStatus;
        AppSession.userSession.userId = userId;
    }

    public synchronized void addActivity(Activity activity) {
        // Registering a screen twice keeps one entry.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** Forgets the registered screens of the given class. */
    public synchronized void remove(Class<?> clazz) {
        // Walking backwards lets removal skip nothing. Only the exact class matches, not its
        // subclasses.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == clazz) {
                activities.remove(i);
            }
        }
    }

    /** Closes every cashier screen and ends the flow. */
    public void exitSDK() {
        closeScreens();
        businessCode = BusinessCode.PARAM_VALIDATION;
        menuMode = false;
        ifFinish = false;
    }

    private void closeScreens() {
        List<Activity> open;
        synchronized (this) {
            // Copied and cleared under the lock, then finished outside it. The loop never walks
            // the live list, which screens may change through remove.
            open = new ArrayList<Activity>(activities);
            activities.clear();
        }
        for (Activity activity : open) {
            // Screens already finishing are not finished again.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public BusinessCode getBusinessCode() {
        return businessCode;
    }

    public void setBusinessCode(BusinessCode businessCode) {
        this.businessCode = businessCode;
    }

    /** The action of the caller's screen that hears the result (ValidateActivity starts it). */
    public String getCallBackAction() {
        return callBackAction;
    }

    /** True when the request opened the cashier's menu rather than one business. */
    public boolean isMenuMode() {
        return menuMode;
    }

    /** True when the caller shows its own waiting dialog while the request is checked. */
    public void setSelfDialog(boolean selfDialog) {
        this.selfDialog = selfDialog;
    }

    /** When set, the screens open so far close once the next checked request opens its screen. */
    public void setIfFinish(boolean ifFinish) {
        this.ifFinish = ifFinish;
    }

    public void onPaymentSuccess(final String param) {
        // The business is taken at call time, so a change before the post runs does not alter the
        // report.
        final BusinessCode code = businessCode;
        post(new Runnable() {
            public void run() {
                // A missing listener drops the report.
                if (listener != null) {
                    listener.onBusinessSucceed(code, param);
                }
            }
        });
    }

    public void onPaymentFailed(final String param, final String errMsg) {
        final BusinessCode code = businessCode;
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onBusinessFailed(code, param, errMsg);
                }
            }
        });
    }

    public void onPaymentTimeout() {
        final BusinessCode code = businessCode;
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onBusinessTimeout(code);
                }
            }
        });
    }

    public void onInterrupted(final int reason, final String message) {
        final BusinessCode code = businessCode;
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onInterrupted(code, reason, message);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        // On the main thread the report runs at once, in call order. Otherwise it is queued there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
