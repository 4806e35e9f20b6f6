package com.lanvitor.fengche.lib.base.interfaces.base;

/**
 * What the host hands the base library: the current user token, read on every request, and
 * whether it runs a debug build.
 */
public interface BaseLibInit {

    String getToken();

    /**
     * Debug builds add request logging to the shared HTTP client.
     */
    boolean isDebug();
}
