/*
 * Exposes three AccountUtil operations as routes. "set" calls login with five string fields,
 * "remove" calls logout, and "privilege" forwards a router id. None of these invoke methods reads
 * a Context from the map, unlike the screen-opening modules.
 */
package com.lanvitor.android.router.core;

import com.draranex.auction.utils.AccountUtil;

import java.util.List;
import java.util.Map;

class RouteModules$$UserAccount extends BaseModule {
    protected void onAddMethods(List<MethodInfo> methods) {
        // userPhone and roles carry true as the ParamInfo flag, while userId, userToken and
        // shopCode carry false.
        methods.add(new MethodInfo(this, AccountUtil.class, false, void.class, "set", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("userId", String.class, false), new MethodInfo.ParamInfo("userToken", String.class, false), new MethodInfo.ParamInfo("userPhone", String.class, true), new MethodInfo.ParamInfo("shopCode", String.class, false), new MethodInfo.ParamInfo("roles", String.class, true)}) {
            public Object invoke(Map<String, Object> params) {
                AccountUtil.login((String)params.get("userId"), (String)params.get("userToken"), (String)params.get("userPhone"), (String)params.get("shopCode"), (String)params.get("roles"));
                return void.class;
            }
        });
        // The empty ParamInfo array declares no inputs, and invoke ignores the params map.
        methods.add(new MethodInfo(this, AccountUtil.class, false, void.class, "remove", new MethodInfo.ParamInfo[0]) {
            public Object invoke(Map<String, Object> params) {
                AccountUtil.logout();
                return void.class;
            }
        });
        methods.add(new MethodInfo(this, AccountUtil.class, false, void.class, "privilege", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("__RouterId__", int.class, false)}) {
            public Object invoke(Map<String, Object> params) {
                // The router id is declared as int.class but read back as a boxed Integer, since
                // map values are objects.
                AccountUtil.privilege((Integer)params.get("__RouterId__"));
                return void.class;
            }
        });
    }
}
