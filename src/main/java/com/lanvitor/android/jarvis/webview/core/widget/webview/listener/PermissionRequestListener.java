package com.lanvitor.android.jarvis.webview.core.widget.webview.listener;

import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;

/**
 * Answers the page's requests for the camera, microphone and location.
 */
public interface PermissionRequestListener {

    /**
     * The request must be answered with grant or deny, or the page keeps waiting.
     */
    void onPermissionRequest(PermissionRequest request);

    void onPermissionRequestCanceled(PermissionRequest request);

    /**
     * The answer goes through callback.invoke(origin, allow, retain).
     */
    void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);

    /**
     * Any prompt opened for the last geolocation request should close here.
     */
    void onGeolocationPermissionsHidePrompt();
}
