package com.fenvetix.cashier.ui.core;

/**
 * The businesses the cashier runs. PARAM_VALIDATION is the step that checks the caller's request
 * before any business screen opens.
 */
public enum BusinessCode {
    /**
     * FenvetixPayment maps the request's "businessCode" to these names with valueOf. Renaming a
     * constant changes which requests match.
     */
    PARAM_VALIDATION,
    COLLECTION,
    ORDER_COLLECTION,
    MERCHANT_REGISTER,
    CORRECT_MERCHANT_INFO,
    SET_PASSWORD,
    DEVICE_BIND,
    REVOCATION,
    BALANCE_QUERY,
    PHONE_RECHARGE,
    REMITTANCE,
    CREDIT_CARD_PAYMENT,
    MERCHANT_RECHARGE,
    RECORD_QUERY
}
