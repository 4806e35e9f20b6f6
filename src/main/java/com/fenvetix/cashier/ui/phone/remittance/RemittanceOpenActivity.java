package com.fenvetix.cashier.ui.phone.remittance;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.network.api.TransactionApi;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;
import com.fenvetix.cashier.util.CommonUtils2;

/**
 * Applies for the large-amount remittance service with the card it is for: busid M50030 with
 * rownum "1" (RemittanceOrderInputActivity asks its state with rownum "0").
 */
public class RemittanceOpenActivity extends BaseActivity {
    private EditText cardEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_remittance_open"));
        initUI();
    }

    @Override
    protected void initUI() {
        initNavigation();
        setTitle("开通大额转账");
        cardEdit = (EditText) findViewById(getId("open_card_no"));
        BtnWithTopLine apply = (BtnWithTopLine) findViewById(getId("btn_apply"));
        apply.setBtnText("提交申请");
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply(CommonUtils2.formatCardNo(cardEdit.getText().toString()));
            }
        });
    }

    private void apply(final String cardNo) {
        // Only a minimum of 13 characters is checked here.
        if (cardNo.length() < 13) {
            showToast("请输入银行卡号");
            return;
        }
        runOnBackThread("open big amount", new Runnable() {
            @Override
            public void run() {
                showProgressDialog(null);
                try {
                    ApiResult result = TransactionApi.getInstance().commitTransactionByPartner("M50030",
                            AppConfig.TransType.ownerPhone, "FENVETIX", AppConfig.TransType.channelCode, cardNo, "1");
                    // On success "申请已提交" is shown through showErrorMessageAndFinish, so the screen
                    // closes after the message.
                    if ("0000".equals(result.code)) {
                        showErrorMessageAndFinish("申请已提交");
                    } else {
                        // On a failure the screen stays open with the entered card, so the user
                        // can try again.
                        showMessage(result.message);
                    }
                } catch (Exception e) {
                    // An exception is shown the same way and also leaves the screen open.
                    showErrorMessage(e);
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }
}
