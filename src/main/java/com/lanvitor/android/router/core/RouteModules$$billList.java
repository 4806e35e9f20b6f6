/*
 * Registers two routes on OpenBillList, "open" and "open.present". Each takes only the Context
 * under the null key and calls open or openPresent.
 */
package com.lanvitor.android.router.core;

import android.content.Context;

import com.lanvitor.android.sdk.wallet.utils.OpenBillList;

import java.util.List;
import java.util.Map;

class RouteModules$$billList extends BaseModule {
    protected void onAddMethods(List<MethodInfo> methods) {
        // Neither route declares parameters, so the ParamInfo array is empty and only the
        // null-keyed Context is read.
        methods.add(new MethodInfo(this, OpenBillList.class, false, void.class, "open", new MethodInfo.ParamInfo[0]) {
            public Object invoke(Map<String, Object> params) {
                OpenBillList.open((Context)params.get(null));
                return void.class;
            }
        });
        methods.add(new MethodInfo(this, OpenBillList.class, false, void.class, "open.present", new MethodInfo.ParamInfo[0]) {
            public Object invoke(Map<String, Object> params) {
                OpenBillList.openPresent((Context)params.get(null));
                return void.class;
            }
        });
    }
}
