/*
 * String constants naming business kinds; SOURCE retention drops the annotation at compile time,
 * so only the constants are used.
 */
package com.lanvitor.android.sdk.wallet.network.constant_data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 业务类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface BusinessType {
    String Recharge = "recharge"; // 充值
    String Withdraw = "withdraw"; // 提现
    String DirectPay = "directpay"; // 直接支付
    String Payment = "payment"; // 普通支付
    String Refund = "refund"; // 退款
}
