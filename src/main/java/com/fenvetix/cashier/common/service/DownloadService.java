package com.fenvetix.cashier.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.util.CommonUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update package named by the "downloadUrl" extra into the app's files and tells
 * the update screen how it goes: AppConfig.ACTION_DOWNLOAD_START, _PROGRESS ("download_precent"),
 * _SUCCESS ("filepath") or _FAILED.
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // After a restart with no intent, url is null; new URL(null) throws, and the FAILED
        // broadcast follows.
        final String url = intent == null ? null : intent.getStringExtra("downloadUrl");
        // Network access runs off the main thread, where Android forbids it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
                // Stops only if no later start request has come in since this one.
                stopSelf(startId);
            }
        }, "cashier-download").start();
        // A download killed with the process is not restarted.
        return START_NOT_STICKY;
    }

    private void download(String url) {
        sendBroadcast(new Intent(AppConfig.ACTION_DOWNLOAD_START));
        File target = new File(getFilesDir(), "update.apk");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            // -1 when the server sends no length; the percentage then stays 0 until the end.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                // read returns -1 at the end of the stream; with a non-empty buffer it never
                // returns 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Computed in long so large files do not overflow: 4096 of 8192 bytes gives
                    // 50.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // One broadcast per change of percentage, at most 101 of them.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        sendBroadcast(new Intent(AppConfig.ACTION_DOWNLOAD_PROGRESS)
                                .putExtra("download_precent", String.valueOf(percent)));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            sendBroadcast(new Intent(AppConfig.ACTION_DOWNLOAD_SUCCESS).putExtra("filepath", target.getAbsolutePath()));
        } catch (Exception e) {
            CommonUtils2.logException(e);
            // A partial or failed file is removed, so "update.apk" exists only after SUCCESS.
            target.delete();
            sendBroadcast(new Intent(AppConfig.ACTION_DOWNLOAD_FAILED));
        }
    }
}
