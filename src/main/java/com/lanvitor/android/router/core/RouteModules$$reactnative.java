/*
 * Registers an "open" route that passes a Context, the router id, a module name and a props map to
 * DefaultRNManagerInterface.ReactNativeRouter.open.
 */
package com.lanvitor.android.router.core;

import android.content.Context;

import com.draranex.auction.utils.DefaultRNManagerInterface;

import java.util.List;
import java.util.Map;

class RouteModules$$reactnative extends BaseModule {
    protected void onAddMethods(List<MethodInfo> methods) {
        methods.add(new MethodInfo(this, DefaultRNManagerInterface.ReactNativeRouter.class, false, void.class, "open", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("__RouterId__", int.class, false), new MethodInfo.ParamInfo("module", String.class, false), new MethodInfo.ParamInfo("props", Map.class, true)}) {
            public Object invoke(Map<String, Object> params) {
                // props is cast to a raw Map, so its contents are not type-checked here. It is
                // null when the key is absent.
                DefaultRNManagerInterface.ReactNativeRouter.open((Context)params.get(null), (Integer)params.get("__RouterId__"), (String)params.get("module"), (Map)params.get("props"));
                return void.class;
            }
        });
    }
}
