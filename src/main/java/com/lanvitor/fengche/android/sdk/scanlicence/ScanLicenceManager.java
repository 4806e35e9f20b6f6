/*
 * Holds process-wide static settings for licence scanning, namely the HTTP client, the recognition
 * base URL and the host callback, which init stores and the getters hand out. Call init first: the
 * base URL getter only logs when the URL is unset, while the client getter logs and then creates a
 * default client. The go2ResultInfoAct overloads open the result screen with the recognition model
 * and a routing id.
 */
package com.lanvitor.fengche.android.sdk.scanlicence;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lanvitor.fengche.android.sdk.scanlicence.model.RecognizeModel;
import com.lanvitor.fengche.android.sdk.scanlicence.ui.camera.CameraScanLicenceFragment;
import com.lanvitor.fengche.android.sdk.scanlicence.ui.result.ScanResultActivity;

import okhttp3.OkHttpClient;

/**
 * Description: 扫描行驶证
 */
public class ScanLicenceManager {

    private static String sRecognizeBaseUrl;
    private static final String TAG = ScanLicenceManager.class.getSimpleName();

    /** 此属性由外部通过init设置，未设置时提供默认的ok请求 */
    private static OkHttpClient sOkHttpClient;

    /**
     * Host callback set by init; it is null until then, and getModelConnectListener returns it as
     * is.
     */
    private static LicenceModelConnectListener sModelConnectListener;

    /**
     * Overwrites all three settings on every call; a null client is later replaced lazily by
     * getOkHttpClient.
     */
    public static void init(OkHttpClient okHttpClient, String recognizeBaseUrl,
                            LicenceModelConnectListener connectModel) {
        sOkHttpClient = okHttpClient;
        sRecognizeBaseUrl = recognizeBaseUrl;
        sModelConnectListener = connectModel;
    }

    public static LicenceModelConnectListener getModelConnectListener() {
        return sModelConnectListener;
    }

    public static String getRecognizeBaseUrl() {
        if (TextUtils.isEmpty(sRecognizeBaseUrl)) {
            Log.e(TAG, "sRecognizeBaseUrl is null...init?", new Throwable());
        }
        return sRecognizeBaseUrl;
    }

    /**
     * The default client created here is kept, so later calls reuse it until init replaces it.
     */
    public static OkHttpClient getOkHttpClient() {
        if (null == sOkHttpClient) {
            Log.e(TAG, "sOkHttpClient is null...init?", new Throwable());
            sOkHttpClient = new OkHttpClient();
        }

        return sOkHttpClient;
    }

    /**
     * The request code equals rouId, so onActivityResult must match on that value; the caller's
     * next-step label is passed through unchanged.
     */
    public static void go2ResultInfoAct(Activity activity, int rouId, RecognizeModel recModel, String nextStepName) {
        Intent intent = new Intent(activity, ScanResultActivity.class);
        intent.putExtra(RecognizeModel.EXT_RECOGNIZE_INFO, recModel);
        intent.putExtra("__RouterId__", rouId);
        intent.putExtra("Result.NextStepInfo", nextStepName);
        activity.startActivityForResult(intent, rouId);
    }

    /**
     * Unlike the other overload this uses the fixed request code CameraScanLicenceFragment.REQ_CODE
     * and the default next-step label, so results must be matched on REQ_CODE rather than rouId.
     */
    public static void go2ResultInfoAct(Activity activity, int rouId, RecognizeModel recModel) {
        Intent intent = new Intent(activity, ScanResultActivity.class);
        intent.putExtra(RecognizeModel.EXT_RECOGNIZE_INFO, recModel);
        intent.putExtra("__RouterId__", rouId);
        intent.putExtra("Result.NextStepInfo", "下一步");
        activity.startActivityForResult(intent, CameraScanLicenceFragment.REQ_CODE);
    }

}
