// Stand-in for the Douyin open SDK's entry (com.bytedance.sdk.open, not served). Douyin itself is a
// host app: authorize hands the request to the Douyin app (an intent for its package with the
// client key, the scopes and where to answer), and the Douyin app answers by starting the caller's
// entry activity, whose handleIntent reads the answer.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    /** The Douyin app, which receives the requests. */
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    public static final String ACTION_AUTHORIZE = "com.ss.android.ugc.aweme.action.AUTHORIZE";
    /** The activity of the caller's package that Douyin answers. */
    public static final String DEFAULT_ENTRY = "douyinapi.DouYinEntryActivity";
    public static final String EXTRA_CLIENT_KEY = "douyin.client_key";
    public static final String EXTRA_SCOPE = "douyin.scope";
    public static final String EXTRA_CALLER_PACKAGE = "douyin.caller_package";
    public static final String EXTRA_CALLER_ENTRY = "douyin.caller_entry";
    public static final String EXTRA_ERROR_CODE = "douyin.error_code";
    public static final String EXTRA_ERROR_MSG = "douyin.error_msg";
    public static final String EXTRA_AUTH_CODE = "douyin.auth_code";

    private static DouYinOpenConfig sConfig;

    public static boolean init(DouYinOpenConfig config) {
        sConfig = config;
        return config != null;
    }

    public static DouYinOpenApi create(final Activity activity) {
        return new DouYinOpenApi() {
            @Override
            public boolean handleIntent(Intent intent, IApiEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERROR_CODE)) {
                    handler.onErrorIntent(intent);
                    return false;
                }
                // This stub reads every answer as an authorization response. The Douyin SDK also
                // answers other requests, such as sharing, and gives each its own response type.
                Authorization.Response response = new Authorization.Response();
                response.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
                response.errorMsg = intent.getStringExtra(EXTRA_ERROR_MSG);
                response.authCode = intent.getStringExtra(EXTRA_AUTH_CODE);
                handler.onResp(response);
                return true;
            }

            @Override
            public boolean authorize(Authorization.Request request) {
                if (sConfig == null) {
                    return false;
                }
                Intent intent = new Intent(ACTION_AUTHORIZE).setPackage(DOUYIN_PACKAGE)
                        .putExtra(EXTRA_CLIENT_KEY, sConfig.clientKey)
                        .putExtra(EXTRA_SCOPE, request.scope)
                        .putExtra(EXTRA_CALLER_PACKAGE, activity.getPackageName())
                        .putExtra(EXTRA_CALLER_ENTRY, activity.getPackageName() + "." + DEFAULT_ENTRY);
                try {
                    activity.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
