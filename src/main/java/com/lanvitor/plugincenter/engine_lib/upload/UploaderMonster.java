/*
 * Uploads a list of local files one after another through the Himekaidou default instance and
 * reports the collected remote URLs once. uploadFileList copies the paths into a queue and starts
 * dequeueAndUploadSingle. That method polls one path, uploads it, and calls itself again from the
 * upload callback or after a skip, so only one upload runs at a time. When the queue drains, the
 * result is posted to the main thread: success with the URL list if every file produced a URL,
 * otherwise a single failure.
 */
package com.lanvitor.plugincenter.engine_lib.upload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lanvitor.android.himekaidou.Callback;
import com.lanvitor.android.himekaidou.Himekaidou;
import com.lanvitor.plugincenter.engine_lib.callback.IUploadCallback;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class UploaderMonster {
    private static final String TAG = UploaderMonster.class.getSimpleName();
    private static final String DEFAULT_DIR = "/pluginCenter/android/";
    /**
     * Pending paths, drained by poll so the queue shrinks as uploads proceed.
     */
    private Queue<String> localFileList = new LinkedList<>();
    /**
     * Remote URLs in completion order; at the end its size is compared with targetUploadCount to
     * decide between success and failure.
     */
    private List<String> ossUrlList = new ArrayList<>();
    private IUploadCallback mCallback;
    private int targetUploadCount;
    /**
     * Both final callbacks are posted here, so they run on the main thread whatever thread the
     * upload callback used.
     */
    private Handler respHandler = new Handler(Looper.getMainLooper());

    UploaderMonster() {
    }

    /**
     * Without a callback nothing happens; a null or empty list succeeds at once on the calling
     * thread with an empty list, not via the main-thread handler.
     */
    public void uploadFileList(List<String> localFileList, IUploadCallback callback) {
        if (callback == null) {
            Log.e(TAG, "uploadFileList callback null do nothing ~");
            return;
        }

        if (localFileList == null || localFileList.size() == 0) {
            callback.onUploadSuccess(new ArrayList<String>());
            return;
        }

        targetUploadCount = localFileList.size();

        Log.i(TAG, "uploadFileList start File size = " + localFileList.size());

        // The input is copied, so later changes to the caller's list do not affect the queue.
        this.localFileList = new LinkedList<>(localFileList);

        mCallback = callback;

        dequeueAndUploadSingle();
    }

    private void dequeueAndUploadSingle() {
        if (localFileList.isEmpty()) {
            // Example: three paths with one missing on disk give two URLs against a target of
            // three, so the failure branch runs.
            if (ossUrlList.size() == targetUploadCount) {
                respHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onUploadSuccess(ossUrlList);
                    }
                });
            } else {
                respHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //目前只存在这一种可能
                        mCallback.onUploadFailed("ERROR_NOT_ALL", "ERROR_LOSE");
                    }
                });

            }
            return;
        }


        String filePath = localFileList.poll();
        // Empty paths and missing files are skipped but still count toward the target, so any skip
        // ends in failure.
        if (TextUtils.isEmpty(filePath)) {
            Log.w(TAG, "uploadFile localPath empty so dequeue");
            dequeueAndUploadSingle();
            return;
        }
        final File file = new File(filePath);
        if (!file.exists()) {
            Log.w(TAG, "uploadFile local file not exists so dequeue");
            dequeueAndUploadSingle();
            return;
        }
        //拿到完整的文件名
        final String fileName = file.getName();


        Himekaidou himekaidou = Himekaidou.getDefault();
        try {
            String methodName = "uploadFile";
            // The uploadFile method is looked up by reflection with the path, the fixed directory,
            // an empty third string and a callback.
            Method method = himekaidou.getClass().getDeclaredMethod(methodName, String.class, String.class, String.class, Callback.class);
            method.invoke(himekaidou, filePath, DEFAULT_DIR, "", new Callback<String>() {
                @Override
                public void onSuccess(String ossUrl) {
                    Log.i(TAG, "uploadFile onSuccess fileName= " + fileName + "; ossUrl=" + ossUrl);
                    UploaderMonster.this.ossUrlList.add(ossUrl);
                    dequeueAndUploadSingle();
                }

                @Override
                public void onFailure(Exception exception) {
                    Log.e(TAG, "uploadFile onFailure fileName= " + fileName + "; msg=" + exception.getMessage());
                    dequeueAndUploadSingle();
                }
            });
        } catch (Exception e) {
            // A reflection error is handled like an upload failure: the file yields no URL and the
            // queue moves on.
            e.printStackTrace();
            dequeueAndUploadSingle();
        }

    }
}
