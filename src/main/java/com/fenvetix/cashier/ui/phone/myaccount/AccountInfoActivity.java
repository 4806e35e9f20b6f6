package com.fenvetix.cashier.ui.phone.myaccount;

import android.os.Bundle;
import android.widget.TextView;

import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.network.api.BusinessApi2;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.util.CardNoMask;

import org.json.JSONObject;

/**
 * The merchant's account as the server holds it: shop, merchant number, owner and settlement
 * account.
 */
public class AccountInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_shoudan_account_info"));
        initUI();
        load();
    }

    @Override
    protected void initUI() {
        initNavigation();
        setTitle("账户信息");
    }

    private void load() {
        // The request runs off the UI thread. Views are only touched inside the runOnUiThread
        // block below.
        runOnBackThread("account info", new Runnable() {
            @Override
            public void run() {
                showProgressDialog(null);
                try {
                    final ApiResult result = BusinessApi2.getInstance().getAccountInfo();
                    // Any code other than "0000", or a payload that is not a JSON object, shows
                    // the server message and closes the screen. The finally block still hides the
                    // dialog.
                    if (!"0000".equals(result.code) || !(result.payload instanceof JSONObject)) {
                        showErrorMessageAndFinish(result.message);
                        return;
                    }
                    final JSONObject account = (JSONObject) result.payload;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // optString returns "" for a missing key, so an absent field shows
                            // blank instead of failing.
                            show("account_merchant_name", account.optString("merchantName"));
                            show("account_merchant_no", account.optString("merchantNo"));
                            show("account_real_name", account.optString("realName"));
                            show("account_bank_name", account.optString("bankName"));
                            show("account_no", CardNoMask.maskCardNo(account.optString("accountNo")));
                        }
                    });
                } catch (Exception e) {
                    // On an exception the message is shown but the screen stays open with empty
                    // fields.
                    showErrorMessage(e);
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    private void show(String id, String text) {
        ((TextView) findViewById(getId(id))).setText(text);
    }
}
