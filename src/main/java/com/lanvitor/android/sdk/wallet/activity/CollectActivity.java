/*
 * onCreate picks the starting step. A Transaction passed in the intent goes straight to the
 * confirm panel; otherwise the amount panel stays and the wallet and fee text are loaded. One
 * submit button serves both steps, and onClick dispatches on whether mTransaction is set.
 * showConfirmStep is what sets it and swaps the panels. Cashier outcomes arrive through listener,
 * which opens TransResultActivity for collection results.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetix.cashier.ui.core.BusinessCode;
import com.fenvetix.cashier.ui.core.BusinessListener;
import com.fenvetix.cashier.ui.core.FenvetixPayment;
import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.Constant;
import com.lanvitor.android.sdk.wallet.api.MobilePayResClient;
import com.lanvitor.android.sdk.wallet.api.Response;
import com.lanvitor.android.sdk.wallet.api.model.Transaction;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.model_helper.MyWalletInfoModel;
import com.lanvitor.android.sdk.wallet.model_helper.OnResultListener;
import com.lanvitor.android.sdk.wallet.model_helper.items.MyWalletInfo;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;
import com.lanvitor.android.sdk.wallet.utils.DateUtils;
import com.lanvitor.android.sdk.wallet.utils.NetworkToastUtil;
import com.lanvitor.android.utils.ToastUtil;

import java.util.Date;

import org.json.JSONObject;

/**
 * A two-step offline collection flow. Step one creates a transaction from the typed amount. Step
 * two hands that transaction's secret to the Fenvetix cashier. mTransaction being null means the
 * flow is still on step one.
 */
public class CollectActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "CollectActivity";
    /**
     * Intent extra key. A Serializable Transaction stored under it starts the screen on the
     * confirm step.
     */
    public static final String KEY_TRANSACTION = "KEY_TRANSACTION";
    private TextView tv_submit;
    private EditText et_amount;
    private View ll_step_input_amount;
    private View ll_step_confirm;
    private TextView tv_real_amount;
    /**
     * Only showConfirmStep assigns this field, and once a confirm step is shown nothing here
     * resets it, so later submits go to the cashier.
     */
    private Transaction mTransaction;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_activity_collection);
        initView();

        // A passed transaction skips both amount entry and the wallet and fee loading.
        Transaction trans = (Transaction) getIntent().getSerializableExtra(KEY_TRANSACTION);
        if (trans != null) {
            Log.d(TAG, "param Transaction exists, show comfirm step.");
            showConfirmStep(trans);
        } else {
            loadUserWalletInfo();
        }
    }

    private void initView() {
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);

        tv_real_amount = (TextView) findViewById(R.id.tv_real_amount);
        et_amount = (EditText) findViewById(R.id.et_amount);
        CommonUtils.connectEditTextAndClearButton(et_amount, findViewById(R.id.iv_clear_amount));
        ll_step_input_amount = findViewById(R.id.ll_step_input_amount);
        ll_step_confirm = findViewById(R.id.ll_step_confirm);
        mLoadingDialog = new LoadingDialog(this);

        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only checks that the field is non-empty; the amount text is sent to the server
                // exactly as typed.
                if (et_amount.getText().length() > 0) {
                    tv_submit.setEnabled(true);
                } else {
                    tv_submit.setEnabled(false);
                }
            }
        });
    }

    /**
     * Sends two independent requests. The wallet refresh fills in the bank name and card suffix,
     * and the collect-info request fills in the fee text. Only the first is tied to the loading
     * dialog, so the dialog can close while the text is still loading. A failure of the second is
     * silent and leaves both text views without the server text.
     */
    private void loadUserWalletInfo() {
        // 刷新银行卡信息
        mLoadingDialog.show();
        MyWalletInfoModel.getInstance().startRefreshMyWalletInfo(new OnResultListener<MyWalletInfo>() {
            @Override
            public void onSuccess(MyWalletInfo my) {
                mLoadingDialog.dismiss();
                TextView tv_card_name = (TextView) findViewById(R.id.tv_bank_name);
                TextView tv_bank_card_suffix = (TextView) findViewById(R.id.tv_bank_card_suffix);
                tv_card_name.setText(my.getPosBankName());
                // The card code is shown after a label meaning "ending in".
                tv_bank_card_suffix.setText("尾号" + my.getPosBankCode());
            }

            @Override
            public void onFailure(Throwable throwable) {
                mLoadingDialog.dismiss();
                NetworkToastUtil.showMessage(throwable, "加载账户信息失败");
            }
        });

        // 刷新描述信息
        MobilePayResClient.getInstance().getOfflineCollectInfo(this, new AbstractRestClient.ResponseCallBack() {
            @Override
            public void onSuccess(Response response) {
                JSONObject data = (JSONObject) response.getData();
                String ratioDescTopV2 = data.optString("ratioDescTopV2");
                String ratioDescBotV2 = data.optString("ratioDescBotV2");
                if (ratioDescTopV2 != null) {
                    // The server text carries backslash-n as two literal characters, and this
                    // turns each pair into a real line break. For example, a\nb from the server
                    // renders as two lines, a and b.
                    ratioDescTopV2 = ratioDescTopV2.replace("\\n", "\n");
                }

                if (ratioDescBotV2 != null) {
                    ratioDescBotV2 = ratioDescBotV2.replace("\\n", "\n");
                }
                TextView tv_desc = (TextView) findViewById(R.id.tv_collect_desc);

                // Both views are made visible only here, on success.
                tv_desc.setVisibility(View.VISIBLE);
                tv_real_amount.setVisibility(View.VISIBLE);

                tv_real_amount.setText(ratioDescTopV2);
                tv_desc.setText(ratioDescBotV2);
            }

            @Override
            public void onFailure(Response response, Throwable e) {
                // do nothing...
            }
        });
    }

    /**
     * Success and failure for COLLECTION both open TransResultActivity with the transaction amount
     * and then finish. Results for any other business code are only logged. mTransaction is set by
     * this point, because startPayment is reached only when it is non-null.
     */
    private BusinessListener listener = new BusinessListener() {
        @Override
        public void onBusinessSucceed(BusinessCode bCode, String param) {
            Log.i(TAG, "onBusinessSucceed,bCode=" + bCode + " param=" + param);
            if (BusinessCode.COLLECTION.equals(bCode)) {
                TransResultActivity.start(CollectActivity.this, "directpay", true, mTransaction.getAmount());
                finish();
            }
        }

        @Override
        public void onBusinessFailed(BusinessCode bCode, String param, String errMsg) {
            Log.i(TAG, "onBusinessFailed,bCode=" + bCode + " param=" + param + " errMsg=" + errMsg);
            ToastUtil.show(errMsg);
            if (BusinessCode.COLLECTION.equals(bCode)) {
                TransResultActivity.start(CollectActivity.this, "directpay", false, mTransaction.getAmount());
                finish();
            }
        }


        // Timeout and interruption only show a toast, leaving the confirm step open so the user
        // can tap submit again.
        @Override
        public void onBusinessTimeout(BusinessCode bCode) {
            Log.i(TAG, "onBusinessTimeout,bCode=" + bCode);
            ToastUtil.show(R.string.opera_timeout);
        }


        @Override
        public void onInterrupted(BusinessCode bCode, int errCode, String errMsg) {
            Log.i(TAG, "onInterrupted,bCode=" + bCode + " code=" + errCode + " err=" + errMsg);
            ToastUtil.show(errMsg);
        }
    };

    /**
     * Storing trans in mTransaction switches the submit button to step two and relabels it.
     */
    private void showConfirmStep(Transaction trans) {
        mTransaction = trans;
        tv_submit.setText(R.string.confirm_to_collect);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        TextView tv_order_id = (TextView) findViewById(R.id.tv_order_id);
        TextView tv_amount = (TextView) findViewById(R.id.tv_amount);
        TextView tv_time = (TextView) findViewById(R.id.tv_time);

        tv_name.setText(mTransaction.getAccountName());
        tv_order_id.setText(mTransaction.getOrderId());
        tv_amount.setText(mTransaction.getAmount());
        tv_time.setText(DateUtils.format("yyyy-MM-dd HH:mm:ss", new Date(mTransaction.getCreateTime())));

        // Both animations last 500 ms and move by whole view widths. ta slides the amount panel
        // from 0 to -1 of its own width, off to the left, and hides it when done. ta2 slides the
        // confirm panel from +1 width back to 0, so the two panels move side by side.
        long duration = 500;
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        ta.setDuration(duration);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ll_step_input_amount.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        TranslateAnimation ta2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        ta2.setDuration(duration);

        ll_step_input_amount.startAnimation(ta);
        // The confirm panel is made visible before its animation starts; otherwise the slide-in
        // would not be seen.
        ll_step_confirm.setVisibility(View.VISIBLE);
        ll_step_confirm.startAnimation(ta2);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        IBinder token = et_amount.getWindowToken();
        // The window token is null while the field is not attached, as when this runs from
        // onCreate. The soft input mode set below still keeps the keyboard hidden and stops the
        // layout from resizing for it.
        if (token != null) {
            imm.hideSoftInputFromWindow(et_amount.getWindowToken(), 0);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onClick(View v) {
        // Repeated fast taps are dropped, so a double tap cannot create two transactions or start
        // the cashier twice.
        if (CommonUtils.isFastDoubleClick(v)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.tv_submit) {
            // A null mTransaction means step one: the typed amount is sent to create a
            // transaction. Otherwise that transaction's secret goes to the cashier.
            if (mTransaction == null) {
                // 第一步，创建交易
                mLoadingDialog.show();
                MobilePayResClient.getInstance().createOfflineCollectionTransaction(this,
                        et_amount.getText().toString(),
                        new AbstractRestClient.ResponseCallBack() {
                            @Override
                            public void onSuccess(Response response) {
                                mLoadingDialog.dismiss();
                                // The response model is the new transaction, and showing it moves
                                // the flow to step two.
                                showConfirmStep((Transaction) response.getModel());
                            }

                            @Override
                            public void onFailure(Response response, Throwable throwable) {
                                mLoadingDialog.dismiss();
                                NetworkToastUtil.showResponseMessage(response, throwable, "创建交易失败");
                            }
                        });
            } else {
                // 第二步，去支付
                FenvetixPayment.getInstance().startPayment(CollectActivity.this, listener,
                        mTransaction.getSecret());
            }
        } else if (id == R.id.iv_cancel) {
            finish();
        } else if (id == R.id.tv_agreement) {
            // Opens the charge agreement page without leaving the current step.
            WebViewActivity.start(CollectActivity.this, Constant.URL_CHARGE_AGREEMENT);
        }
    }
}
