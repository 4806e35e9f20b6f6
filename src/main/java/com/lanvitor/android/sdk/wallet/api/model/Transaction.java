/*
 * Carries one payment request: payer name and mobile, order id, amount, creation time, callback,
 * billing code, recharge id and who bears the fee. fromJson fills the receiver by hand from an
 * org.json object and returns it, and the class is also Serializable. JSON keys differ from field
 * names here (name feeds accountName, created_at feeds createTime), so the whole mapping lives in
 * fromJson. state is the one field fromJson never sets; only setState changes it.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import android.content.Context;

import com.lanvitor.android.sdk.wallet.utils.JsonHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class Transaction implements Serializable, JsonConvertable<Transaction> {

    private String accountName; //行为主体
    private String mobilePhone;
    private String orderId;     //订单ID
    private String amount;      //费用，单位分
    private long createTime;    //交易创建时间

    private String secret;

    private String transaction_code; // 账单号
    private String callBackUrl;      // callback
    private String order_info_extension;    // 计费时间
    /**
     * 充值流水单号
     */
    private String  recharge_id;
    /**
     * 手续费   0为由我方承担 1用户承担
     */
    private int sfee;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * 交易状态
     */
    private int state;
    /**
     * Overwrites this instance's fields and returns this, so reusing one Transaction for a second
     * parse replaces every field except state; a null object returns null and leaves the instance
     * as it was.
     */
    @Override
    public Transaction fromJson(Context context, JSONObject jsonObject) {

        if (jsonObject == null) return null;

        accountName = JsonHelper.optString(jsonObject, "name");
        mobilePhone = JsonHelper.optString(jsonObject, "mobile");
        orderId = JsonHelper.optString(jsonObject, "order_id");
        // Uses org.json's optString with an explicit fallback, so a missing amount becomes the
        // text "0".
        amount = jsonObject.optString("amount", "0");
        // Multiplies by 1000, treating created_at as seconds and storing milliseconds, so
        // 1500000000 becomes 1500000000000. optLong gives 0 when the key is missing or not
        // numeric, which stays 0.
        createTime = jsonObject.optLong("created_at") * 1000;
        secret = JsonHelper.optString(jsonObject, "secret");
        callBackUrl = JsonHelper.optString(jsonObject, "callback_url");
        transaction_code = JsonHelper.optString(jsonObject, "transaction_code");
        order_info_extension = JsonHelper.optString(jsonObject,"order_info_extension");
        recharge_id = JsonHelper.optString(jsonObject, "recharge_id");
        // optInt falls back to 1 when the key is absent or not numeric, so only an explicit 0 or
        // "0" selects the other fee bearer.
        sfee = jsonObject.optInt("sfee",1);     //默认手续费由用户承担
        return this;
    }
    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }

    public String getTransaction_code() {
        return transaction_code;
    }

    public void setTransaction_code(String transaction_code) {
        this.transaction_code = transaction_code;
    }

    public String getOrder_info_extension() {
        return order_info_extension;
    }

    public void setOrder_info_extension(String order_info_extension) {
        this.order_info_extension = order_info_extension;
    }

    public String getRecharge_id() {
        return recharge_id;
    }

    public void setRecharge_id(String recharge_id) {
        this.recharge_id = recharge_id;
    }

    public int getSfee() {
        return sfee;
    }

    public void setSfee(int sfee) {
        this.sfee = sfee;
    }
}
