/*
 * Binds one earnest-money account to a row with its name, remaining and frozen amounts, and three
 * actions. The details action opens the account's transaction record and recharge opens the
 * recharge screen. Withdraw calls back into the owning EarnestMoneyAdapter.
 */
package com.lanvitor.android.sdk.wallet.adapter;

import android.view.View;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.activity.NewChargeMethodActivity;
import com.lanvitor.android.sdk.wallet.activity.TransRecordActivity;
import com.lanvitor.android.sdk.wallet.network.response_data.EarnestMoneyList;

class EarnestMoneyHolder extends BaseRecyclerViewAdapter.BaseRecyclerViewHolder<EarnestMoneyList.EarnestMoneyItem> {
    final TextView earnestMoneyName;
    final TextView remainingAmount;
    final TextView frozenAmount;
    final View viewDetails;
    final View recharge;
    final View withdraw;

    EarnestMoneyHolder(View itemView) {
        super(itemView);
        earnestMoneyName = (TextView) itemView.findViewById(R.id.earnest_money_name);
        remainingAmount = (TextView) itemView.findViewById(R.id.remaining_amount);
        frozenAmount = (TextView) itemView.findViewById(R.id.frozen_amount);
        viewDetails = itemView.findViewById(R.id.view_details);
        recharge = itemView.findViewById(R.id.recharge);
        withdraw = itemView.findViewById(R.id.withdraw);
    }

    @Override
    public void onBind(final EarnestMoneyList.EarnestMoneyItem item, BaseRecyclerViewAdapter adapter) {
        // This cast requires that the holder is only ever bound by an EarnestMoneyAdapter; any
        // other adapter causes a ClassCastException.
        final EarnestMoneyAdapter earnestMoneyAdapter = (EarnestMoneyAdapter) adapter;

        earnestMoneyName.setText(item.accountName);
        // The balance values are inserted as they are, e.g. "12.50" gives "余留金额：12.50元".
        remainingAmount.setText(String.format("余留金额：%s元", item.availableBalance));
        frozenAmount.setText(String.format("冻结金额：%s元", item.frozenBalance));
        viewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransRecordActivity.startEarnestMoneyRecord(v.getContext(), item.accountCode);
            }
        });
        // Visibility is set in both branches and listeners are replaced on every bind, because
        // recycled holders otherwise keep the previous item's state.
        if (item.showRecharge) {
            recharge.setVisibility(View.VISIBLE);
            recharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the recharge screen with the item's business and account codes; the
                    // last argument is passed as null.
                    NewChargeMethodActivity.startRechargeEarnestMoney(v.getContext(), item.businessCode, item.accountCode, null);
                }
            });
        } else {
            recharge.setVisibility(View.GONE);
        }
        if (item.showWithdraw) {
            withdraw.setVisibility(View.VISIBLE);
            withdraw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Withdrawal is not started here; it is left to the callback given when the
                    // adapter was built.
                    earnestMoneyAdapter.withdrawCallback.withdraw(item);
                }
            });
        } else {
            withdraw.setVisibility(View.GONE);
        }
    }
}
