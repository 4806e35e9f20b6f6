package com.lanvitor.msgcenter;

import android.support.annotation.NonNull;

import com.lanvitor.android.sdk.sdkbase.BaseUrlSelector;

/**
 * Where the message centre is: a base URL per build type, or the one URL the host sets. The
 * service accessor reads it once, on its first request.
 */
public final class MsgCenter {
    private static final String DEV_URL = "http://msgcenter.sqaproxy.example/";
    private static final String PRE_URL = "http://msgcenter.prepub.sqaproxy.example/";
    private static final String PROD_URL = "https://msgcenter.example/";

    /**
     * Uses the per-build-type URLs until setCustomUrl or setBaseUrlSelector replaces it.
     */
    private static BaseUrlSelector baseUrlSelector = newBuilder().build();

    private MsgCenter() {
    }

    private static BaseUrlSelector.Builder newBuilder() {
        return new BaseUrlSelector.Builder().setDevUrl(DEV_URL).setPreUrl(PRE_URL).setProdUrl(PROD_URL);
    }

    /**
     * Call before the first request; the accessor reads the selector only once.
     */
    public static void setCustomUrl(String url) {
        baseUrlSelector = newBuilder().setCustomUrl(url).build();
    }

    public static BaseUrlSelector getBaseUrlSelector() {
        return baseUrlSelector;
    }

    /**
     * Replaces the whole selector, dropping any custom URL set before.
     */
    public static void setBaseUrlSelector(@NonNull BaseUrlSelector selector) {
        baseUrlSelector = selector;
    }
}
