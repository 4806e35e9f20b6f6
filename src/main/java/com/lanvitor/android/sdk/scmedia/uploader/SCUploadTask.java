/*
 * Runs a single upload job: it splits the video into time slices, may compress each slice (and
 * restore its rotation), uploads each slice, and reports progress through one reused
 * SCUploadStatusInfo. start builds the slices and begins; restart picks up from the slices already
 * saved and skips work that is done. Every compress and upload callback writes into the shared
 * SCUploadInfo, and the manager saves that object. Any failure goes through onError, which stops
 * all running work, marks the job paused and drops the callback. When the job finishes, the task
 * removes itself through the manager.
 */
package com.lanvitor.android.sdk.scmedia.uploader;

import android.os.Environment;
import android.os.StatFs;

import com.lanvitor.android.himekaidou.Cancellable;
import com.lanvitor.android.himekaidou.Himekaidou;
import com.lanvitor.android.himekaidou.ProgressCallback;
import com.lanvitor.android.sdk.scmedia.core.jni.SCCmdTask;
import com.lanvitor.android.sdk.scmedia.core.jni.SCCoreJNI;
import com.lanvitor.android.sdk.scmedia.core.jni.SCVideoInfo;
import com.lanvitor.android.sdk.scmedia.uploader.bean.SCUploadInfo;
import com.lanvitor.android.sdk.scmedia.uploader.videocompress.SCVideoChangeMetadataTask;
import com.lanvitor.android.sdk.scmedia.uploader.videocompress.SCVideoCompressCallback;
import com.lanvitor.android.sdk.scmedia.uploader.videocompress.SCVideoCompressTask;
import com.lanvitor.android.sdk.scmedia.utils.SCMediaLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SCUploadTask {
    /**
     * Equal to 1073741824; it is a double so generateSlice gets a fractional slice count when it
     * divides the video size.
     */
    private static final double DEFAULT_SLICE_SIZE = 1024 * 1024 * 1024;
    /**
     * Codes are stored in uploadInfo.errorCode and sent to callers; cancel reports ERROR_PAUSE.
     */
    private static final int ERROR_COMPRESS = 1;
    private static final int ERROR_UPLOAD = 2;
    private static final int ERROR_TYPE = 3;
    private static final int ERROR_PAUSE = 4;
    private static final int ERROR_NOT_ENOUGH = 5;

    /**
     * Null when the native probe could not read the file; start and restart check this before they
     * touch it.
     */
    private final SCVideoInfo videoInfo;
    private final SCUploadInfo uploadInfo;
    private final SCUploadManager uploadManager;

    private ISCUploadCallback uploadCallback;
    /**
     * Handles of running compress and upload work, kept so cancelAllTask can stop them; both lists
     * are cleared on each error or cancel.
     */
    private List<SCCmdTask> compressTasks = new ArrayList<>();
    private List<Cancellable> uploadTasks = new ArrayList<>();
    /**
     * The same object is sent on every callback, so a caller that keeps it sees its fields change
     * later.
     */
    private SCUploadStatusInfo status;

    public SCUploadTask(SCUploadManager uploadManager, SCUploadInfo uploadInfo) {
        this.uploadManager = uploadManager;
        this.uploadInfo = uploadInfo;
        videoInfo = SCCoreJNI.getVideoInfo(uploadInfo.filePath);
        // Builds status right away, so it is never null when a callback fires.
        statusChanged();
    }

    public boolean cancel() {
        // onError marks the job paused and notifies the callback before the manager drops the job,
        // so the caller gets one last status with ERROR_PAUSE.
        cancelAllTask();
        onError(ERROR_PAUSE, "任务取消");
        uploadManager.deleteUploadTask(uploadInfo);
        uploadCallback = null;
        return true;
    }

    private void cancelAllTask() {
        for (SCCmdTask task : compressTasks) {
            task.cancel();
        }
        compressTasks.clear();
        for (Cancellable task : uploadTasks) {
            task.cancel();
        }
        uploadTasks.clear();
    }

    public void setUploadCallback(ISCUploadCallback callback) {
        this.uploadCallback = callback;
    }

    public void restart() {
        // Unlike start, this does not regenerate slices or clear the old error: it works from the
        // sliceInfos saved earlier.
        if (videoInfo == null) {
            onError(ERROR_TYPE, "视频数据有问题，无法加载 ");
            return;
        }
        uploadInfo.status = 1;
        if (uploadInfo.compressLevel == 0) {
            // With no compression only the first slice is uploaded; its compressUrl is null, so
            // startUpload sends the whole original file.
            if (!uploadInfo.sliceInfos.isEmpty()) {
                startUpload(uploadInfo.sliceInfos.get(0));
            }
        } else {
            // doStartCompress skips slices that are already compressed and only uploads those
            // still missing a remoteUrl, so finished work is not repeated.
            if (compressCheck()) {
                startCompress();
            } else {
                onError(ERROR_TYPE, "视频格式不支持 " + (videoInfo != null ? (videoInfo.vcodec + "-" + videoInfo.acodec) : ""));
            }
        }
        progressUpdate();
    }

    public void start() {
        if (videoInfo == null) {
            onError(ERROR_TYPE, "视频数据有问题，无法加载 ");
            return;
        }
        uploadInfo.status = 1;
        uploadInfo.errorCode = 0;
        uploadInfo.errorMsg = null;
        if (videoInfo != null) {
            uploadInfo.videoName = videoInfo.fileName;
            uploadInfo.time = videoInfo.createTime;
        }
        generateSlice();
        // A fresh job has exactly one slice when section is off, and at least one when it is on,
        // so get(0) exists here.
        if (uploadInfo.compressLevel == 0) {
            startUpload(uploadInfo.sliceInfos.get(0));
        } else {
            if (compressCheck()) {
                startCompress();
            } else {
                onError(ERROR_TYPE, "视频格式不支持 " + (videoInfo != null ? (videoInfo.vcodec + "-" + videoInfo.acodec) : ""));
            }
        }
        progressUpdate();
    }

    /**
     * 压缩的格式检查
     */
    private boolean compressCheck() {
        if (videoInfo == null) {
            return false;
        }
        // Only h264 or hevc video with aac audio can be compressed; any other pair fails with
        // ERROR_TYPE and is never compressed.
        return (videoInfo.vcodec.equals("h264") || videoInfo.vcodec.equals("hevc")) && videoInfo.acodec.equals("aac");
    }

    private boolean needRotate() {
        // Both "0" and "360" mean no rotation; a null value also counts as none.
        return videoInfo.rotate != null && !videoInfo.rotate.equals("0") && !videoInfo.rotate.equals("360");
    }

    /**
     * 开始压缩
     */
    private void startCompress() {
        // A rotated source is first copied with rotation set to "0" into the cache folder, and
        // slices are then cut from that copy. Because of the extra full-size copy this branch asks
        // for 1.5 times the video size in free space instead of 0.5 times.
        if (needRotate()) {
            long sdAvailableSize = getSDAvailableSize();
            //检查存储空间
            if (sdAvailableSize < (videoInfo.size * 1.5)) {
                onError(ERROR_NOT_ENOUGH, "手机存储空间不足");
                return;
            }
            //创建去除旋转度的部分
            final SCVideoChangeMetadataTask scVideoChangeMetadataTask = new SCVideoChangeMetadataTask();
            scVideoChangeMetadataTask.setVideoPath(uploadInfo.filePath);
            String tempPath = uploadInfo.compressPath + "/" + videoInfo.fileName + ".mp4";
            scVideoChangeMetadataTask.setSavePath(tempPath);
            scVideoChangeMetadataTask.setRotate("0");
            scVideoChangeMetadataTask.setCallback(new SCVideoCompressCallback() {
                @Override
                public void onProgress(int percent) {

                }

                @Override
                public void onError(int errorCode) {
                    File file = new File(uploadInfo.compressPath + "/" + videoInfo.fileName + ".mp4");
                    if (file.exists()) {
                        file.delete();
                    }
                    SCUploadTask.this.onError(ERROR_COMPRESS, "压缩失败 " + errorCode);
                }

                @Override
                public void onCompletion(String compressFilePath) {
                    // doStartCompress reads the source path from tempFilePath when rotation is
                    // needed, so this must be set before it is called.
                    uploadInfo.tempFilePath = compressFilePath;
                    doStartCompress();
                }
            });
            scVideoChangeMetadataTask.start();
            compressTasks.add(scVideoChangeMetadataTask);
        } else {
            //检查存储空间
            long sdAvailableSize = getSDAvailableSize();
            if (sdAvailableSize < (videoInfo.size * 0.5)) {
                onError(ERROR_NOT_ENOUGH, "手机存储空间不足");
                return;
            }
            doStartCompress();
        }
    }

    private void doStartCompress() {
        final List<SCUploadInfo.SliceInfo> sliceInfos = uploadInfo.sliceInfos;
        // Each slice still needing compression gets its own compress task, and all of them start
        // in this loop without waiting for one another.
        for (int i = 0; i < sliceInfos.size(); i++) {
            final SCUploadInfo.SliceInfo info = sliceInfos.get(i);
            if (info.compressUrl != null) {
                if (info.remoteUrl == null) {
                    startUpload(info);
                }
                continue;
            }
            //开始压缩视频分片
            SCVideoCompressTask task = new SCVideoCompressTask();
            if (needRotate()) {
                task.setVideoPath(uploadInfo.tempFilePath);
            } else {
                task.setVideoPath(uploadInfo.filePath);
            }
            String path = uploadInfo.compressPath + "/" + info.name + ".mp4";
            task.setSavePath(path);
            task.setStartTime(info.startTime);
            task.setEndTime(info.endTime);
            task.setVideoInfo(videoInfo);
            task.setCompressLevel(uploadInfo.compressLevel);
            task.setCallback(new SCVideoCompressCallback() {
                @Override
                public void onProgress(int percent) {
                    if (!uploadInfo.section) {
                        // When not in section mode, compression fills the first half of the bar:
                        // for example, 60% compressed shows as 30. An update is sent only when the
                        // value has risen by more than 5 points since the last one.
                        int pro = percent / 2;
                        if (pro - uploadInfo.progress > 5) {
                            uploadInfo.progress = pro;
                            statusChanged();
                            if (uploadCallback != null) {
                                uploadCallback.onStatusChange(status);
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode) {
                    File file = new File(uploadInfo.compressPath + "/" + info.name + ".mp4");
                    if (file.exists()) {
                        file.delete();
                    }
                    SCUploadTask.this.onError(ERROR_COMPRESS, "压缩失败 " + errorCode);
                }

                @Override
                public void onCompletion(final String startPath) {
                    // The slice was cut from the copy with rotation cleared, so the original
                    // rotation value is written back into a temp_ file. The file without rotation
                    // is then deleted.
                    if (needRotate()) {
                        //去除旋转度
                        SCVideoChangeMetadataTask scVideoChangeMetadataTask = new SCVideoChangeMetadataTask();
                        scVideoChangeMetadataTask.setVideoPath(startPath);
                        final String targetPath = uploadInfo.compressPath + "/temp_" + info.name + ".mp4";
                        scVideoChangeMetadataTask.setSavePath(targetPath);
                        scVideoChangeMetadataTask.setRotate(videoInfo.rotate);
                        scVideoChangeMetadataTask.setCallback(new SCVideoCompressCallback() {
                            @Override
                            public void onProgress(int percent) {
                            }

                            @Override
                            public void onError(int errorCode) {
                                File file = new File(startPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                                SCUploadTask.this.onError(ERROR_COMPRESS, "压缩失败 " + errorCode);
                            }

                            @Override
                            public void onCompletion(String compressFilePath) {
                                info.compressUrl = compressFilePath;
                                //删除非最终压缩文件
                                File file = new File(startPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                                // In section mode progress is counted per slice by progressUpdate;
                                // a single file has no further use for the rotation-free copy, so
                                // the copy is deleted instead.
                                if (uploadInfo.section) {
                                    progressUpdate();
                                } else {
                                    deleteTempFile();
                                }
                                startUpload(info);
                            }
                        });
                        scVideoChangeMetadataTask.startFirst();
                        compressTasks.add(scVideoChangeMetadataTask);
                    } else {
                        info.compressUrl = startPath;
                        if (uploadInfo.section) {
                            progressUpdate();
                        } else {
                            deleteTempFile();
                        }
                        //开始上传剪辑后的视频
                        startUpload(info);
                    }
                }
            });
            task.start();
            compressTasks.add(task);
        }
    }

    private void onError(int errorCode, String errorMsg) {
        // Runs for failures and for cancel: it stops all work, deletes the rotation-free copy and
        // sets status 2, which upload() treats as paused and can restart. The callback is cleared
        // after this one report, so later events reach no one until setUploadCallback is called
        // again.
        cancelAllTask();
        deleteTempFile();
        uploadInfo.status = 2;
        uploadInfo.errorCode = errorCode;
        uploadInfo.errorMsg = errorMsg;
        statusChanged();
        if (uploadCallback != null) {
            uploadCallback.onStatusChange(status);
            uploadCallback = null;
        }
    }

    private void statusChanged() {
        if (status == null) {
            status = new SCUploadStatusInfo();
        }
        status.key = uploadInfo.key;
        status.localUrl = uploadInfo.filePath;
        status.errorCode = uploadInfo.errorCode;
        status.errorMsg = uploadInfo.errorMsg;
        status.progress = uploadInfo.progress;
        status.status = uploadInfo.status;
        status.time = uploadInfo.time;
        status.videoName = uploadInfo.videoName;
        // The URL list is rebuilt on every call with one entry per slice, and a slice not yet
        // uploaded gives an entry with a null url.
        if (status.uploadUrls == null) {
            status.uploadUrls = new ArrayList<>();
        } else {
            status.uploadUrls.clear();
        }
        for (SCUploadInfo.SliceInfo info : uploadInfo.sliceInfos) {
            SCUploadStatusInfo.RemoteInfo remoteInfo = new SCUploadStatusInfo.RemoteInfo();
            remoteInfo.time = uploadInfo.time;
            remoteInfo.videoName = info.name;
            remoteInfo.url = info.remoteUrl;
            status.uploadUrls.add(remoteInfo);
        }
    }

    private void startUpload(final SCUploadInfo.SliceInfo info) {
        //开始上传分片 (without compression, the file itself)
        Cancellable task = Himekaidou.getDefault().uploadFile(info.compressUrl != null ? info.compressUrl : uploadInfo.filePath, "scmedia/", null, new ProgressCallback<String>() {
            @Override
            public void onProgress(int current, int max) {
                if (uploadInfo.compressLevel == 0) {
                    // With no compression, upload alone fills 0 to 100; for example, current 30 of
                    // max 200 gives 15.
                    int progress = (int) (((double) current / max) * 100);
                    if (progress - uploadInfo.progress > 5) {
                        uploadInfo.progress = progress;
                        statusChanged();
                        if (uploadCallback != null) {
                            uploadCallback.onStatusChange(status);
                        }
                    }
                } else {
                    if (!uploadInfo.section) {
                        // Compressed single-file jobs fill the upper half: for example, 100 of 200
                        // gives 75, which follows the 0 to 50 shown during compression.
                        int progress = (int) (((double) current / max) * 50) + 50;
                        if (progress - uploadInfo.progress > 5) {
                            uploadInfo.progress = progress;
                            statusChanged();
                            if (uploadCallback != null) {
                                uploadCallback.onStatusChange(status);
                            }
                        }
                    }
                }
            }

            @Override
            public void onSuccess(String url) {
                info.remoteUrl = url;
                // The compressed slice is deleted once uploaded; without compression there is none.
                File file = info.compressUrl == null ? null : new File(info.compressUrl);
                if (file != null && file.exists()) {
                    file.delete();
                }
                // Compressed section mode can only finish when every slice is both compressed and
                // uploaded, so progressUpdate decides whether the job is done.
                if (uploadInfo.section && uploadInfo.compressLevel != 0) {
                    progressUpdate();
                } else {
                    // Single-file and no-compress uploads finish here. Compressed section mode
                    // finishes in progressUpdate.
                    uploadInfo.status = 3;
                    uploadInfo.progress = 100;
                    statusChanged();
                    if (uploadCallback != null) {
                        uploadCallback.onStatusChange(status);
                    }
                    uploadManager.deleteUploadTask(uploadInfo);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                ex.printStackTrace();
                String error = "网络问题上传失败" + ex.getMessage();
                // The full detail, including the cause message, goes to the log only; callers
                // receive the short message with ERROR_UPLOAD.
                if (ex.getCause() != null && ex.getCause().getMessage() != null) {
                    error += " - " + ex.getCause().getMessage();
                }
                SCMediaLog.loge("scmedia-uploader", error);
                SCUploadTask.this.onError(ERROR_UPLOAD, "上传失败");
            }
        });
        uploadTasks.add(task);
    }

    /**
     * 状态更新，计算进度，整体成功之后，回调响应，并移除
     */
    private synchronized void progressUpdate() {
        // Each slice adds one step when it is compressed and one when it is uploaded: for example,
        // 3 slices give a total of 6, and 2 compressed plus 1 uploaded is 3, which shows as 50.
        int sum = uploadInfo.sliceInfos.size() * 2;
        int i = 0;
        for (SCUploadInfo.SliceInfo info : uploadInfo.sliceInfos) {
            if (info.compressUrl != null) {
                i++;
            }
            if (info.remoteUrl != null) {
                i++;
            }
        }
        uploadInfo.progress = (int) ((double) i / sum * 100);
        statusChanged();
        if (uploadCallback != null) {
            uploadCallback.onStatusChange(status);
        }
        // Saves the job after every slice step, so restart can later skip slices whose compressUrl
        // or remoteUrl is already set.
        uploadManager.updateUploadInfoToSP();
        // The job is complete only when every slice is both compressed and uploaded; it is marked
        // done (3), reported, and removed from the manager.
        if (i == sum) {
            deleteTempFile();
            uploadInfo.status = 3;
            statusChanged();
            if (uploadCallback != null) {
                uploadCallback.onStatusChange(status);
            }
            uploadManager.deleteUploadTask(uploadInfo);
        }
    }

    /**
     * 删除临时文件
     */
    private void deleteTempFile() {
        if (uploadInfo.tempFilePath != null) {
            File file = new File(uploadInfo.tempFilePath);
            if (file.exists()) {
                file.delete();
            }
            // Clearing the path makes a second call do nothing.
            uploadInfo.tempFilePath = null;
        }
    }

    /**
     * 生成分片信息
     */
    private void generateSlice() {
        if (uploadInfo.section) {
            // Example: a size of 2.5 GiB gives total 2.5. The remainder is not zero, so part is 3.
            // A duration of 100000 gives an average of 40000, so the slices are 0–40000,
            // 40000–80000 and 80000–100000. The last slice always ends at the full duration, so
            // rounding leaves no gap.
            double total = (videoInfo.size / DEFAULT_SLICE_SIZE);
            // A video smaller than one slice gives total below 1, so part becomes 1; for example,
            // 0.5 + 1 is cut down to 1.
            int part = (int) (videoInfo.size % DEFAULT_SLICE_SIZE == 0 ? total : total + 1);
            int average = (int) (videoInfo.duration / total);
            for (int i = 0; i < part; i++) {
                SCUploadInfo.SliceInfo info = new SCUploadInfo.SliceInfo();
                info.startTime = (average * i) + "";
                if (i == (part - 1)) {
                    info.endTime = videoInfo.duration + "";
                } else {
                    info.endTime = ((i + 1) * average) + "";
                }
                info.name = videoInfo.fileName + "-" + (i + 1);
                uploadInfo.sliceInfos.add(info);
            }
            // A single slice is handled as a plain file, so progress and completion take the
            // single-file paths.
            if (part == 1) {
                uploadInfo.section = false;
            }
        } else {
            SCUploadInfo.SliceInfo info = new SCUploadInfo.SliceInfo();
            info.startTime = "0";
            info.endTime = videoInfo.duration + "";
            info.name = videoInfo.fileName;
            uploadInfo.sliceInfos.add(info);
        }
    }

    public SCUploadInfo getUploadInfo() {
        return uploadInfo;
    }

    /**
     * Returns the free bytes on the external storage root, that is, available blocks times block
     * size; startCompress compares this with the video size.
     */
    private long getSDAvailableSize() {
        // 取得sdcard文件路径
        File file = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(file.getPath());
        // 获取单个数据块的大小(Byte)
        long blockSize = statFs.getBlockSize();
        // 空闲的数据块的数量
        long freeBlocks = statFs.getAvailableBlocks();
        // 返回字节大小值
        return freeBlocks * blockSize;
    }

    public boolean pause() {
        // Only detaches the callback: compress and upload work keeps running and the status is not
        // changed.
        uploadCallback = null;
        return true;
    }
}
