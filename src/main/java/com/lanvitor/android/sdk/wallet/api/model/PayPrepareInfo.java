/*
 * Holds the pre-trade details of a payment or recharge, parsed from the server with Gson and
 * passed around by Java serialization. fromJson builds a new instance, and the two money getters
 * strip commas from their text before it is used. A custom writeObject/readObject pair carries the
 * transient Gson JsonObject extension field as JSON text. isPayByPaymentCode is fixed at
 * construction, so code that pays by code must use the boolean constructor.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.lanvitor.android.sdk.wallet.utils.StringUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

/**
 * 描述: 汽车银行预交易信息实体
 * <p/>
 */
public class PayPrepareInfo implements Serializable, JsonConvertable<PayPrepareInfo> {

    private static final long serialVersionUID = 52335133913301L;
    private String outer_trade_no;
    private String orderId;
    private String trade_list;
    /**
     * 总金额
     */
    private String money_amount;

    /**
     * 实付金额
     */
    private String realPayAmount;

    /**
     * 手续费
     */
    private String fee;

    private String sign;
    private String seller_acc_type;
    private String created_at;
    /**
     * 订单详细信息
     */
    private transient JsonObject order_info_extension;
    /**
     * 业务场景
     */
    private String business_code;

    /**
     * 是否是通过付款码支付的
     */
    public final boolean isPayByPaymentCode;

    public String paymentCode;

    /**
     * Used by Gson and by default callers; it makes isPayByPaymentCode false.
     */
    public PayPrepareInfo() {
        this(false);
    }

    public PayPrepareInfo(boolean isPayByPaymentCode) {
        this.isPayByPaymentCode = isPayByPaymentCode;
    }

    /**
     * Prints only the trade number, order id and total amount, leaving out sign and the extension.
     */
    @Override
    public String toString() {
        return " outer_trade_no: "+outer_trade_no+" orderid: "+orderId+" money_amount: "+money_amount;
    }

    /**
     * Excluding only static fields replaces Gson's default exclusion of transient and static ones.
     * The transient order_info_extension is therefore filled from JSON too, while serialVersionUID
     * is still skipped. The result is a new object, not the receiver.
     */
    @Override
    public PayPrepareInfo fromJson(Context ctx, JSONObject jsonObject) {
        return new GsonBuilder().excludeFieldsWithModifiers(
                Modifier.STATIC
        ).create().fromJson(jsonObject.toString(), PayPrepareInfo.class);
    }

    /************getter and setter**********************************************************************************************************/


    public String getOuter_trade_no() {
        return outer_trade_no;
    }

    public void setOuter_trade_no(String outer_trade_no) {
        this.outer_trade_no = outer_trade_no;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTrade_list() {
        return trade_list;
    }

    public void setTrade_list(String trade_list) {
        this.trade_list = trade_list;
    }

    public String getMoney_amount() {
        return money_amount;
    }

    public void setMoney_amount(String money_amount) {
        this.money_amount = money_amount;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSeller_acc_type() {
        return seller_acc_type;
    }

    public void setSeller_acc_type(String seller_acc_type) {
        this.seller_acc_type = seller_acc_type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }


    public JsonObject getOrder_info_extension() {
        return order_info_extension;
    }

    public void setOrder_info_extension(JsonObject order_info_extension) {
        this.order_info_extension = order_info_extension;
    }

    public String getBusiness_code() {
        return business_code;
    }

    public void setBusiness_code(String business_code) {
        this.business_code = business_code;
    }


    /**
     * Returns the amount with thousands separators removed, so "1,234.50" becomes "1234.50"; a
     * null or blank value yields "0".
     */
    public String getRealPayAmount() {
        if (!StringUtils.isBlank(realPayAmount))
            return realPayAmount.replace(",", "");  //去掉逗号分隔符
        return "0";
    }

    public void setRealPayAmount(String realPayAmount) {
        this.realPayAmount = realPayAmount;
    }

    /**
     * Same handling as getRealPayAmount: commas are stripped, and a blank or null value becomes
     * "0".
     */
    public String getFee() {
        if (!StringUtils.isBlank(fee))
            return fee.replace(",", "");  //去掉逗号分隔符
        return "0";
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    /**************************getter and setter done*********************************************************************************************/
    /**
     * ***********************序列化 和反序列化********************************
     */

    private void writeObject(ObjectOutputStream s) throws IOException {
        // The default fields go first, then the extension as JSON text, and readObject must read
        // them in the same order. writeUTF throws UTFDataFormatException when the encoded text
        // exceeds 65535 bytes.
        s.defaultWriteObject();
        s.writeUTF(order_info_extension == null ? "" : order_info_extension.toString());
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        String jsonStr = s.readUTF();
        // An empty string stands for a null extension on the writing side, so the field stays null
        // on read.
        if (!TextUtils.isEmpty(jsonStr))
            order_info_extension = new Gson().fromJson(jsonStr, JsonObject.class);
    }

    /** ***********************序列化 和反序列化done********************************/
}
