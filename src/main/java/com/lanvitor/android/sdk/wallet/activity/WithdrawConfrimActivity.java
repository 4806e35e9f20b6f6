/*
 * Shows the confirmation page after a withdrawal has been submitted, built entirely from Intent
 * extras. The bank card, the fee breakdown, the arrival time, the success tip and the notice text
 * are read once in initView and written into TextViews. Both the cancel button and the submit
 * button only navigate back to WalletActivity; this screen sends no request itself.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.api.model.BankCard;
import com.lanvitor.android.sdk.wallet.api.model.WithdrawFee;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;

/**
 * 提现确认
 */
public class WithdrawConfrimActivity extends BaseActivity implements View.OnClickListener {

    private WithdrawFee withdrawFee;

    private BankCard bankCard;
    private String withdrawAmount;

    private String resultInfo;
    private String toAccountTime;
    private TextView tv_bank_info;
    private TextView tv_time;
    private TextView tv_impt_info;
    private TextView tv_withdraw_amount;
    private TextView tv_fee;
    private TextView tv_real_arrive_amount;
    private TextView tv_to_account_time;
    public static final String KEY_RESULT_INFO = "KEY_RESULT_INFO";
    public static final String KEY_WITHDRAW_FEE = "KEY_WITHDRAW_FEE";
    public static final String KEY_BANK_DATA = "KEY_BANK_DATA";
    public static final String KEY_WITHDRAW_AMOUNT = "KEY_WITHDRAW_AMOUNT";
    public static final String KEY_SUCCESS_TIP = "KEY_SUCCESS_TIP";
    public static final String KEY_TO_ACCOUT_TIME = "KEY_TO_ACCOUT_TIME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_activity_withdraw_confrim);
        initView();
    }

    private void initView() {
        // Every extra is read with the KEY_ constants below, so the caller must use them when
        // building the Intent; KEY_BANK_DATA and KEY_RESULT_INFO are dereferenced further down
        // without a null check.
        withdrawFee = (WithdrawFee) getIntent().getSerializableExtra(KEY_WITHDRAW_FEE);
        bankCard = (BankCard) getIntent().getSerializableExtra(KEY_BANK_DATA);
        withdrawAmount = getIntent().getStringExtra(KEY_WITHDRAW_AMOUNT);
        resultInfo = getIntent().getStringExtra(KEY_RESULT_INFO);
        toAccountTime = getIntent().getStringExtra(KEY_TO_ACCOUT_TIME);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_bank_info = (TextView) findViewById(R.id.tv_bank_info);
        tv_withdraw_amount = (TextView) findViewById(R.id.tv_withdraw_amount);
        tv_to_account_time = (TextView) findViewById(R.id.tv_to_account_time);
        tv_impt_info = (TextView) findViewById(R.id.tv_impt_info);
        tv_fee = (TextView) findViewById(R.id.tv_fee);
        tv_real_arrive_amount = (TextView) findViewById(R.id.tv_real_arrive_amount);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        setBankData(bankCard, withdrawAmount);
        setFee(withdrawFee);
        // The empty-string concatenation turns a missing extra into the text "null" instead of
        // passing a null reference to setText.
        tv_to_account_time.setText("" + toAccountTime);
        tv_time.setText(getIntent().getStringExtra(KEY_SUCCESS_TIP));
        // Replaces the two-character sequence backslash-n in the supplied text with real line
        // breaks, so "a\nb" as sent displays on two lines.
        tv_impt_info.setText("" + resultInfo.replace("\\n", "\n"));
    }


    private void setBankData(BankCard bankCard, String withdrawAmount) {
        // Shows the bank name plus the last four characters of the card number, e.g.
        // "6222****1234" gives "尾号1234"; the card number must be at least four characters long, or
        // substring throws.
        tv_bank_info.setText(bankCard.getBankName() + " 尾号" + bankCard.getCardNo()
            .substring(bankCard.getCardNo().length() - 4));
    }


    private void setFee(WithdrawFee withdrawFee) {
        if (withdrawFee != null) {
            tv_withdraw_amount.setText("￥ " + withdrawFee.getInputAmount());
            // The fee and actual-arrival rows are only made visible when the T0 state equals
            // STATE_SELECTED; otherwise ll_has_fee keeps whatever visibility the layout gives it,
            // and only the input amount is shown.
            boolean hasFee = withdrawFee.getT0State() == WithdrawFee.STATE_SELECTED;
            if (hasFee) {
                findViewById(R.id.ll_has_fee).setVisibility(View.VISIBLE);
                tv_fee.setText("￥ " + withdrawFee.getFee());
                tv_real_arrive_amount.setText("￥ " + withdrawFee.getCalculateAmount());
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Rapid repeated taps are dropped here, before the id check, so a double tap cannot start
        // WalletActivity twice.
        if (CommonUtils.isFastDoubleClick(view)) {
            return;
        }
        if (id == R.id.iv_cancel) {
            moveToWalletActivity();
        } else if (id == R.id.tv_submit) {
            moveToWalletActivity();

        }
    }

    private void moveToWalletActivity() {
        Intent intent = new Intent(this, WalletActivity.class);
        // With CLEAR_TOP, an existing WalletActivity in the task has everything above it finished,
        // including this screen, so the user returns to that instance rather than stacking a new
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
