/*
 * Response wrapper for a list of bound bank cards, each carrying its channel, bank, number parts,
 * type and icon link.
 */
package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;
import java.util.List;

// 银行卡信息封装
public final class BankCardListWithChannelDTO implements Serializable {
    public List<BankCardDTO> bankcards;

    public static final class BankCardDTO implements Serializable {
        public String bankcardId; //银行卡id
        public String channel;
        public String bank_name;
        /**
         * Boxed Boolean, so it stays null when the response omits it.
         */
        public Boolean is_valid;
        public String bank_num;
        public String tail_num;
        public String bankCode; //银行编码
        public int cardType;//银行卡类型
        public String iconUrl;//银行卡icon的url
    }
}
