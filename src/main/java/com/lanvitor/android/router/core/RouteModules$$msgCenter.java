/*
 * Registers three SysMsgSdk routes. "open" lists messages by type and title with a page size and
 * filter, "recentMsgList" shows recent messages under a title, and "fragment" hands back whatever
 * getFragment returns. The first two need a Context under the null key; "fragment" reads nothing
 * from the map.
 */
package com.lanvitor.android.router.core;

import android.content.Context;

import com.lanvitor.sysmsglib.SysMsgSdk;

import java.util.List;
import java.util.Map;

class RouteModules$$msgCenter extends BaseModule {
    protected void onAddMethods(List<MethodInfo> methods) {
        methods.add(new MethodInfo(this, SysMsgSdk.class, false, void.class, "open", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("type", String.class, false), new MethodInfo.ParamInfo("title", String.class, false), new MethodInfo.ParamInfo("pageSize", Integer.class, true), new MethodInfo.ParamInfo("filter", Boolean.class, true)}) {
            public Object invoke(Map<String, Object> params) {
                SysMsgSdk.openMsgList((Context)params.get(null), (String)params.get("type"), (String)params.get("title"), (Integer)params.get("pageSize"), (Boolean)params.get("filter"));
                return void.class;
            }
        });
        methods.add(new MethodInfo(this, SysMsgSdk.class, false, void.class, "recentMsgList", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("title", String.class, true)}) {
            public Object invoke(Map<String, Object> params) {
                SysMsgSdk.recentMsgList((Context)params.get(null), (String)params.get("title"));
                return void.class;
            }
        });
        // This entry declares Class.class as its return type and returns the getFragment result
        // itself, instead of the void.class marker the other two return.
        methods.add(new MethodInfo(this, SysMsgSdk.class, false, Class.class, "fragment", new MethodInfo.ParamInfo[0]) {
            public Object invoke(Map<String, Object> params) {
                return SysMsgSdk.getFragment();
            }
        });
    }
}
