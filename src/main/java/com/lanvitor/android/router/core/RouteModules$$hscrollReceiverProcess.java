/*
 * Registers a "hscrollReceiverGoConfig" route that sends an enter type, a VIN code, car models and
 * a request code to HsScrollRouterReceiver.openConfig.
 */
package com.lanvitor.android.router.core;

import android.content.Context;

import com.lanvitor.fengche.lib.hscroll.router.HsScrollRouterReceiver;

import java.util.List;
import java.util.Map;

class RouteModules$$hscrollReceiverProcess extends BaseModule {
    protected void onAddMethods(List<MethodInfo> methods) {
        // All four ParamInfo flags are false, and enterType and reqCode are declared as int.class.
        // Unlike the DFCScanResult route, the id key here is reqCode, not __RouterId__.
        methods.add(new MethodInfo(this, HsScrollRouterReceiver.class, false, void.class, "hscrollReceiverGoConfig", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("enterType", int.class, false), new MethodInfo.ParamInfo("vinCode", String.class, false), new MethodInfo.ParamInfo("carModels", String[].class, false), new MethodInfo.ParamInfo("reqCode", int.class, false)}) {
            public Object invoke(Map<String, Object> params) {
                HsScrollRouterReceiver.openConfig((Context)params.get(null), (Integer)params.get("enterType"), (String)params.get("vinCode"), (String[])params.get("carModels"), (Integer)params.get("reqCode"));
                return void.class;
            }
        });
    }
}
