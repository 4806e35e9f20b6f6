/*
 * Registers three OpenWallet routes. "open.present" and "open" open the wallet through
 * openWalletPresent or openWallet, and "getBalance" calls getBalance with a router id. All three
 * take the Context from the null key of the invoke map.
 */
package com.lanvitor.android.router.core;

import android.content.Context;

import com.lanvitor.android.sdk.wallet.utils.OpenWallet;

import java.util.List;
import java.util.Map;

class RouteModules$$myWallet extends BaseModule {
    protected void onAddMethods(List<MethodInfo> methods) {
        methods.add(new MethodInfo(this, OpenWallet.class, false, void.class, "open.present", new MethodInfo.ParamInfo[0]) {
            public Object invoke(Map<String, Object> params) {
                OpenWallet.openWalletPresent((Context)params.get(null));
                return void.class;
            }
        });
        methods.add(new MethodInfo(this, OpenWallet.class, false, void.class, "open", new MethodInfo.ParamInfo[0]) {
            public Object invoke(Map<String, Object> params) {
                OpenWallet.openWallet((Context)params.get(null));
                return void.class;
            }
        });
        // This route returns void.class, so the balance is not its return value. Only the router
        // id is passed, along with the Context.
        methods.add(new MethodInfo(this, OpenWallet.class, false, void.class, "getBalance", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("__RouterId__", int.class, false)}) {
            public Object invoke(Map<String, Object> params) {
                OpenWallet.getBalance((Context)params.get(null), (Integer)params.get("__RouterId__"));
                return void.class;
            }
        });
    }
}
