/*
 * Sends push registration records to the message backend and reports the outcome to a
 * NetworkCallback. register and unregister each collect the user ID, the app name and a
 * build-environment label from Sdk. They then call the RegisterServiceEx endpoint obtained from
 * ServiceAccessorEx and enqueue the request, so results arrive asynchronously in the Retrofit
 * callback. A non-successful HTTP response is wrapped in an HttpFailureException and routed
 * through onFailure, which ends in onFail with a message; success ends in onSuccess. Both calls
 * are skipped when the callback is null.
 */
package com.lanvitor.android.androiddemo.service;

import android.text.TextUtils;

import com.lanvitor.android.sdk.NirvanaPush.network.NetworkCallback;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.BizFailureException;
import retrofit2.ext.HttpFailureException;
import retrofit2.ext.bean.StdResponse;

public class PostRegisterInfoApiEx {
    public static void register(String appKeyAlias, String registerId, String providerName, final NetworkCallback registerCallback) {
        //用户ID
        String userId = "";
        // The user id stays empty when no lazy pattern is set.
        if (null !=Sdk.getLazyPattern()){
            userId=Sdk.getLazyPattern().getAccountInfo().getUserId();
        }

        //应用名
        String appName = Sdk.getHostInfo().getAppName();
        //版本号
        String version = Sdk.getHostInfo().getVersionName();
        //构建环境 PROD:生产 PRE:灰度	DEV:开发
        String env = "";
        BuildType buildType = Sdk.getHostInfo().getBuildType();
        // Maps PROD to prod, PRE to prepub and DEV to dev; any value not listed leaves env empty.
        switch (buildType) {
            case PROD:
                env = "prod";
                break;
            case PRE:
                env = "prepub";
                break;
            case DEV:
                env = "dev";
                break;
        }
        // Sent as a form with platform fixed to android. enqueue returns at once, and the outcome
        // comes through the callback below.
        ServiceAccessorEx.getRegInfoService()
                .postRegInfo(userId, registerId, appName, appKeyAlias, version, env, "android", providerName)
                .enqueue(new Callback<StdResponse<Void>>() {
                    @Override
                    public void onFailure(Call<StdResponse<Void>> call, Throwable t) {
                        // This default is kept only when no Throwable is given.
                        String msg = "[unknown reason]";
                        if (t != null) {
                            if (t instanceof BizFailureException) {
                                BizFailureException ex = (BizFailureException) t;
                                StdResponse errResponse = (StdResponse) ex.getBizDataCast();
                                // A null msg is normalised to empty, including when there is no
                                // business data.
                                msg = errResponse != null ? errResponse.getMsg() : null;
                                if (TextUtils.isEmpty(msg)) {
                                    msg = "";
                                }
                            } else {
                                t.printStackTrace();
                                // Other failures, including the HttpFailureException raised in
                                // onResponse, report the exception's own message, which may be
                                // null.
                                msg = t.getMessage();
                            }
                        }
                        if (registerCallback != null) {
                            registerCallback.onFail(msg);
                        }
                    }

                    @Override
                    public void onResponse(Call<StdResponse<Void>> call, Response<StdResponse<Void>> response) {
                        // isSuccessful covers HTTP 200 to 299; anything else, e.g. 404, is wrapped
                        // and reported through onFailure rather than onSuccess.
                        if (!response.isSuccessful()) {
                            onFailure(call, new HttpFailureException(response));
                            return;
                        }
                        if (registerCallback != null) {
                            registerCallback.onSuccess();
                        }
                    }
                });
    }

    public static void unregister(String appKeyAlias, String registerId, String providerName, final NetworkCallback callback) {
        // As in register, the user id stays empty when no lazy pattern is set.
        String userId = "";
        if (null != Sdk.getLazyPattern()) {
            userId = Sdk.getLazyPattern().getAccountInfo().getUserId();
        }
        String app = Sdk.getHostInfo().getAppName();
        String env = "";
        BuildType buildType = Sdk.getHostInfo().getBuildType();
        switch (buildType) {
            case PROD:
                env = "prod";
                break;
            case PRE:
                env = "prepub";
                break;
            case DEV:
                env = "dev";
                break;
        }
        // Unlike register, no version is sent, and the parameters go in the query string of a
        // DELETE request.
        ServiceAccessorEx.getRegInfoService()
                .deleteRegInfo(userId,registerId,app,appKeyAlias,env,"android",providerName)
                .enqueue(new Callback<StdResponse<Void>>() {
                    @Override
                    public void onFailure(Call<StdResponse<Void>> call, Throwable t) {
                        String msg = "";
                        if (t instanceof BizFailureException) {
                            BizFailureException ex = (BizFailureException) t;
                            StdResponse errResponse = (StdResponse) ex.getBizDataCast();
                            // A business failure without data reports unregister device failed.
                            // One with data passes its msg, which is not normalised here and may
                            // be null.
                            msg = errResponse != null ? errResponse.getMsg() : "unregister device failed";
                        } else {
                            t.printStackTrace();
                            msg = t.getMessage();
                        }
                        if (callback != null) {
                            callback.onFail(msg);
                        }
                    }

                    @Override
                    public void onResponse(Call<StdResponse<Void>> call, Response<StdResponse<Void>> response) {
                        if (!response.isSuccessful()) {
                            onFailure(call, new HttpFailureException(response));
                            return;
                        }
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
    }

    public static void reportPush(String appKeyAlias, String registerId, String providerName, boolean isEnabled, final NetworkCallback callback) {
        Sdk.getHostInfo().getAppName();
    }
}
