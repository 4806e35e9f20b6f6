package com.fenvetix.cashier.ui.phone.creditcardpayment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;
import com.fenvetix.cashier.ui.component.PhoneNumberInputWatcher;
import com.fenvetix.cashier.util.CommonUtils2;

import java.math.BigDecimal;

/**
 * Credit-card repayment: the credit card, the amount and, for the text message, a mobile
 * number; then the debit card is swiped in CreditCardPaymentActivity.
 */
public class CreditCardPaymentMainActivity extends BaseActivity {
    private EditText cardEdit;
    private EditText amountEdit;
    private EditText mobileEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_creditcard_payment_order_input"));
        initUI();
    }

    @Override
    protected void initUI() {
        initNavigation();
        setTitle("信用卡还款");
        cardEdit = (EditText) findViewById(getId("credit_card_no"));
        amountEdit = (EditText) findViewById(getId("repay_amount"));
        mobileEdit = (EditText) findViewById(getId("notify_mobile"));
        mobileEdit.addTextChangedListener(new PhoneNumberInputWatcher());
        BtnWithTopLine next = (BtnWithTopLine) findViewById(getId("btn_next"));
        next.setBtnText("下一步");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });
    }

    private void nextStep() {
        String card = CommonUtils2.formatCardNo(cardEdit.getText().toString());
        // The formatted number must be 13 to 19 characters long. Anything shorter or longer stops
        // here with a toast.
        if (card.length() < 13 || card.length() > 19) {
            showToast("请输入正确的信用卡卡号");
            return;
        }
        BigDecimal amount;
        try {
            // Rounds half up to two places: "12.345" becomes 12.35 and "12.344" becomes 12.34.
            // Empty or non-numeric text throws and gets the same prompt as a missing amount.
            amount = new BigDecimal(amountEdit.getText().toString().trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
        } catch (NumberFormatException e) {
            showToast("请输入还款金额");
            return;
        }
        // Zero and negative amounts are rejected after rounding, so "0.004" (rounded to 0.00) is
        // refused too.
        if (amount.signum() <= 0) {
            showToast("请输入还款金额");
            return;
        }
        String mobile = CommonUtils2.removeBlank(mobileEdit.getText().toString());
        // The mobile number is optional. An empty field passes, and only a non-empty one has to be
        // a valid mobile number.
        if (mobile.length() > 0 && !CommonUtils2.isMobileNumber(mobile)) {
            showToast("请输入正确的手机号码");
            return;
        }
        // Reuses the payment info the screen was started with when there is one, so fields set
        // earlier are kept. Otherwise it starts from a new one.
        CreditCardPaymentInfo info = getIntent().getSerializableExtra("trans_info") instanceof CreditCardPaymentInfo
                ? (CreditCardPaymentInfo) getIntent().getSerializableExtra("trans_info") : new CreditCardPaymentInfo();
        info.setNumber(card);
        info.setAmount(amount.toPlainString());
        info.setMobileNumber(mobile);
        // The incoming intent is forwarded, so every extra it carried also reaches
        // CreditCardPaymentActivity, with trans_info replaced.
        Intent intent = getIntent();
        intent.setClass(this, CreditCardPaymentActivity.class);
        intent.putExtra("trans_info", info);
        startActivity(intent);
    }
}
