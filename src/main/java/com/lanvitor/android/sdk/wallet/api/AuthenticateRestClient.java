/*
 * Singleton client that posts an identity authentication application to the main base URL, adding
 * the signed-in account's token taken from Sdk.
 */
package com.lanvitor.android.sdk.wallet.api;

import com.lanvitor.android.sdk.sdkbase.Sdk;

import java.util.Map;

/**
 * 身份认证客户端
 */
public class AuthenticateRestClient extends AbstractRestClient {
    private static AuthenticateRestClient instance;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static AuthenticateRestClient getInstance() {
        if (instance == null) {
            instance = new AuthenticateRestClient();
        }
        return instance;
    }

    private AuthenticateRestClient() {

    }

    private static final String URL_APPLY_AUTHENTICATE = "user/authenticate/apply";

    @Override
    protected String getBaseUrl() {
        return Constant.BASE_URL_MAIN;
    }

    private String getUserToken() {
        return Sdk.getLazyPattern().getAccountInfo().getToken();
    }

    /**
     * 申请身份验证
     */
    public void applyAuthenticate(Map<String, Object> params, ResponseCallBack callBack) {

        // Writes the token into the caller's map, so params must be a mutable, non-null map, and
        // any token key already in it is replaced.
        params.put("token", getUserToken());

        post(URL_APPLY_AUTHENTICATE, params, callBack);
    }

}
