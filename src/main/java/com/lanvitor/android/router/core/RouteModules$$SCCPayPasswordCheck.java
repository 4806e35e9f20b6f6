/*
 * Registers one "open" route that hands the caller's Context and a toUrl string to
 * CheckPayPassword.checkPassword.
 */
package com.lanvitor.android.router.core;

import android.content.Context;

import com.lanvitor.android.sdk.wallet.utils.CheckPayPassword;

import java.util.List;
import java.util.Map;

class RouteModules$$SCCPayPasswordCheck extends BaseModule {
    protected void onAddMethods(List<MethodInfo> methods) {
        methods.add(new MethodInfo(this, CheckPayPassword.class, false, void.class, "open", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("toUrl", String.class, false)}) {
            public Object invoke(Map<String, Object> params) {
                // The Context is taken from the null key of params. toUrl is passed as given, or
                // as null if the key is absent.
                CheckPayPassword.checkPassword((Context)params.get(null), (String)params.get("toUrl"));
                return void.class;
            }
        });
    }
}
