/*
 * Holds one BaseUrlSelector built at class load with production, pre-release and development base
 * URLs for the message center. The pre-release and development entries are the same address, and
 * getBaseUrlSelector returns that shared instance.
 */
package com.lanvitor.android.androiddemo.service;

import com.lanvitor.android.sdk.sdkbase.BaseUrlSelector;

/**
 * Description: 基于sdkbase的BaseUrlSelector选择对应环境的baseUrl
 */

public class MsgCenterUrlSelectorEx {
    private static final String PROD_URL = "https://message.example/";
    private static final String PRE_URL = "http://message-test.example/";
    private static final String DEV_URL = "http://message-test.example/";
    private static BaseUrlSelector sBaseUrlSelector = new BaseUrlSelector.Builder()
            .setProdUrl(PROD_URL)
            .setPreUrl(PRE_URL)
            .setDevUrl(DEV_URL).build();

    public static BaseUrlSelector getBaseUrlSelector() {
        return sBaseUrlSelector;
    }
}
