package com.lanvitor.android.sdk.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.api.Constant;
import com.lanvitor.android.sdk.wallet.utils.PayUtils;
import com.lanvitor.android.sdk.wallet.utils.SharedPreferencesUtils;

/**
 * An enterprise user's cards: the business account, or the personal bank cards.
 */
public class SelectAccountTypeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_activity_select_account_type);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        findViewById(R.id.rl_business_account).setOnClickListener(this);
        findViewById(R.id.rl_personal_card).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_cancel) {
            finish();
        } else if (id == R.id.rl_business_account) {
            // The business account opens the same card list, flagged as an enterprise user's.
            startActivity(new Intent(this, MyBankCardListActivity.class)
                    .putExtra(MyBankCardListActivity.KEY_IS_ENTERPRISE_USER, true));
        } else if (id == R.id.rl_personal_card) {
            // The entrance is stored first, so it is already set while checkAuthBankCard and the
            // screens it opens run.
            SharedPreferencesUtils.setParam(this, Constant.KEY_WALLET_ENTRANCE_AND_PAY, Constant.WALLET_MY_BANK_CARD);
            PayUtils.checkAuthBankCard(this, findViewById(R.id.root));
        }
    }
}
