/*
 * Result of a bank card information check, holding only the bind identifier.
 */
package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;

/**
 * 银行卡信息校验结果
 */
public final class BankInfoCheckDTO implements Serializable {
    public String bindNo; //绑卡唯一ID

}
