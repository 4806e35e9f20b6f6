/*
 * Response to sending a card-binding verification code, echoing the card's id, channel, bank name,
 * number, tail and bank code.
 */
package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;

/**
 * 绑定卡-发送验证码-响应体
 */
public final class CaptchaCheckDTO implements Serializable {
    public String bankcardId; //银行卡id
    public String channel;
    public String bank_name;
    public String bank_num;
    public String tail_num;
    public String bankCode; //银行编码
}
