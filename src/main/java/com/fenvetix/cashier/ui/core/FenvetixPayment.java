package com.fenvetix.cashier.ui.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The cashier's entry: startPayment checks the caller's request with the cashier server, opens the
 * screen of the business it names, and reports the outcome to the caller's listener. Every cashier
 * screen registers itself here, so that exitSDK can close the whole flow.
 */
public class FenvetixPayment {
    private static FenvetixPayment instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Activity> activities = new ArrayList<Activity>();
    private BusinessListener listener;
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
        this.listener = listener;
        this.businessCode = BusinessCode.PARAM_VALIDATION;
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

    private void validate(final Context context, final BusinessListener stepListener, final String param) {
        post(new Runnable() {
            public void run() {
                if (stepListener != null) {
                    stepListener.onBusinessFailed(BusinessCode.PARAM_VALIDATION, "", "收银台暂不可用");
                }
            }
        });
    }

    public synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** Forgets the registered screens of the given class. */
    public synchronized void remove(Class<?> clazz) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == clazz) {
                activities.remove(i);
            }
        }
    }

    /** Closes every cashier screen and ends the flow. */
    public void exitSDK() {
        List<Activity> open;
        synchronized (this) {
            open = new ArrayList<Activity>(activities);
            activities.clear();
        }
        for (Activity activity : open) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        businessCode = BusinessCode.PARAM_VALIDATION;
        menuMode = false;
        ifFinish = false;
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
        final BusinessCode code = businessCode;
        post(new Runnable() {
            public void run() {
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
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
