/*
 * Registers a single "open" route that starts the scan screen through
 * ScanActivity.StartScanActivityRouter.start, passing the caller's Activity and the router id
 * taken from the invoke map.
 */
package com.lanvitor.android.router.core;

import android.app.Activity;

import com.lanvitor.scandrivinglicenselib.ScanActivity;

import java.util.List;
import java.util.Map;

class RouteModules$$DrivingLicenseOCR extends BaseModule {
    protected void onAddMethods(List<MethodInfo> methods) {
        methods.add(new MethodInfo(this, ScanActivity.StartScanActivityRouter.class, false, void.class, "open", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("__RouterId__", int.class, false)}) {
            public Object invoke(Map<String, Object> params) {
                // The null key must hold an Activity here, not just a Context, or the cast throws
                // ClassCastException.
                ScanActivity.StartScanActivityRouter.start((Activity)params.get(null), (Integer)params.get("__RouterId__"));
                return void.class;
            }
        });
    }
}
