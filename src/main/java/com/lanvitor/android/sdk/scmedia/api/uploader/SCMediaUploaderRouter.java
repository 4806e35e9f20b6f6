/*
 * Turns router-style calls into uploader operations and reports every result back through
 * Router.invokeCallback under the caller's callback id. Each entry point uses localUrl as the task
 * key when id is null, and reports id only when it was given. While an upload runs from an
 * Activity, the screen is kept on; any status other than 1 clears that flag and reports with the
 * default callback call. If the Activity is finishing during status 1, the task is paused and a
 * final null result is sent.
 */
package com.lanvitor.android.sdk.scmedia.api.uploader;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.scmedia.uploader.ISCUploadCallback;
import com.lanvitor.android.sdk.scmedia.uploader.SCUploadStatusInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 上传任务的路由
 *
 */

public class SCMediaUploaderRouter {

    /**
     * 上传接口
     */
    public static void upload(Context context, String id, String localUrl, int type, Boolean forceUpload, final int callbackId) {
        // A null localUrl returns with no callback at all and no screen flag set.
        if (localUrl == null) return;
        // Window flags are changed through runOnUiThread so the window is touched on the UI
        // thread, whichever thread runs this code or the status callback.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
        // forceUpload is unboxed here, so a null Boolean throws; the boolean result of upload is
        // not reported.
        SCMediaUploaderManager.getInstance(context).upload(id == null ? localUrl : id, localUrl, type, forceUpload, new ISCUploadCallback() {
            @Override
            public void onStatusChange(SCUploadStatusInfo info) {
                Map<String, Object> data = new HashMap<>(4);
                // Status reports carry "id" only when the engine filled in info.key, so receivers
                // must allow it to be absent.
                if (info.key != null) {
                    data.put("id", info.key);
                }
                data.put("statusInfo", info);
                // status 1: report without releasing the callback; keep the screen on
                if (info.status == 1) {
                    Router.invokeCallback(callbackId, data, false);
                    // Leaving the Activity while the task is at status 1 pauses it under the same
                    // key fallback, then sends null data to that callback id.
                    if (context instanceof Activity && ((Activity) context).isFinishing()) {
                        SCMediaUploaderManager.getInstance(context).pause(info.key == null ? info.localUrl : info.key, info.localUrl);
                        Router.invokeCallback(callbackId, null);
                    }
                } else {
                    // Every status except 1 undoes the keep-screen-on flag set when the upload
                    // started.
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            }
                        });
                    }
                    Router.invokeCallback(callbackId, data);
                }
            }
        });
    }

    /**
     * 取消接口
     */
    public static void cancel(Context context, String id, String localUrl, final int callbackId) {
        // The reply always contains localUrl, even when it is null, plus the boolean returned by
        // cancel.
        boolean isSuccess = SCMediaUploaderManager.getInstance(context).cancel(id == null ? localUrl : id, localUrl);
        Map<String, Object> data = new HashMap<>(4);
        if (id != null) {
            data.put("id", id);
        }
        data.put("localUrl", localUrl);
        data.put("isSuccess", isSuccess);

        Router.invokeCallback(callbackId, data);
    }

    /**
     * 暂停某个任务
     */
    public static void pause(Context context, String id, String localUrl, final int callbackId) {
        // Mirrors cancel: same key fallback and same reply keys.
        boolean isSuccess = SCMediaUploaderManager.getInstance(context).pause(id == null ? localUrl : id, localUrl);
        Map<String, Object> data = new HashMap<>(4);
        if (id != null) {
            data.put("id", id);
        }
        data.put("localUrl", localUrl);
        data.put("isSuccess", isSuccess);
        Router.invokeCallback(callbackId, data);
    }

    /**
     * 上传任务状态查询
     */
    public static void queryStateByKey(Context context, String key, int callbackId) {
        // Passing a null localUrl asks the engine to match by key alone.
        List<SCUploadStatusInfo> statusInfoList = SCMediaUploaderManager.getInstance(context).queryState(key, null);
        Map<String, Object> data = new HashMap<>(4);

        List<Map<String, Object>> infos = new ArrayList<>();
        // Each status becomes its own map tagged with the same key, so an empty list still replies
        // with an empty "infos" list.
        for (SCUploadStatusInfo info : statusInfoList) {
            Map<String, Object> item = new HashMap<>();
            if (key != null) {
                item.put("id", key);
            }
            item.put("statusInfo", info);
            infos.add(item);
        }
        data.put("infos", infos);
        Router.invokeCallback(callbackId, data);
    }
}
