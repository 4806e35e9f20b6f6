// Stand-in for the QQ open SDK's entry (com.tencent.tauth.Tencent, not served). QQ itself is a
// host app: a share hands the request bundle to the QQ app (an intent for its package, started for
// a result), and the QQ app's answer comes back to the sharing screen's onActivityResult, which
// onActivityResultData turns into the listener's call.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.common.Constants;

public class Tencent {
    /** The QQ app, which receives the requests. */
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_SHARE_TO_QQ = "com.tencent.mobileqq.action.SHARE_TO_QQ";
    public static final String ACTION_SHARE_TO_QZONE = "com.tencent.mobileqq.action.SHARE_TO_QZONE";
    public static final String ACTION_PUBLISH_TO_QZONE = "com.tencent.mobileqq.action.PUBLISH_TO_QZONE";
    /** Extras of the request: the app id; extras of the answer: a nonzero code is an error. */
    public static final String EXTRA_APP_ID = "appid";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_ERROR_MESSAGE = "error_msg";

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, ACTION_SHARE_TO_QQ, Constants.REQUEST_QQ_SHARE, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, ACTION_SHARE_TO_QZONE, Constants.REQUEST_QZONE_SHARE, params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, ACTION_PUBLISH_TO_QZONE, Constants.REQUEST_QZONE_SHARE, params, listener);
    }

    private void send(Activity activity, String action, int requestCode, Bundle params, IUiListener listener) {
        Intent intent = new Intent(action).setPackage(QQ_PACKAGE);
        intent.putExtras(params);
        intent.putExtra(EXTRA_APP_ID, mAppId);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "QQ is not installed", e.getMessage()));
        }
    }

    /**
     * Hands the QQ app's answer to the listener: OK without an error code completes (with the
     * answer's extras), OK with one is an error, anything else is a cancel.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        Bundle answer = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
        int errorCode = answer.getInt(EXTRA_ERROR_CODE, 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, answer.getString(EXTRA_ERROR_MESSAGE), null));
        } else {
            listener.onComplete(answer);
        }
        return true;
    }
}
