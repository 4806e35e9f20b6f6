package com.fenvetix.cashier.net;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A bank that accepts payments, with the remittance modes it offers (ordinary, batch, express),
 * or one of the user's saved cards at that bank.
 */
public class OpenBankInfo implements Serializable {
    public String bankName = "";
    public String bankNo = "";
    public String paymentFlag = "";
    public String batchFlag = "";
    public String commonFlag = "";
    public String bankAliasB = "";
    public String bankAliasP = "";
    public String cardNo = "";
    public String accountName = "";
    public String statusCode = "";
    public String statusText = "";
    public String iconUrl = "";

    /**
     * optString gives "" for a missing key, so absent fields stay empty rather than null. cardNo,
     * accountName, statusCode and statusText are not read here and keep their "" defaults.
     */
    public static OpenBankInfo fromJson(JSONObject json) {
        OpenBankInfo info = new OpenBankInfo();
        info.bankName = json.optString("bankName");
        info.bankNo = json.optString("bankNo");
        info.paymentFlag = json.optString("paymentFlag");
        info.batchFlag = json.optString("batchFlag");
        info.commonFlag = json.optString("commonFlag");
        info.bankAliasB = json.optString("bankAliasB");
        info.bankAliasP = json.optString("bankAliasP");
        info.iconUrl = json.optString("iconUrl");
        return info;
    }
}
