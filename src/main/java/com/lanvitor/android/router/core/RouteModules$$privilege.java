/*
 * Registers a "get" route that sends only a router id to AccountRouter.Privilege.openPrivilege. No
 * Context is read from the map, so the null key goes unused.
 */
package com.lanvitor.android.router.core;

import com.draranex.auction.utils.AccountRouter;

import java.util.List;
import java.util.Map;

class RouteModules$$privilege extends BaseModule {
    protected void onAddMethods(List<MethodInfo> methods) {
        methods.add(new MethodInfo(this, AccountRouter.Privilege.class, false, void.class, "get", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("__RouterId__", int.class, false)}) {
            public Object invoke(Map<String, Object> params) {
                AccountRouter.Privilege.openPrivilege((Integer)params.get("__RouterId__"));
                return void.class;
            }
        });
    }
}
