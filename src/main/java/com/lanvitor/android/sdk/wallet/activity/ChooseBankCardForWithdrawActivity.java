/*
 * Reuses the bank card list to pick a card for a withdrawal: the titles are changed, tapping a
 * card returns it to the caller as the activity result, and the add-card entry opens
 * AddBankCardActivity.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.api.model.BankCard;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;

public class ChooseBankCardForWithdrawActivity extends MyBankCardListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Depends on super.onCreate having set the layout, since this class sets none of its own.
     */
    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.select_bank_card_for_withdraw);

        TextView tv_add_card_tips = (TextView) findViewById(R.id.tv_add_card_tips);
        tv_add_card_tips.setText(R.string.use_new_bank_card);
    }

    @Override
    protected void onAddCardClick() {
        Intent intent = new Intent(this, AddBankCardActivity.class);
        intent.putExtra("FROM_BANK_CARD", false);
        CommonUtils.startActivityWithAnim(this, intent);
    }

    @Override
    protected void onCardItemClick(BankCard card) {
        // The card goes back through setResult under BANK_CARD, with FROM_BANK_CARD true. The
        // intent's target class is not started; only its extras reach the caller.
        Intent intent = new Intent(this, NewWithdrawActivity.class);
        intent.putExtra("FROM_BANK_CARD", true);
        intent.putExtra("BANK_CARD", card);
        setResult(RESULT_OK, intent);
        finish();
    }
}
