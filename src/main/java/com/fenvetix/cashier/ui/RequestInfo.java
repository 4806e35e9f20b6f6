package com.fenvetix.cashier.ui;

/**
 * A partner's order as the request-building proxy takes it.
 */
public class RequestInfo {
    /**
     * Every field starts as an empty string, so a getter returns "" and not null for a field never
     * filled.
     */
    private String channelCode = "";
    private String orderId = "";
    private String amount = "";
    private String userId = "";
    private String phoneNumber = "";
    private String productName = "";
    private String productDesc = "";
    private String remark = "";
    private String callbackUrl = "";
    private String randnum = "";
    private String timestamp = "";
    private String expriredtime = "";
    private String optCode = "";
    private String ver = "";

    public String getChannelCode() {
        return channelCode;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * The amount is kept as text; no format is checked here.
     */
    public String getAmount() {
        return amount;
    }

    public String getUserId() {
        return userId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getRemark() {
        return remark;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getRandnum() {
        return randnum;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getExpriredtime() {
        return expriredtime;
    }

    public String getOptCode() {
        return optCode;
    }

    public String getVer() {
        return ver;
    }
}
