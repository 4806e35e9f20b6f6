package com.lanvitor.android.sdk.wallet.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.api.model.BankCard;

/**
 * An enterprise's business (corporate) account: bank, branch and the end of the account number.
 */
public class BusinessAccountCard extends LinearLayout {

    private final TextView mBankName;
    private final TextView mBranchName;
    private final TextView mTailNum;

    public BusinessAccountCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attached to this layout, so the findViewById calls below find the inflated children.
        LayoutInflater.from(context).inflate(R.layout.walletsdk_view_business_account_card, this, true);
        mBankName = (TextView) findViewById(R.id.business_bank_name);
        mBranchName = (TextView) findViewById(R.id.business_branch_name);
        mTailNum = (TextView) findViewById(R.id.business_card_no);
    }

    public void setBankCard(BankCard bankCard) {
        mBankName.setText(bankCard.getBankName() + " 对公账户");
        mBranchName.setText(bankCard.getBankBranchName());
        String cardNo = bankCard.getCardNo() == null ? "" : bankCard.getCardNo();
        // Shows the last four characters, or the whole number when it is shorter: "12345678" gives
        // "尾号5678", and a null number gives "尾号".
        mTailNum.setText("尾号" + cardNo.substring(Math.max(0, cardNo.length() - 4)));
    }
}
