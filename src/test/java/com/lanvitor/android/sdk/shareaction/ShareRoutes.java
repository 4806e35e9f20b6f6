package com.lanvitor.android.sdk.shareaction;

import android.app.Activity;
import android.content.Context;

import com.lanvitor.android.router.core.BaseModule;
import com.lanvitor.android.router.core.Callback;
import com.lanvitor.android.router.core.IntellijCall;
import com.lanvitor.android.router.core.MethodInfo;
import com.lanvitor.android.router.core.MethodInfo.ParamInfo;
import com.lanvitor.android.router.core.RouteModules;
import com.lanvitor.android.sdk.map.router.AmapRouter;
import com.lanvitor.android.sdk.pureshare.util.BitmapUtil;
import com.lanvitor.android.sdk.shareaction.open.OpenDouYinRouter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The router entries of map and share that no module of the tree names, registered as a generated
 * module would register them (the JavaScript side, which would call them, is played by the tests),
 * and the results the router hands back.
 */
public final class ShareRoutes {
    /**
     * Static and shared by every test; register clears it.
     */
    public static final List<Map<String, Object>> results = new ArrayList<>();

    private ShareRoutes() {
    }

    /**
     * Registers the amap, bitmap and douyin modules. A parameter name has to match the name the
     * caller puts in the call.
     */
    public static void register() {
        results.clear();
        BaseModule amap = RouteModules.newEmptyModule("amap");
        amap.addMethod(new MethodInfo(amap, AmapRouter.class, false, void.class, "open",
                new ParamInfo("__RouterId__", int.class, false), new ParamInfo("interval", Long.class, true),
                new ParamInfo("timeout", Long.class, true), new ParamInfo("wait", Long.class, true),
                new ParamInfo("accuracy", Float.class, true), new ParamInfo("isRequestPermission", Boolean.class, true)) {
            @Override public Object invoke(Map<String, Object> p) {
                // The calling context arrives under the null key.
                AmapRouter.open((Context) p.get(null), (Long) p.get("interval"), (Long) p.get("timeout"), (Long) p.get("wait"),
                        (Float) p.get("accuracy"), (Boolean) p.get("isRequestPermission"), (Integer) p.get("__RouterId__"));
                return void.class;
            }
        });
        amap.addMethod(new MethodInfo(amap, AmapRouter.class, false, void.class, "last",
                new ParamInfo("__RouterId__", int.class, false)) {
            @Override public Object invoke(Map<String, Object> p) {
                AmapRouter.last((Context) p.get(null), (Integer) p.get("__RouterId__"));
                return void.class;
            }
        });
        BaseModule bitmap = RouteModules.newEmptyModule("bitmap");
        bitmap.addMethod(new MethodInfo(bitmap, BitmapUtil.RouterUtil.class, false, void.class, "save",
                new ParamInfo("__RouterId__", int.class, false), new ParamInfo("base64", String.class, false)) {
            @Override public Object invoke(Map<String, Object> p) {
                BitmapUtil.RouterUtil.save((Context) p.get(null), (Integer) p.get("__RouterId__"), (String) p.get("base64"));
                return void.class;
            }
        });
        bitmap.addMethod(new MethodInfo(bitmap, BitmapUtil.RouterUtil.class, false, void.class, "share",
                new ParamInfo("__RouterId__", int.class, false), new ParamInfo("base64", String.class, false),
                new ParamInfo("shareType", String.class, false)) {
            @Override public Object invoke(Map<String, Object> p) {
                BitmapUtil.RouterUtil.share((Context) p.get(null), (Integer) p.get("__RouterId__"), (String) p.get("base64"),
                        (String) p.get("shareType"));
                return void.class;
            }
        });
        BaseModule douyin = RouteModules.newEmptyModule("douyin");
        douyin.addMethod(new MethodInfo(douyin, OpenDouYinRouter.class, false, void.class, "open",
                new ParamInfo("__RouterId__", int.class, false)) {
            @Override public Object invoke(Map<String, Object> p) {
                // The context is cast to Activity, so calling a douyin route from a context that
                // is no Activity throws ClassCastException.
                OpenDouYinRouter.open((Activity) p.get(null), (Integer) p.get("__RouterId__"));
                return void.class;
            }
        });
        douyin.addMethod(new MethodInfo(douyin, OpenDouYinRouter.class, false, void.class, "auth",
                new ParamInfo("__RouterId__", int.class, false)) {
            @Override public Object invoke(Map<String, Object> p) {
                OpenDouYinRouter.auth((Activity) p.get(null), (Integer) p.get("__RouterId__"));
                return void.class;
            }
        });
    }

    /**
     * Removes all three modules, so the next register starts from none.
     */
    public static void unregister() {
        RouteModules.remove("amap");
        RouteModules.remove("douyin");
        RouteModules.remove("bitmap");
    }

    /** Calls module/method with name-value pairs; the result, when the route answers, lands in results. */
    public static void call(Context context, String module, String method, Object... nameValues) {
        IntellijCall call = IntellijCall.create(module, method);
        // Arguments alternate name and value. An odd count throws ArrayIndexOutOfBoundsException,
        // and a name that is not a String throws ClassCastException.
        for (int i = 0; i < nameValues.length; i += 2) {
            call.put((String) nameValues[i], nameValues[i + 1]);
        }
        // Some routes answer only after other work, such as an activity that returns; tests wait
        // before they read results.
        call.call(context, new Callback() {
            @Override public void onResult(Map<String, Object> result) {
                results.add(result);
            }
        });
    }
}
