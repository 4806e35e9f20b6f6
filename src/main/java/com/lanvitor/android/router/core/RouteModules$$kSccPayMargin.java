/*
 * Registers two parameterless routes on OpenEarnestMoney, "open.present" and then "open". Each
 * sends only the null-keyed Context to openPresent or open.
 */
package com.lanvitor.android.router.core;

import android.content.Context;

import com.lanvitor.android.sdk.wallet.utils.OpenEarnestMoney;

import java.util.List;
import java.util.Map;

class RouteModules$$kSccPayMargin extends BaseModule {
    protected void onAddMethods(List<MethodInfo> methods) {
        methods.add(new MethodInfo(this, OpenEarnestMoney.class, false, void.class, "open.present", new MethodInfo.ParamInfo[0]) {
            public Object invoke(Map<String, Object> params) {
                // Returns void.class as the result value, matching the void.class return type
                // declared in the constructor.
                OpenEarnestMoney.openPresent((Context)params.get(null));
                return void.class;
            }
        });
        methods.add(new MethodInfo(this, OpenEarnestMoney.class, false, void.class, "open", new MethodInfo.ParamInfo[0]) {
            public Object invoke(Map<String, Object> params) {
                OpenEarnestMoney.open((Context)params.get(null));
                return void.class;
            }
        });
    }
}
