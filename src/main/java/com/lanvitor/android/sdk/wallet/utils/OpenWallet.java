/*
 * Opens the wallet home activity, and answers router balance queries. A query refreshes wallet
 * info through the shared MyWalletInfoModel and passes the result back with Router.invokeCallback
 * under the caller's request code.
 */
package com.lanvitor.android.sdk.wallet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.wallet.activity.WalletActivity;
import com.lanvitor.android.sdk.wallet.model_helper.MyWalletInfoModel;
import com.lanvitor.android.sdk.wallet.model_helper.OnResultListener;
import com.lanvitor.android.sdk.wallet.model_helper.items.MyWalletInfo;

import java.util.HashMap;
import java.util.Map;

public class OpenWallet {

    public static void openWalletPresent(Context context) {
        openWallet(context);
    }

    public static void openWallet(Context context) {
        Intent intent = new Intent(context, WalletActivity.class);
        // A non-Activity context gets new-task and single-top flags; an Activity context launches
        // with no extra flags.
        if (!(context instanceof Activity)) {
            //使用application 的context 路由到其他界面时，会由于是在stack外的,会引发崩溃,所以activity外路由时需要加上FLAG_ACTIVITY_NEW_TASK
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        context.startActivity(intent);
    }

    public static void getBalance(Context context, final int requestCode) {
        // The map is filled only on success, so on failure the caller gets the same request code
        // with an empty map and no "balance" key.
        final Map map = new HashMap();

        MyWalletInfoModel.getInstance().startRefreshMyWalletInfo(new OnResultListener<MyWalletInfo>() {
            @Override
            public void onSuccess(MyWalletInfo model) {
                map.put("balance", model.getBalance());
                Router.invokeCallback(requestCode, map);
            }

            @Override
            public void onFailure(Throwable e) {
                Router.invokeCallback(requestCode, map);
            }
        });

    }

}
