/*
 * RecyclerView adapter for earnest-money accounts, inflating one walletsdk_item_earnest_money row
 * per item. The row's withdraw action is passed back through WithdrawCallback, while the other
 * actions are handled in EarnestMoneyHolder.
 */
package com.lanvitor.android.sdk.wallet.adapter;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.network.response_data.EarnestMoneyList;

public class EarnestMoneyAdapter extends BaseRecyclerViewAdapter<EarnestMoneyList.EarnestMoneyItem, EarnestMoneyHolder> {
    /**
     * EarnestMoneyHolder reads this field through the adapter it receives in onBind, whenever a
     * withdraw button is tapped.
     */
    final WithdrawCallback withdrawCallback;
    final boolean isEnterpriseUser;

    public EarnestMoneyAdapter(boolean isEnterpriseUser, @NonNull WithdrawCallback withdrawCallback) {
        this.isEnterpriseUser = isEnterpriseUser;
        this.withdrawCallback = withdrawCallback;
    }

    @Override
    public EarnestMoneyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EarnestMoneyHolder(inflateView(parent, R.layout.walletsdk_item_earnest_money));
    }

    public interface WithdrawCallback {
        void withdraw(EarnestMoneyList.EarnestMoneyItem item);
    }
}
