/*
 * Order creation response carrying only the order number, outOrderNo.
 */
package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;

/**
 * 后台下单响应体封装
 */
public final class OrderDTO implements Serializable {
    public String outOrderNo; //订单号
}
