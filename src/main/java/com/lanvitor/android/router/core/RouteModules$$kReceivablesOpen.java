/*
 * Registers a parameterless "SCCPayReceivablesOpen" route that calls OpenPos.openPos with the
 * Context held under the null key of the invoke map; no other key is read.
 */
package com.lanvitor.android.router.core;

import android.content.Context;

import com.lanvitor.android.sdk.wallet.utils.OpenPos;

import java.util.List;
import java.util.Map;

class RouteModules$$kReceivablesOpen extends BaseModule {
    protected void onAddMethods(List<MethodInfo> methods) {
        methods.add(new MethodInfo(this, OpenPos.class, false, void.class, "SCCPayReceivablesOpen", new MethodInfo.ParamInfo[0]) {
            public Object invoke(Map<String, Object> params) {
                OpenPos.openPos((Context)params.get(null));
                return void.class;
            }
        });
    }
}
