/*
 * Keeps every upload job, indexes the running tasks by key and then by local file path, and saves
 * the job list as JSON in SharedPreferences so jobs survive a restart. init must run first: it
 * sets the cache folder, Gson and the preferences, then rebuilds tasks from the saved list.
 * upload, cancel and pause find or create a task in the pool and pass the call to it. Tasks call
 * back into updateUploadInfoToSP and deleteUploadTask as they make progress or finish, so the
 * saved list follows each task's state.
 */
package com.lanvitor.android.sdk.scmedia.uploader;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvitor.android.sdk.scmedia.uploader.bean.SCUploadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SCUploadManager implements ISCUploadManager {
    /**
     * Outer key is the caller's key and inner key is the local file path; at most one task exists
     * per pair.
     */
    private Map<String, Map<String, SCUploadTask>> taskPool = new ConcurrentHashMap<>();
    /**
     * This is the list that is saved to SharedPreferences; each entry is the same SCUploadInfo
     * object its task changes.
     */
    private List<SCUploadInfo> uploadInfos = new CopyOnWriteArrayList<>();
    private SharedPreferences preferences;
    private Gson gson;
    private String compressPath;

    private void recoverTask() {
        // A null result means nothing was saved yet, and the empty list from the field initializer
        // is kept.
        String uploadInfo = preferences.getString("upload_infos", null);
        if (uploadInfo != null) {
            List<SCUploadInfo> saved = gson.fromJson(uploadInfo, new TypeToken<List<SCUploadInfo>>() {
            }.getType());
            uploadInfos = new CopyOnWriteArrayList<>(saved);
        }
        for (SCUploadInfo info : uploadInfos) {
            // 3: 已完成
            if (info.status == 3) {
                continue;
            }
            Map<String, SCUploadTask> map = taskPool.get(info.key);
            if (map == null) {
                map = new ConcurrentHashMap<>();
                taskPool.put(info.key, map);
            }
            // 上传中的任务恢复为暂停状态
            if (info.status == 1) {
                // No work is running after the app restarts, so an in-progress job (1) becomes
                // paused (2); upload() restarts status-2 tasks when it is called again with the
                // same key and path.
                info.status = 2;
            }
            // The task is only built here, not started; its constructor reads the video info from
            // the file again.
            SCUploadTask task = new SCUploadTask(this, info);
            map.put(info.filePath, task);
        }
    }

    public void updateUploadInfoToSP() {
        // Does nothing before init, because preferences is still null; apply writes in the
        // background.
        if (preferences == null) {
            return;
        }
        preferences.edit().putString("upload_infos", gson.toJson(uploadInfos)).apply();
    }

    @Override
    public void init(Context context) {
        // Holds compressed slices and temporary copies, under the app's external cache folder.
        File file = new File(context.getExternalCacheDir() + "/scmedia/vc/");
        if (!file.exists()) {
            file.mkdirs();
        }
        compressPath = file.getAbsolutePath();
        gson = new Gson();
        this.preferences = context.getSharedPreferences("scmedia-upload-info", Context.MODE_PRIVATE);
        recoverTask();
    }

    @Override
    public boolean upload(String key, String filePath, int compressLevel,boolean section, ISCUploadCallback callback) {
        Map<String, SCUploadTask> taskMap = taskPool.get(key);
        if (taskMap == null) {
            taskMap = new ConcurrentHashMap<>();
            taskPool.put(key, taskMap);
        }
        if (taskMap.containsKey(filePath)) {
            SCUploadTask uploadTask = taskMap.get(filePath);
            //如果任务存在，则重新给回调赋值，并判断，如果任务是暂停状态，则重新开始，否则什么也不做
            if (uploadTask != null) {
                uploadTask.setUploadCallback(callback);
                if (uploadTask.getUploadInfo().status == 2) {
                    uploadTask.restart();
                }
                return true;
            }
        } else {
            SCUploadInfo uploadInfo = new SCUploadInfo();
            uploadInfo.compressLevel = compressLevel;
            uploadInfo.filePath = filePath;
            uploadInfo.key = key;
            uploadInfo.section = section;
            uploadInfo.compressPath = compressPath;
            SCUploadTask task = new SCUploadTask(this, uploadInfo);
            task.setUploadCallback(callback);
            taskMap.put(filePath, task);
            uploadInfos.add(uploadInfo);
            task.start();
        }
        return false;
    }


    @Override
    public boolean cancel(String key, String uri) {
        SCUploadTask uploadTask = queryTask(key, uri);
        if (uploadTask == null) {
            return false;
        }
        return uploadTask.cancel();
    }

    @Override
    public boolean pause(String key, String uri) {
        SCUploadTask uploadTask = queryTask(key, uri);
        if (uploadTask == null) {
            return false;
        }
        return uploadTask.pause();
    }

    /**
     * 查询文件id和key的上传
     */
    @Override
    public List<SCUploadStatusInfo> queryState(String key, String uri) {
        List<SCUploadStatusInfo> infos = new ArrayList<>();
        // Matching works on any single field: with key null it matches by path, with uri null it
        // matches by key, and with both set both must match. For example, key "a" with uri null
        // returns every unfinished job under "a". Finished jobs are always left out.
        if (key == null && uri == null) {
            return infos;
        }
        for (SCUploadInfo info : uploadInfos) {
            if (info.status == 3) {
                continue;
            }
            if (key == null && info.filePath.equals(uri) || uri == null && info.key.equals(key)) {
                infos.add(generateStatusInfo(info));
            } else if (info.filePath.equals(uri) && info.key.equals(key)) {
                infos.add(generateStatusInfo(info));

            }
        }
        return infos;
    }

    /**
     * Builds a new snapshot on each call, so the caller's copy does not change later; key and
     * uploadUrls are not copied.
     */
    private SCUploadStatusInfo generateStatusInfo(SCUploadInfo info) {
        SCUploadStatusInfo statusInfo = new SCUploadStatusInfo();
        statusInfo.localUrl = info.filePath;
        statusInfo.errorCode = info.errorCode;
        statusInfo.errorMsg = info.errorMsg;
        statusInfo.progress = info.progress;
        statusInfo.status = info.status;
        statusInfo.time = info.time;
        statusInfo.videoName = info.videoName;
        return statusInfo;
    }

    private SCUploadTask queryTask(String key, String uri) {
        // key and uri must not be null, because ConcurrentHashMap throws on null lookups.
        Map<String, SCUploadTask> taskMap = taskPool.get(key);
        if (taskMap == null) {
            return null;
        }
        if (taskMap.containsKey(uri)) {
            return taskMap.get(uri);
        }
        return null;
    }

    /**
     * 移除上传任务
     */
    public void deleteUploadTask(final SCUploadInfo uploadInfo) {
        // Removes the job from both the list and the pool, then saves the list, so a cancelled or
        // finished job is not recovered next time. The inner map for the key stays in place even
        // if it is now empty.
        uploadInfos.remove(uploadInfo);
        Map<String, SCUploadTask> taskMap = taskPool.get(uploadInfo.key);
        if (taskMap != null) {
            taskMap.remove(uploadInfo.filePath);
        }
        updateUploadInfoToSP();
    }
}
