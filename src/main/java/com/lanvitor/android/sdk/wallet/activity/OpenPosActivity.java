/*
 * Shows whether POS-terminal collection is enabled for the wallet user and lets them enable it or
 * phone a support number. On create it reads the cached wallet info, and if POS is not yet active
 * it asks MyWalletInfoModel for a refresh, redrawing the tip from the hasOpen flag. Tapping the
 * open button requests a secret from the wallet service and hands it to FenvetixPayment, whose
 * callbacks arrive on enablePosListener. hasOpen is shared by the refresh callback, the click
 * handler and that listener, and each writer calls updateTip afterwards so the text matches the
 * flag.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.fenvetix.cashier.ui.core.BusinessCode;
import com.fenvetix.cashier.ui.core.BusinessListener;
import com.fenvetix.cashier.ui.core.FenvetixPayment;
import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.model_helper.MyWalletInfoModel;
import com.lanvitor.android.sdk.wallet.model_helper.OnResultListener;
import com.lanvitor.android.sdk.wallet.model_helper.items.MyWalletInfo;
import com.lanvitor.android.sdk.wallet.network.ServiceAccessor;
import com.lanvitor.android.sdk.wallet.utils.NetworkToastUtil;
import com.lanvitor.android.sdk.wallet.utils.StringUtils;
import com.lanvitor.android.utils.ToastUtil;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

public class OpenPosActivity extends BaseActivity implements View.OnClickListener {
    private View tv_call;
    private View tv_open;
    /**
     * Single source of truth for the tip text and for whether the open button starts a request or
     * only shows a toast.
     */
    private boolean hasOpen = false;
    private View rl_cancel;
    private TextView tv_tip;
    private LoadingDialog loadingDialog;
    private final String TELEPHONE = "4000000000";
    private final String TAG = OpenPosActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_activity_open_pos);
        initView();
        // Starts from the cached wallet info so the first updateTip below can draw immediately
        // without waiting for the network.
        hasOpen = MyWalletInfoModel.getInstance().getMyWalletInfo().isPosActive();
        if (!hasOpen) {
            // Refreshes only when the cache says inactive; an already-active flag is never
            // re-checked. A failed refresh is ignored, so hasOpen stays false and the tip keeps
            // the not-opened text.
            MyWalletInfoModel.getInstance().startRefreshMyWalletInfo(new OnResultListener<MyWalletInfo>() {
                @Override
                public void onSuccess(MyWalletInfo myWalletInfo) {
                    hasOpen = myWalletInfo.isPosActive();
                    updateTip();
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        // Runs before any refresh returns; if the refresh succeeds, its callback calls updateTip
        // again with the fresh value.
        updateTip();
    }

    /**
     * Picks one of two fixed messages from hasOpen and must be re-run after every change to that
     * flag.
     */
    private void updateTip() {
        if (hasOpen) {
            tv_tip.setText("第三方绑定用户已开通商户");
        } else {
            tv_tip.setText("您尚未开通POS机收款功能");
        }
    }

    private void initView() {
        tv_call = findViewById(R.id.tv_call);
        tv_call.setOnClickListener(this);
        tv_open = findViewById(R.id.tv_open);
        tv_open.setOnClickListener(this);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        rl_cancel = findViewById(R.id.iv_cancel);
        rl_cancel.setOnClickListener(this);
        // Created once here and reused by each open request; it is shown before the request and
        // dismissed in both Retrofit callbacks.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("正在获取数据");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_cancel) {
            finish();
        } else if (id == R.id.tv_call) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + TELEPHONE));
            // Without the CALL_PHONE permission the dialer is opened with the number instead.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + TELEPHONE));
            }
            startActivity(intent);
        } else if (id == R.id.tv_open) {
            // When already open, no network call is made and the user only sees the already-opened
            // message.
            if (hasOpen) {
                ToastUtil.show("第三方绑定用户已开通商户");
            } else {
                loadingDialog.show();
                // activePos runs asynchronously; the loading dialog stays up until onResponse or
                // onFailure dismisses it.
                ServiceAccessor.getWalletSpayService().activePos()
                        .enqueue(new retrofit2.Callback<StdResponse<JsonObject>>() {
                            @Override
                            public void onResponse(Call<StdResponse<JsonObject>> call, Response<StdResponse<JsonObject>> response) {
                                loadingDialog.dismiss();
                                // The response body's data must carry a "secret" string, which is
                                // handed to FenvetixPayment to start merchant registration.
                                StdResponse<JsonObject> stdResponse = response.body();
                                JsonObject body = stdResponse == null ? null : stdResponse.getData();
                                // body() is null for a non-2xx Retrofit response, and the
                                // primitive check keeps getAsString from throwing on an object,
                                // array or JSON null value; any of these cases ends with the
                                // parameter-failure toast.
                                if (body == null || !body.has("secret") || !body.get("secret").isJsonPrimitive()) {
                                    ToastUtil.show("获取参数失败");
                                    return;
                                }
                                String secret = body.get("secret").getAsString();
                                // The flow result comes back through enablePosListener, not
                                // through this callback.
                                FenvetixPayment.getInstance().startPayment(OpenPosActivity.this, enablePosListener, secret);
                            }

                            @Override
                            public void onFailure(Call<StdResponse<JsonObject>> call, Throwable t) {
                                // Network errors are turned into a message by NetworkToastUtil,
                                // with the given text used as its fallback.
                                loadingDialog.dismiss();
                                NetworkToastUtil.showMessage(t, "获取参数失败");
                            }
                        });
            }
        }
    }

    /**
     * Callbacks from the FenvetixPayment flow started by the open button; only a successful
     * MERCHANT_REGISTER changes state.
     */
    private BusinessListener enablePosListener = new BusinessListener() {
        @Override
        public void onBusinessSucceed(BusinessCode bCode, String param) {
            Log.i(TAG, "onBusinessSucceed," + "bCode=" + bCode + " param=" + param);
            // Marks POS active both in the shared MyWalletInfoModel cache and in hasOpen, so a
            // later visit to this screen skips the refresh.
            if (bCode == BusinessCode.MERCHANT_REGISTER) {
                ToastUtil.show("开通POS机收款成功");
                MyWalletInfoModel.getInstance().setPosActive();
                hasOpen = true;
                updateTip();
            }
        }

        @Override
        public void onBusinessFailed(BusinessCode bCode, String param, String errMsg) {
            Log.i(TAG, "onBusinessFailed," + "bCode=" + bCode + " param=" + param
                    + " errMsg=" + errMsg);
            // Failure and interruption show their message only when it is non-blank, while a
            // timeout always shows the fixed timeout string.
            if (!StringUtils.isBlank(errMsg)) {
                ToastUtil.show(errMsg);
            }
        }

        @Override
        public void onBusinessTimeout(BusinessCode bCode) {
            Log.i(TAG, "onBusinessTimeout," + "bCode=" + bCode);
            ToastUtil.show(getString(R.string.opera_timeout));
        }

        @Override
        public void onInterrupted(BusinessCode bCode, int code, String err) {
            Log.i(TAG, "onInterrupted," + "bCode=" + bCode + " code=" + code
                    + " err=" + err);
            if (!StringUtils.isBlank(err)) {
                ToastUtil.show(err);
            }
        }
    };
}
