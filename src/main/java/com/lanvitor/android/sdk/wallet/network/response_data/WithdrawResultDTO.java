package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;

/**
 * 提现响应结果
 */
public final class WithdrawResultDTO implements Serializable {

    /**
     * Not Serializable itself, so serializing a WithdrawResultDTO with a non-null result will
     * fail.
     */
    public static final class Result {
        public String fundoutOrderNo; // 交易单号
        public String paymentOrderNo; // 支付流水号
    }

    public Result result;
    public String fundoutTime;
}
