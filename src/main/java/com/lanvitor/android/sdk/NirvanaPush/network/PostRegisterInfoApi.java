/*
 * Sends push registration data to the message center over Retrofit. register and unregister gather
 * the user id, app name and environment from Sdk, and reportPush reports a push business event.
 * Each call runs asynchronously through a service from ServiceAccessor and reports back through
 * NetworkCallback. A non-2xx HTTP reply is sent into the same failure path as a network error, so
 * the caller always gets either onSuccess or onFail(message).
 */
package com.lanvitor.android.sdk.NirvanaPush.network;

import android.text.TextUtils;

import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.BizFailureException;
import retrofit2.ext.HttpFailureException;
import retrofit2.ext.bean.StdResponse;

/**
 * 上传推送注册码给服务器
 */
public class PostRegisterInfoApi {

    /**
     * Uploads the push token with user, device, app and environment details, then calls
     * registerCallback.onSuccess or onFail once the request finishes; a null callback is allowed
     * and simply skipped.
     */
    public static void register(String token, String deviceId, String push,
                                final NetworkCallback registerCallback) {
        // Without a lazy pattern the user id is sent as an empty string rather than null.
        String userId = "";
        if (Sdk.getLazyPattern() != null) {
            userId = Sdk.getLazyPattern().getAccountInfo().getUserId();
        }
        String appName = Sdk.getHostInfo().getAppName();
        String appVersion =Sdk.getHostInfo().getVersionName();

        String environment = "";
        BuildType buildType = Sdk.getHostInfo().getBuildType();
        // Maps the build type to the server's environment name, for example PRE becomes "prepub";
        // any other value leaves environment empty.
        switch (buildType){
            case DEV:
                environment = "dev";
                break;
            case PRE:
                environment = "prepub";
                break;
            case PROD:
                environment = "prod";
                break;
        }
        String platform = "android";

        // enqueue returns at once; the result arrives later in one of the two callback methods
        // below.
        ServiceAccessor.getRegInfoService().postRegInfo(userId, deviceId, appName, token, appVersion,
                environment, platform, push).enqueue(new Callback<StdResponse<Void>>() {
            @Override
            public void onResponse(Call<StdResponse<Void>> call, Response<StdResponse<Void>> response) {
                // A non-2xx status is turned into an HttpFailureException and handed to onFailure,
                // so the HTTP error and the network error share one message-building path.
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpFailureException(response));
                    return;
                }
                if (registerCallback != null) {
                    registerCallback.onSuccess();
                }
            }

            @Override
            public void onFailure(Call<StdResponse<Void>> call, Throwable t) {
                String msg;
                // A business failure yields the server's message, or "" when the body or its
                // message is missing; any other error is printed and its own message is used,
                // which may be null; a null throwable yields "[unknown reason]".
                if (t != null) {
                    if (t instanceof BizFailureException) {
                        StdResponse resp = (StdResponse) ((BizFailureException) t).getBizDataCast();
                        msg = resp != null ? resp.getMsg() : null;
                        msg = TextUtils.isEmpty(msg) ? "" : msg;
                    } else {
                        t.printStackTrace();
                        msg = t.getMessage();
                    }
                } else {
                    msg = "[unknown reason]";
                }
                if (registerCallback != null) {
                    registerCallback.onFail(msg);
                }
            }
        });
    }

    /**
     * Deletes the registration for this token and device; unlike register, it sends no app
     * version.
     */
    public static void unregister(String token, String deviceId, String push,
                                  final NetworkCallback callback) {
        // As in register, the user id stays empty when no lazy pattern is set.
        String userId = "";
        if (Sdk.getLazyPattern() != null) {
            userId = Sdk.getLazyPattern().getAccountInfo().getUserId();
        }
        String appName = Sdk.getHostInfo().getAppName();

        String environment = "";
        BuildType buildType = Sdk.getHostInfo().getBuildType();
        switch (buildType){
            case DEV:
                environment = "dev";
                break;
            case PRE:
                environment = "prepub";
                break;
            case PROD:
                environment = "prod";
                break;
        }
        String platform = "android";

        // Uses the same RegisterService and the same success and failure flow as register.
        ServiceAccessor.getRegInfoService().deleteRegInfo(userId, deviceId, appName, token, environment,
                platform, push).enqueue(new Callback<StdResponse<Void>>() {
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

            @Override
            public void onFailure(Call<StdResponse<Void>> call, Throwable t) {
                String msg;
                // For a business failure with no body the fixed text "unregister device failed" is
                // used, but an empty server message passes through unchanged, unlike in register.
                if (t instanceof BizFailureException) {
                    StdResponse resp = (StdResponse) ((BizFailureException) t).getBizDataCast();
                    msg = resp != null ? resp.getMsg() : "unregister device failed";
                } else {
                    t.printStackTrace();
                    msg = t.getMessage();
                }
                if (callback != null) {
                    callback.onFail(msg);
                }
            }
        });
    }

    /**
     * Reports a push event for a business id to the report service, which has its own base URL; it
     * sends no user id or environment.
     */
    public static void reportPush(String businessId, String businessType, String eventType, boolean isSuccess,
                                  final NetworkCallback networkCallback) {
        String appName = Sdk.getHostInfo().getAppName();
        ServiceAccessor.getReportService().postRegInfo(businessType, appName, businessId, eventType,
                isSuccess).enqueue(new Callback<StdResponse<Void>>() {
            @Override
            public void onResponse(Call<StdResponse<Void>> call, Response<StdResponse<Void>> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpFailureException(response));
                    return;
                }
                if (networkCallback != null) {
                    networkCallback.onSuccess();
                }
            }

            @Override
            public void onFailure(Call<StdResponse<Void>> call, Throwable t) {
                String msg;
                if (t instanceof BizFailureException) {
                    StdResponse resp = (StdResponse) ((BizFailureException) t).getBizDataCast();
                    // A business failure with no body falls back to the fixed text "report
                    // failed".
                    msg = resp != null ? resp.getMsg() : "report failed";
                } else {
                    t.printStackTrace();
                    msg = t.getMessage();
                }
                if (networkCallback != null) {
                    networkCallback.onFail(msg);
                }
            }
        });
    }

}
