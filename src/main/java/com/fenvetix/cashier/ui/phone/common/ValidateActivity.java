/*
 * Runs a payment request passed in the param extra and closes itself once the business flow ends.
 * onCreate first removes any earlier registration of this class from the payment singleton. initUI
 * then sets the self-dialog flag and starts the payment with the listener below. The listener
 * closes the screen on interruption, shows a message and exits on a PARAM_VALIDATION timeout or
 * failure, and on success forwards the result to the caller's callback action when not in menu
 * mode.
 */
package com.fenvetix.cashier.ui.phone.common;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.core.BusinessCode;
import com.fenvetix.cashier.ui.core.BusinessListener;
import com.fenvetix.cashier.ui.core.FenvetixPayment;

import java.util.List;

public class ValidateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_validate"));
        // 先从收银台中移除之前登记的本页面
        FenvetixPayment.getInstance().remove(ValidateActivity.class);
        initUI();
    }

    @Override
    protected void initUI() {
        Intent intent = getIntent();
        String requestString = intent.getStringExtra("param");
        // Set before startPayment is called, so the flag is already in place when the payment run
        // begins.
        fenvetixPayment.setSelfDialog(true);
        FenvetixPayment.getInstance().startPayment(ValidateActivity.this, listener, requestString);
    }

    /**
     * Only PARAM_VALIDATION timeouts and failures end the screen; the same events for any other
     * business code are ignored here.
     */
    private BusinessListener listener = new BusinessListener() {

        @Override
        public void onInterrupted(BusinessCode businessCode, int reason,
                String msg) {
            finish();
        }

        @Override
        public void onBusinessTimeout(BusinessCode businessCode) {
            if (businessCode == BusinessCode.PARAM_VALIDATION) {
                showMessageAndExit("网络连接异常!");
            }
        }

        @Override
        public void onBusinessSucceed(BusinessCode businessCode,
                String resultString) {
            ValidateActivity.this.onBusinessSucceed(businessCode, resultString);
        }

        @Override
        public void onBusinessFailed(BusinessCode businessCode, String errorCode,
                String errorMessage) {
            if (businessCode == BusinessCode.PARAM_VALIDATION) {
                showMessageAndExit(errorMessage);
            }
        }

    };

    /**
     * In menu mode, or for a business code not listed, success leaves the screen open. For the
     * listed codes, the result string is sent as the param extra to an activity that handles the
     * callback action, if one resolves. The screen then finishes whether that launch happened, was
     * skipped or threw.
     */
    private void onBusinessSucceed(BusinessCode businessCode,
            String resultString) {
        if (!fenvetixPayment.isMenuMode()) {
            switch (businessCode) {
                case PHONE_RECHARGE:
                case RECORD_QUERY:
                case BALANCE_QUERY:
                case MERCHANT_RECHARGE:
                case CREDIT_CARD_PAYMENT:
                case REMITTANCE:
                case REVOCATION:
                case COLLECTION:
                    if (isInstalled(fenvetixPayment.getCallBackAction())) {
                        try {
                            Intent intent = new Intent(fenvetixPayment.getCallBackAction());
                            intent.putExtra("param", resultString);
                            startActivity(intent);
                        } catch (Exception e) {
                            CommonUtils2.logException(e);
                        }
                    }
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();

    }

    /**
     * queryIntentActivities with MATCH_DEFAULT_ONLY lists only activities that declare
     * CATEGORY_DEFAULT, which are the ones startActivity can reach with this plain action intent.
     * Any match counts as installed.
     */
    public boolean isInstalled(String action) {
        List<ResolveInfo> resolveInfoList = getPackageManager()
                .queryIntentActivities(new Intent(action),
                        PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfoList.size() > 0;
    }

}
