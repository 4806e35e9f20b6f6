/*
 * Downloads one file over HTTP into a temp file, resuming from the byte count stored in the
 * FileDownloadModel when the temp file still matches it, and renames the temp file to the target
 * path once the expected bytes arrive. run() sends the request and accepts 200, or 206 only when
 * it asked to resume. It streams the body in 8 KB chunks, updating soFar and throttled progress
 * after each chunk and checking cancel and network state between reads. Failures become numeric
 * pause codes on the DownloadListener, and the model is saved in every case so a later run can
 * resume.
 */
package com.lanvitor.android.sdk.prome.download;

import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanvitor.android.sdk.prome.Prome;
import com.lanvitor.android.sdk.prome.model.FileDownloadModel;
import com.lanvitor.android.sdk.prome.utils.FileUtils;
import com.lanvitor.android.sdk.prome.utils.PlatformUtils;
import com.lanvitor.android.sdk.prome.utils.PromeUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketException;

import javax.net.ssl.SSLException;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloadRunnable implements Runnable {
    /**
     * 一次读文件的缓冲区大小,8KB
     */
    private static final int BUFFER_SIZE = 8192;

    private OkHttpClient client;
    private FileDownloadModel fileModel;
    private DownloadListener downloadListener;

    private boolean isWifiRequired;
    // 是否取消了

    private volatile boolean isCanceled = false;

    /**
     * Byte count and time of the last progress callback; both start at zero, so the first report
     * depends only on the absolute position and uptime passing the configured steps.
     */
    private long lastUpdateBytes = 0L;
    private long lastUpdateTime = 0L;

    public FileDownloadRunnable(OkHttpClient client, FileDownloadModel fileModel, DownloadListener downloadListener, boolean isWifiRequired) {
        this.client = client;
        this.fileModel = fileModel;
        this.downloadListener = downloadListener;
        this.isWifiRequired = isWifiRequired;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        boolean isResumeAvailable = checkIsResumeAvailable();
        // Without a usable partial file, any stale temp or target file is removed so the download
        // starts from byte zero.
        if (!isResumeAvailable) {
            deleteTaskFiles();
        }

        Request.Builder builder = new Request.Builder().url(fileModel.getUrl());
        builder.cacheControl(CacheControl.FORCE_NETWORK);

        if (isResumeAvailable) {
            // E.g. soFar 500 sends Range: bytes=500-, asking only for the rest of the file.
            builder.addHeader("Range", FileUtils.formatString("bytes=%d-", fileModel.getSoFar()));
        }


        RandomAccessFile targetRandomAccessFile = null;
        InputStream inputStream;
        Response response = null;

        try {
            response = client.newCall(builder.build()).execute();

            boolean isStatusOk = response.code() == 200;
            // 206 counts only when a Range header was sent; a 206 to a plain request falls through
            // to the HTTP-exception branch.
            boolean isStatusPartial = response.code() == 206
                    && isResumeAvailable;

            // file download http ok
            if (isStatusOk || isStatusPartial) {

                long totalLength = fileModel.getTotal();
                long currentLength = 0;

                // A full 200 response always replaces the stored total, while a resume keeps it
                // unless it is unknown; contentLength() is -1 when the server gives no length,
                // which then marks the total as unknown.
                if (isStatusOk || totalLength <= 0) {
                    totalLength = response.body().contentLength();
                    fileModel.setTotal(totalLength);
                }


                if (isStatusPartial) {
                    // Counting continues from the resumed offset, so progress and the completion
                    // check work on absolute file positions.
                    currentLength = fileModel.getSoFar();
                }

                fileModel.setStatus(1);

                targetRandomAccessFile = getRandomAccessFile(isStatusPartial, totalLength);

                inputStream = response.body().byteStream();
                byte[] buff = new byte[BUFFER_SIZE];
                int len;
                while ((len = inputStream.read(buff)) != -1) {
                    currentLength += len;

                    targetRandomAccessFile.write(buff, 0, len);

                    onProgress(currentLength, totalLength);

                    // checkState returns true only when canceled, which breaks the loop; a lost or
                    // disallowed network throws instead, leaving soFar at the last written byte
                    // for a later resume.
                    if (!checkState()) {
                        continue;
                    }

                    break;
                }

                // Complete when the count reaches a known total, or when the total is unknown and
                // the stream has ended; a cancel leaves the temp file in place and reports no
                // finish.
                if (currentLength == totalLength || (totalLength == -1 && len == -1)) {
                    renameTempFile();

                    fileModel.setStatus(2);
                    onComplete();
                }
            } else {
                throw new FileDownloadHttpException();
            }

        } catch (Exception ex) {
            handleException(ex);
        } finally {
            if (targetRandomAccessFile != null) {
                try {
                    targetRandomAccessFile.close();
                } catch (IOException e) {
                    //ignore
                }
            }
            if (response != null) {
                response.close();
            }
            // Runs on success, cancel and failure alike, so the saved soFar and status match the
            // temp file for the next checkIsResumeAvailable.
            PromeUtils.saveLocal(fileModel);
        }
    }

    public void cancel() {
        isCanceled = true;
    }

    private void renameTempFile() {
        String tempPath = fileModel.getTempFilePath();
        String targetPath = fileModel.getTargetFilePath();
        File tempFile = new File(tempPath);
        File targetFile = new File(targetPath);
        if (targetFile.exists()) {
            targetFile.delete();
        }
        tempFile.renameTo(targetFile);
        tempFile.delete();
    }

    /**
     * check if has available resume
     */
    private boolean checkIsResumeAvailable() {
        long fileLength = new File(fileModel.getTempFilePath()).length();

        // Resume needs a non-zero soFar and a temp file at least that long; with a known total the
        // file must not exceed it and soFar must still be below it. E.g. soFar 500, file 500,
        // total 1000 resumes; soFar 1000 of 1000 restarts.
        return fileModel.getSoFar() != 0
                && fileLength >= fileModel.getSoFar()
                && (fileModel.getTotal() == -1
                || (fileLength <= fileModel.getTotal() && fileModel.getSoFar() < fileModel.getTotal()));
    }

    /**
     * 下载之前，清除临时文件和目标文件
     */
    private void deleteTaskFiles() {
        FileUtils.deleteFile(fileModel.getTempFilePath());
        FileUtils.deleteFile(fileModel.getTargetFilePath());
    }

    /**
     * 检查一下状态，在每次read buffer之后执行
     *
     * @return 已取消时返回true
     */
    private boolean checkState() {
        if (isCanceled) {
            return true;
        }

        if (!PlatformUtils.hasNetwork()) {
            //断网判断
            throw new FileDownloadDisconnectException();
        }

        // Checked only when wifi was required; losing wifi mid-download pauses instead of
        // continuing on another network.
        if (isWifiRequired && !PlatformUtils.isNetworkOnWifiType()) {
            throw new FileDownloadNetworkPolicyException();
        }

        return false;
    }

    private void onProgress(long currentLength, long totalLength) {
        fileModel.setSoFar(currentLength);
        long time = SystemClock.elapsedRealtime();
        long bytesDelta = currentLength - lastUpdateBytes;
        long timeDelta = time - lastUpdateTime;
        // Reports only when more than the minimum bytes and more than the minimum time have both
        // passed since the last report; soFar itself is updated on every chunk.
        if (bytesDelta > Prome.config.getMinProgressStep() && timeDelta > Prome.config.getMinProgressTime()) {
            downloadListener.onProgress(currentLength, totalLength);
            lastUpdateBytes = currentLength;
            lastUpdateTime = time;
        }
    }


    private void onComplete() {
        downloadListener.onFinish(fileModel.getTargetFilePath());
    }

    private void handleException(Exception ex) {
        if (ex instanceof FileDownloadHttpException) {
            downloadListener.onPause(1);
        } else if (ex instanceof FileDownloadDisconnectException) {
            downloadListener.onPause(3);
        } else if (ex instanceof FileDownloadNetworkPolicyException) {
            downloadListener.onPause(2);
        } else if (ex instanceof FileOutOfSpaceException) {
            downloadListener.onPause(4);
        } else if (ex instanceof SocketException || ex instanceof SSLException) {
            handleTimeoutException();
        } else {
            downloadListener.onPause(5);
        }
    }

    private void handleTimeoutException() {
        //休眠一下 再判断
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // After a one-second pause, a wifi-required download on a non-wifi network gives 2 and any
        // network without the wifi rule gives 6. Every other case gives 3, including no network or
        // a wifi-required download still on wifi.
        if (isWifiRequired && PlatformUtils.hasNetwork()
                && !PlatformUtils.isNetworkOnWifiType()) {
            //wifi && not wifi
            downloadListener.onPause(2);
        } else if (!isWifiRequired && PlatformUtils.hasNetwork()) {
            downloadListener.onPause(6);
        } else {
            downloadListener.onPause(3);
        }
    }

    private RandomAccessFile getRandomAccessFile(boolean isResume, long totalLength) throws IOException {
        String tempPath = fileModel.getTempFilePath();
        if (TextUtils.isEmpty(tempPath)) {
            throw new RuntimeException("found invalid internal destination path, empty");
        }

        File file = new File(tempPath);
        // create file when it is not available.
        if (!file.exists()) {
            if (!file.createNewFile()) {
                throw new IOException(FileUtils.formatString
                        ("create new file error  %s", file.getAbsolutePath()));
            }
        }

        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");

        //if not chunked transfer encoding
        if (totalLength > 0) {
            // Only the bytes not yet in the temp file must fit; e.g. total 1000 with 400 already
            // on disk needs 600 free bytes.
            long newRequestBytes = totalLength - randomAccessFile.length();
            long freeSpaceBytes = FileUtils.getFreeSpaceBytes(tempPath);
            if (freeSpaceBytes < newRequestBytes) {
                randomAccessFile.close();
                throw new FileOutOfSpaceException();
            }
        }

        if (isResume) {
            // On resume, writing starts at soFar and overwrites anything the file holds past that
            // point.
            randomAccessFile.seek(fileModel.getSoFar());
        }

        return randomAccessFile;
    }
}
