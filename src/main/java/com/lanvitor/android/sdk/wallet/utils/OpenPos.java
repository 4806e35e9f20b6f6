/*
 * Starts POS payment collection for the merchant. A server call fetches the parameters, the
 * Fenvetix SDK runs the activation, and its listener turns each outcome into a toast. A successful
 * merchant registration also marks POS as active in the shared MyWalletInfoModel.
 */
package com.lanvitor.android.sdk.wallet.utils;

import android.content.Context;

import com.google.gson.JsonObject;
import com.fenvetix.cashier.ui.core.BusinessCode;
import com.fenvetix.cashier.ui.core.BusinessListener;
import com.fenvetix.cashier.ui.core.FenvetixPayment;
import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.model_helper.MyWalletInfoModel;
import com.lanvitor.android.sdk.wallet.network.ServiceAccessor;
import com.lanvitor.android.utils.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

public class OpenPos {

    /**
     * Requests POS activation parameters from the server, then hands the returned "secret" to the
     * Fenvetix payment flow. A loading dialog covers the request and is dismissed on both success
     * and failure.
     */
    public static void openPos(final Context context){
        // The dialog is created and shown before the request goes out, so it covers the whole
        // asynchronous call.
        final LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        Call<StdResponse<JsonObject>> callObj = ServiceAccessor.getWalletSpayService().activePos();
        // enqueue returns at once; onResponse or onFailure runs later.
        callObj.enqueue(new Callback<StdResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<StdResponse<JsonObject>> call, Response<StdResponse<JsonObject>> response) {
                loadingDialog.dismiss();
                // The body, its data and a "secret" field must all be present. If any of them is
                // missing, an error toast is shown and the payment flow is not started.
                StdResponse<JsonObject> body = response.body();
                JsonObject data = body == null ? null : body.getData();
                if (data == null || !data.has("secret") || data.get("secret").isJsonNull()) {
                    ToastUtil.show("获取参数失败");
                    return;
                }
                // getAsString reads the secret as text, and it is the only server value passed on
                // to the SDK.
                String secret = data.get("secret").getAsString();
                BusinessListener mBusinessListener=new BusinessListener() {
                    @Override
                    public void onBusinessSucceed(BusinessCode code, String message) {
                        // Only the merchant-register code counts; other success codes show nothing
                        // and leave the wallet model unchanged.
                        if(BusinessCode.MERCHANT_REGISTER.equals(code)){
                            ToastUtil.show("开通POS机收款成功");
                            MyWalletInfoModel.getInstance().setPosActive();
                        }
                    }

                    @Override
                    public void onBusinessFailed(BusinessCode code, String errorCode, String message) {
                        // errorCode is not shown, and a blank message produces no toast at all.
                        if (!StringUtils.isBlank(message)) {
                            ToastUtil.show(message);
                        }
                    }

                    @Override
                    public void onBusinessTimeout(BusinessCode code) {
                        // A timeout always toasts the localized timeout string, read through the
                        // context passed to openPos.
                        ToastUtil.show(context.getString(R.string.opera_timeout));
                    }

                    @Override
                    public void onInterrupted(BusinessCode code, int errorCode, String message) {
                        if (!StringUtils.isBlank(message)) {
                            ToastUtil.show(message);
                        }
                    }
                };
                // The same context passed to openPos is reused here, after the network round trip.
                FenvetixPayment.getInstance().startPayment(context, mBusinessListener, secret);
            }

            @Override
            public void onFailure(Call<StdResponse<JsonObject>> call, Throwable t) {
                loadingDialog.dismiss();
                // With this default text, a timeout is shown as default(timeout text), as built by
                // NetworkToastUtil.getMessage.
                NetworkToastUtil.showMessage(t,"获取参数失败");
            }
        });
    }
}
