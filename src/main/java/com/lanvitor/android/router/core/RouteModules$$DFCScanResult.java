/*
 * Registers one route entry named "open" that sends a parameter map to
 * HsScrollRouterReceiver2.openHsModelConfigActivity. onAddMethods appends it to the list it is
 * given. The anonymous MethodInfo's invoke reads each value by its key and casts it to the type
 * the callee takes.
 */
package com.lanvitor.android.router.core;

import android.content.Context;

import com.lanvitor.fengche.lib.hscroll.router.HsScrollRouterReceiver2;

import java.util.List;
import java.util.Map;

class RouteModules$$DFCScanResult extends BaseModule {
    protected void onAddMethods(List<MethodInfo> methods) {
        methods.add(new MethodInfo(this, HsScrollRouterReceiver2.class, false, void.class, "open", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("enterType", Integer.class, true), new MethodInfo.ParamInfo("vinNumber", String.class, false), new MethodInfo.ParamInfo("modelCodes", String[].class, false), new MethodInfo.ParamInfo("__RouterId__", int.class, false)}) {
            public Object invoke(Map<String, Object> params) {
                // The Context comes from the null key, not a named one. A value of another type
                // throws ClassCastException at its cast, and an absent key passes null.
                HsScrollRouterReceiver2.openHsModelConfigActivity((Context)params.get(null), (Integer)params.get("enterType"), (String)params.get("vinNumber"), (String[])params.get("modelCodes"), (Integer)params.get("__RouterId__"));
                return void.class;
            }
        });
    }
}
