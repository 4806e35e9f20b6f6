package com.fenvetix.cashier.ui.core;

/**
 * How the cashier reports a business to its caller. Every call comes on the main thread.
 */
public interface BusinessListener {
    /**
     * After PARAM_VALIDATION succeeds, param is the request string that was checked.
     */
    void onBusinessSucceed(BusinessCode businessCode, String param);

    void onBusinessFailed(BusinessCode businessCode, String errorCode, String errorMessage);

    void onBusinessTimeout(BusinessCode businessCode);

    /**
     * FenvetixPayment reports the business that was current when the event was raised.
     */
    void onInterrupted(BusinessCode businessCode, int reason, String message);
}
