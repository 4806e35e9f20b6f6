/*
 * Downloads a component's JS bundle from a given URL and installs it under the app-private
 * directory N3JSBundle/<component>, deleting that directory's previous contents first.
 * onPreExecute reports updateStart and takes a partial wake lock. doInBackground streams the
 * response into a cache temp file, rebuilds the component directory, copies the file in, and
 * merges when the variant is the min one; it returns null on success or an error string.
 * onPostExecute releases the lock. On success it stores branch, version and hosts through
 * UpdaterContext, then calls updateFinished; otherwise it calls updateError.
 */
package com.lanvitor.android.sdk.naughty.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.lanvitor.android.sdk.naughty.util.RNUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;

public class FetchUpdateTask extends AsyncTask<String, Void, String> {

    /**
     * Read buffer size only. Each write uses the count actually read, so the value does not affect
     * the saved bytes.
     */
    private static final int DOWNLOAD_CHUNK_SIZE = 4091;

    private final UpdaterContext.Interface mInterface;
    private final Context mContext;
    private final String mComponentName;
    private final String mBranch;
    private final String mBundleVersion;
    private final String mHosts;

    /**
     * Set when the URL contains "smallest"; for example, ".../index.android.smallest.jsbundle"
     * makes it true. It selects the temp and final file names and whether the merge step runs.
     */
    private final boolean mIsMin;

    /**
     * Must be non-null, because the constructor calls contains on it.
     */
    private String mBundleDownloadURL;
    private PowerManager.WakeLock mWakeLock;

    public FetchUpdateTask(UpdaterContext.Interface inter, Context context, String componentName,
                           String bundleDownloadURL, String branch,
                           String bundleVersion, String hosts) {
        mInterface = inter;
        mContext = context;
        mComponentName = componentName;
        mBundleDownloadURL = bundleDownloadURL;
        mBranch = branch;
        mBundleVersion = bundleVersion;
        mHosts = hosts;

        mIsMin = mBundleDownloadURL.contains("smallest");
        if (mIsMin) {
            RNUtils.log("下载Bundle min更新包：" + mComponentName + "-" + mBundleVersion);
        } else {
            RNUtils.log("下载Bundle更新包：" + mComponentName + "-" + mBundleVersion);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (mInterface != null) {
            mInterface.updateStart();
        }

        // take CPU lock to prevent CPU from going off if the user presses the power button during download
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // Held from here until onPostExecute releases it, covering the whole download and install.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input;
        OutputStream output;
        HttpURLConnection connection = null;
        try {
            RNUtils.log("bundle下载地址：" + mBundleDownloadURL);
            // The address comes from the constructor, not from the execute arguments.
            URL url = new URL(mBundleDownloadURL);

            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // Only logged; it is -1 when the server sends no length, and the read loop below does
            // not depend on it.
            int contentLength = connection.getContentLength();
            RNUtils.log("下载bundle的大小：" + contentLength);

            // download the file
            input = connection.getInputStream();
            File downloadedFile;
            if (mIsMin) {
                // createTempFile adds a unique middle part and, with a null suffix, ".tmp", so
                // parallel downloads in the cache do not overwrite each other.
                downloadedFile = File.createTempFile("index.android.smallest.jsbundle", null, mContext.getCacheDir());
            } else {
                downloadedFile = File.createTempFile("index.android.jsbundle", null, mContext.getCacheDir());
            }

            output = new FileOutputStream(downloadedFile, false);

            byte data[] = new byte[DOWNLOAD_CHUNK_SIZE];

            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            output.close();
            input.close();


            // Prepare dir to store files
            File bundlesBaseDir = mContext.getDir("N3JSBundle", Context.MODE_PRIVATE);
            File nwFinalDir = new File(bundlesBaseDir.getAbsolutePath() + File.separator + mComponentName);
            // The component directory is wiped before install, so files from the previous version
            // do not survive. mkdirs runs only if the directory is gone after the delete.
            RNUtils.deleteDir(nwFinalDir);

            if (!nwFinalDir.exists()) {
                RNUtils.log("删除成功");
                nwFinalDir.mkdirs();
            }

            File bundleFinalFile;
            if (mIsMin) {
                bundleFinalFile = new File(nwFinalDir, "index.android.smallest.jsbundle");
            } else {
                bundleFinalFile = new File(nwFinalDir, "index.android.jsbundle");
            }

            // Copy & overwrite the downloaded bundle
            FileChannel src = new FileInputStream(downloadedFile).getChannel();
            FileOutputStream fileOutputStream = new FileOutputStream(bundleFinalFile, false);
            FileChannel dest = fileOutputStream.getChannel();
            // Copies the whole temp file, from position 0 for src.size() bytes, into the final
            // bundle file, truncating what was there.
            dest.transferFrom(src, 0, src.size());

            if (mIsMin) {
                // Runs after the copy so the merge reads the freshly installed min bundle.
                FetchUploadTask.mergeBundleByName(mContext, mComponentName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception text becomes the result, which sends onPostExecute down the error
            // branch just like an HTTP failure message.
            return e.toString();
        } finally {
            // Runs on every path, including the early HTTP error return.
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // Released first so both outcomes give the lock up.
        mWakeLock.release();
        if (result != null) {
            RNUtils.log(mComponentName + "下载更新失败：" + result);
            if (mInterface != null) {
                mInterface.updateError();
            }
        } else {
            // The version is recorded only after a successful install, and before updateFinished
            // so the callback sees the stored values.
            UpdaterContext.storeBranchVersion(mContext, mComponentName, mBranch, mBundleVersion, mHosts);
            RNUtils.log("下载更新成功：" + mComponentName);
            if (mInterface != null) {
                mInterface.updateFinished(mComponentName);
            }
        }

    }
}
