/*
 * Holds one shared BaseUrlSelector built from a development, pre-release and production
 * message-center address; ServiceAccessor calls select() on it to get the base URL for the
 * registration service.
 */
package com.lanvitor.android.sdk.NirvanaPush.network;

import com.lanvitor.android.sdk.sdkbase.BaseUrlSelector;

/**
 * 推送注册信息 url选择器
 */
public class MsgCenterUrlSelector {
    private static final String DEV_URL = "http://msgcenter.sqaproxy.example/";

    private static final String PRE_URL = "http://msgcenter.prepub.sqaproxy.example/";

    private static final String PROD_URL = "https://msgcenter.example/";

    /**
     * Built once when the class loads, so every caller gets the same selector instance.
     */
    private static BaseUrlSelector sBaseUrlSelector = new BaseUrlSelector.Builder()
            .setProdUrl(PROD_URL)
            .setPreUrl(PRE_URL)
            .setDevUrl(DEV_URL)
            .build();

    public static BaseUrlSelector getBaseUrlSelector(){
        return sBaseUrlSelector;
    }

}
