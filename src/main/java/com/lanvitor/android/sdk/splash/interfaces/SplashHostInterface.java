package com.lanvitor.android.sdk.splash.interfaces;

/**
 * The splash server's base URL and the app's name, as the host app knows them.
 */
public interface SplashHostInterface {
    /**
     * The host app supplies both values, as only it knows them.
     */
    String getPiebridgeHost();

    String getAppName();
}
