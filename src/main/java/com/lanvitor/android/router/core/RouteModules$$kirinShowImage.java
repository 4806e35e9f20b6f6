package com.lanvitor.android.router.core;

import com.lanvitor.android.sdk.camera.plugin.common.TakePictureResultActivity;

import java.util.List;

/**
 * Generated module for kirinShowImage, the take-picture plugin's default result route: it shows the
 * picture taken, with the plugin's result as the screen's extras.
 */
class RouteModules$$kirinShowImage extends BaseModule {
    protected void onAddMethods(List<MethodInfo> methods) {
        // Not native-only, with no declared parameters; both "open" and "open.present" start the
        // screen.
        methods.addAll(ActivityMethodInfo.from(this, false, TakePictureResultActivity.class));
    }
}
