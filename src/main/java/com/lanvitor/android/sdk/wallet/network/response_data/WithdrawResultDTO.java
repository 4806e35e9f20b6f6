package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;

/**
 * 提现响应结果
 */
public final class WithdrawResultDTO implements Serializable {

    /**
     * Serializable itself, so a WithdrawResultDTO with a non-null result can be serialized.
     */
    public static final class Result implements Serializable {
        public String fundoutOrderNo; // 交易单号
        public String paymentOrderNo; // 支付流水号
    }

    public Result result;
    public String fundoutTime;
}
