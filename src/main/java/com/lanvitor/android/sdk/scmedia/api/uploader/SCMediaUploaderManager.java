/*
 * Gives the app one shared access point to an upload engine that is used only through
 * ISCUploadManager and is obtained from SCClassCreator by its class name. getInstance builds it
 * lazily, initialises it with the application context, and every later call forwards to that same
 * engine. The single-argument overloads reuse the local path as the task key, and the one-argument
 * queryState narrows the list result to its first entry.
 */
package com.lanvitor.android.sdk.scmedia.api.uploader;

import android.content.Context;

import com.lanvitor.android.sdk.scmedia.core.util.SCClassCreator;
import com.lanvitor.android.sdk.scmedia.uploader.ISCUploadCallback;
import com.lanvitor.android.sdk.scmedia.uploader.ISCUploadManager;
import com.lanvitor.android.sdk.scmedia.uploader.SCUploadStatusInfo;

import java.util.List;

/**
 *	SCMediaUploadManager的单例代理
 */
public class SCMediaUploaderManager {
    /**
     * Name handed to SCClassCreator; if that lookup returns null the constructor throws instead of
     * keeping a null engine.
     */
    private static final String className = "com.lanvitor.android.sdk.scmedia.uploader.SCUploadManager";

    /**
     * Set once in the constructor; every public method delegates to it.
     */
    private ISCUploadManager uploadManager;
    private static SCMediaUploaderManager instance;


    private SCMediaUploaderManager(Context context) {
        // A null result aborts construction, so instance stays null and the next getInstance call
        // tries again.
        Object object = SCClassCreator.createInstance(className);
        if (object == null) {
            throw new RuntimeException("SCMediaUploadManager初始化失败");
        }
        uploadManager = (ISCUploadManager) object;
        // init runs before the manager is published, so no caller can reach an engine that has not
        // been initialised.
        uploadManager.init(context);
    }

    public static SCMediaUploaderManager getInstance(Context context) {
        // The first check skips the lock once the instance exists; the second, under the lock,
        // stops two threads from each building an engine.
        if (instance == null) {
            synchronized (SCMediaUploaderManager.class) {
                if (instance == null) {
                    // Only the application context is kept, so a passed-in Activity is not held by
                    // the singleton; contexts given on later calls are ignored.
                    instance = new SCMediaUploaderManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }


    /**
     * 上传
     */
    public boolean upload(String key, final int type, boolean forceUpload, ISCUploadCallback callback) {
        // The key doubles as the local path, e.g. upload("/a.mp4", …) becomes upload("/a.mp4",
        // "/a.mp4", …).
        return upload(key, key, type, forceUpload, callback);
    }

    /**
     * 上传
     */
    public boolean upload(String key, String localUrl, final int type, boolean forceUpload, ISCUploadCallback callback) {
        return uploadManager.upload(key, localUrl, type, forceUpload, callback);
    }

    /**
     * 取消
     */
    public boolean cancel(String localUrl) {
        return cancel(localUrl, localUrl);
    }

    /**
     * 取消
     */
    public boolean cancel(String key, String localUrl) {
        return uploadManager.cancel(key, localUrl);
    }

    /**
     * 暂停
     */
    public boolean pause(String localUrl) {
        return pause(localUrl, localUrl);
    }

    /**
     * 暂停
     */
    public boolean pause(String key, String localUrl) {
        return uploadManager.pause(key, localUrl);
    }

    /**
     * 查询上传信息
     */
    public SCUploadStatusInfo queryState(String localUrl) {
        List<SCUploadStatusInfo> statusInfos = queryState(localUrl, localUrl);
        // A null or empty list gives null; with two matches only the first is returned.
        if (statusInfos == null || statusInfos.isEmpty()) {
            return null;
        }
        return statusInfos.get(0);
    }


    /**
     * 查询上传信息
     */
    public List<SCUploadStatusInfo> queryState(String key, String localUrl) {
        return uploadManager.queryState(key, localUrl);
    }

}
