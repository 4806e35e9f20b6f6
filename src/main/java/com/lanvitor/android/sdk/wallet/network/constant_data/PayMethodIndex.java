package com.lanvitor.android.sdk.wallet.network.constant_data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 支付方式
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PayMethodIndex {
    /**
     * 支付宝支付
     */
    long AliPay = 1;
    /**
     * 微信支付
     */
    long WeChatPay = 2;
    /**
     * POS-刷储蓄卡
     */
    long FenvetixPos_DebitCard = 3;
    /**
     * POS-刷信用卡
     */
    long FenvetixPos_CreditCard = 4;
    /**
     * 快捷支付
     */
    long QuickPay = 5;
    /**
     * 钱包余额
     */
    long WalletBalance = 6;
}
