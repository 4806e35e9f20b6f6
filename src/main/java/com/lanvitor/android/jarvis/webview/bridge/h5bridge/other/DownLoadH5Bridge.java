/*
 * Downloads a zipped H5 resource bundle into the app's files directory, shows its progress in a
 * dialog and then reloads the page from the local copy. The helper's listener drives the shared
 * dialog field: onStarted creates it, onProgress updates it and onFinished or either error
 * callback closes it, so onStarted must come first. With no active connection only a toast is
 * shown.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.bridge.model.DownloadH5Bean;
import com.lanvitor.android.jarvis.webview.bridge.widget.download.DownloadHelper;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewManager;

import java.io.File;

/**
 * 下载H5资源包bridge
 *
 */
public class DownLoadH5Bridge extends JarvisWebviewJsBridge<DownloadH5Bean, Void> {
    private static final String DOWNLOAD_H5_HANDLER = "DownLoadH5Handler";
    /**
     * Created in onStarted and used by the later listener callbacks; it holds whichever dialog was
     * shown most recently.
     */
    private ProgressDialog mProgressDialog;

    private void showProgressDialog(Activity activity) {
        // A fresh dialog each download, determinate from 0 to 100, matching the progress values
        // reported to onProgress.
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setIndeterminate(false);//设置progressDialog 的进度条是否不明确
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置progressDialog的进度条风格为水平
        mProgressDialog.setMax(100);//设置progressDialog的进度最大值
        mProgressDialog.setTitle("更新中");
        // Not cancelable, so the dialog stays up until onFinished or an error callback closes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    public void onTriggered(final JarvisWebviewFragment fragment, String method, DownloadH5Bean data, JsToNativeCallBack<Void> callBack) {
        final Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Only a connected active network starts a download; otherwise the user is told no network
        // is available.
        if (networkInfo != null && networkInfo.isConnected()) {//网络连接正常
            String zipUrl = data.getUrl();
            DownloadHelper downloadHelper = new DownloadHelper();
            // Time-based name keeps each download distinct, e.g. 12345.zip.
            String unZipFileName = System.currentTimeMillis() + ".zip";
            // The trailing separator lets the zip path be formed by plain concatenation, giving
            // <filesDir>/12345.zip, and the same folder is handed to the helper for unpacking.
            String unZipFileFolder = activity.getFilesDir().getAbsolutePath() + File.separator;
            String zipFilePath = unZipFileFolder + unZipFileName;
            downloadHelper.startDownload(zipUrl, zipFilePath, unZipFileFolder, new DownloadHelper.OnDownloadListener() {
                @Override
                public void onStarted() {
                    showProgressDialog(activity);
                }

                @Override
                public void onProgress(int progress) {
                    mProgressDialog.setProgress(progress);
                    // At 100 the bar is full and the message switches to the unzip text, since
                    // unpacking follows the download.
                    if (progress != 100) {
                        mProgressDialog.setMessage(progress + "/100");
                    } else {
                        mProgressDialog.setMessage("解压中...");
                    }
                }

                @Override
                public void onFinished(String localPath) {
                    mProgressDialog.cancel();
                    // Reloads the fragment with the asset URL prefix replaced by a file URL for
                    // the files directory, so the page now loads from the unpacked copy.
                    JarvisWebviewManager.loadWithReplaceUrl(fragment, "file:///android_asset/", "file://" + activity.getFilesDir().getAbsolutePath() + "/");
                }

                @Override
                public void onDownloadError(Exception e) {
                    e.printStackTrace();
                    // On a download or unzip failure the dialog is closed and the page stays as it
                    // was.
                    mProgressDialog.cancel();
                }

                @Override
                public void onUnZipError(Exception e) {
                    e.printStackTrace();
                    mProgressDialog.cancel();
                }
            });
        } else {
            Toast.makeText(activity, "无法连接网络!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String nameOfBridge() {
        return DOWNLOAD_H5_HANDLER;
    }
}
