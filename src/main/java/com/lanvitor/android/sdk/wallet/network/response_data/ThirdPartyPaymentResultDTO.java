/*
 * Combined payment response holding order fields, the quick-pay fields that QuickPayResultData
 * copies, and WeChat payment fields in one flat object.
 */
package com.lanvitor.android.sdk.wallet.network.response_data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 第三方支付返回数据
 */
public final class ThirdPartyPaymentResultDTO implements Serializable {

    public String order_id; //订单id
    public String outer_trade_no; //外部交易号
    public String amount; //金额
    public String created_at; //创建日期
    public boolean pay_ok; //是否应答正确

    //快捷支付部分
    public String realAmount;
    public String retCode;
    public String retMsg;
    public String errMsg;
    public String seqNo;
    public String tradeTime;

    //微信
    public String order_info;
    public String sign;
    public String timestamp;
    public String nonce_str;
    public String secret;
    /**
     * package is a reserved word in Java, so the JSON key is mapped onto packageStr.
     */
    @SerializedName("package")
    public String packageStr;
    public String prepayid;
}
