package com.lanvitor.android.sdk.NirvanaPush.network;

import com.lanvitor.android.sdk.sdkbase.BaseUrlSelector;

/**
 * Where push receipts are reported: the message centre of the build type, or the one URL the host
 * sets before the first report.
 */
public final class NirvanaPushCenter {
    /**
     * Chosen once, when the class loads.
     */
    private static BaseUrlSelector sBaseUrlSelector = MsgCenterUrlSelector.getBaseUrlSelector();

    private NirvanaPushCenter() {
    }

    /**
     * Replaces the selector for every later report, and the build-type choice is lost. There is no
     * synchronization.
     */
    public static void setCustomUrl(String url) {
        sBaseUrlSelector = new BaseUrlSelector.Builder().setCustomUrl(url).build();
    }

    public static BaseUrlSelector getBaseUrlSelector() {
        return sBaseUrlSelector;
    }
}
