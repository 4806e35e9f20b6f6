/*
 * List of margin accounts for payout, each with a name, a number, balances kept as strings, a
 * business code and flags for showing withdraw and recharge actions.
 */
package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;
import java.util.List;

/**
 * 保证金出款
 */
public class EarnestMoneyList implements Serializable {

    public List<EarnestMoneyItem> items;

    public static class EarnestMoneyItem implements Serializable {
        public String accountName;// 账户名
        public String accountCode;// 账户号
        public String availableBalance;// 可用金额
        public String frozenBalance;// 冻结金额
        public String businessCode;
        public boolean showWithdraw;
        public boolean showRecharge;
    }

}
