/*
 * Builds the routes for TowerActivity through ActivityMethodInfo.from, giving it url and title
 * parameters, and adds every entry it returns.
 */
package com.lanvitor.android.router.core;

import com.lanvitor.android.h5.TowerActivity;

import java.util.List;

class RouteModules$$webv extends BaseModule {
    protected void onAddMethods(List<MethodInfo> methods) {
        methods.addAll(ActivityMethodInfo.from(this, false, TowerActivity.class, new MethodInfo.ParamInfo("url", String.class, false), new MethodInfo.ParamInfo("title", String.class, true)));
    }
}
