/*
 * Single flag telling whether the current bank card may be used.
 */
package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;

/**
 * 检查当前的银行卡能否使用
 */
public final class CheckIsBankCardAuthorityDTO implements Serializable {
    public boolean authorityFlg;
}
