package com.lanvitor.android.sdk.camera;

import android.app.Activity;
import android.content.Context;

import com.lanvitor.android.router.core.BaseModule;
import com.lanvitor.android.router.core.Callback;
import com.lanvitor.android.router.core.MethodInfo;
import com.lanvitor.android.router.core.RouteIntent;
import com.lanvitor.android.router.core.RouteModules;
import com.lanvitor.android.router.core.Router;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The routes the camera is reached by, as the host registers them: the JavaScript side opens the
 * camera through a module of its choosing ("kirinCamera" here).
 */
final class CameraRoutes {
    /**
     * Both register and openCamera use this name, so the route and the call always agree.
     */
    static final String CAMERA_MODULE = "kirinCamera";

    static void register() {
        // Checked first so that calling register from every setUp adds the module and its method
        // only once.
        if (RouteModules.getPresent(CAMERA_MODULE) == null) {
            BaseModule camera = RouteModules.newEmptyModule(CAMERA_MODULE);
            camera.addMethod(new MethodInfo(camera, CameraPluginCenter.class, false, void.class, "open",
                    new MethodInfo.ParamInfo(Router.Param.RequestCode, int.class, false)) {
                @Override
                public Object invoke(Map<String, Object> params) {
                    // The caller's context is read under the null key and the request code under
                    // Router.Param.RequestCode. The whole map also goes on as the camera's
                    // parameters.
                    CameraPluginCenter.startCamera((Context) params.get(null), (Integer) params.get(Router.Param.RequestCode), params);
                    // A void method answers with void.class.
                    return void.class;
                }
            });
        }
    }

    /**
     * Opens the camera as the JavaScript side does; the camera's result arrives in results.
     */
    static void openCamera(Activity caller, Map<String, Object> params, final List<Map<String, Object>> results) {
        // The router gets a copy, so the test's own map stays as it was built.
        Router.parse(RouteIntent.createWithParams(CAMERA_MODULE, "open", new HashMap<>(params))).call(caller, new Callback() {
            @Override
            public void onResult(Map<String, Object> result) {
                results.add(result);
            }
        });
    }
}
