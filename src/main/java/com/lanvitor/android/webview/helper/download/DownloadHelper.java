/*
 * Downloads a zip archive on a background AsyncTask, unpacks it under a target directory, and
 * reports start, progress, success or failure through a listener. startDownload stores the zip
 * path, target directory and listener in fields that the inner task reads, so a second call
 * overwrites them for a task still running. The task saves the download to a file and then unzips
 * it. It deletes the zip in either outcome and hands the unpacked root path to onFinished. Errors
 * from each phase are kept apart and decide which listener method onPostExecute calls.
 */
package com.lanvitor.android.webview.helper.download;

import android.os.AsyncTask;

import com.lanvitor.android.webview.helper.utils.InternalUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadHelper {
    private String mDownFile;
    private String mUnZipDir;
    /**
     * Name of the first directory entry in the archive, appended to mUnZipDir for onFinished; it
     * stays null if the archive has no directory entries.
     */
    private String mZipRootDir;
    private OnDownloadListener mOnDownloadListener;

    /**
     * storePath is joined to entry names by plain concatenation, so it needs a trailing separator:
     * "/files/h5" + "dist/" would give "/files/h5dist/", which checkEntryPath rejects.
     */
    public void startDownload(String downZipUrl, String filePath, String storePath, OnDownloadListener onDownloadListener){
        mDownFile = filePath;
        mUnZipDir = storePath;
        mOnDownloadListener = onDownloadListener;

        DownloadFileAsync downloadFileAsync = new DownloadFileAsync();
        downloadFileAsync.execute(downZipUrl);
    }

    /**
     * doInBackground runs on a worker thread; the other overrides, and so every listener call, run
     * on the main thread.
     */
    private class DownloadFileAsync extends AsyncTask<String, String, String> {
        /**
         * At most one of these is set per run, and only when doInBackground returns null.
         */
        private Exception mDownloadError;
        private Exception mUnZipError;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mOnDownloadListener.onStarted();
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                URL url = new URL(aurl[0]);
                // The connection is used only to read the content length; the data comes from a
                // second stream opened by url.openStream().
                URLConnection connection = url.openConnection();
                connection.connect();

                int lenghtOfFile = connection.getContentLength();
                InternalUtil.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(mDownFile);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent done so far, computed in long: 8192 of 40960 bytes gives 819200 /
                    // 40960 = 20. Values of 1 or less are not published.
                    int publishCount = (int) ((total * 100) / lenghtOfFile);
                    if(publishCount - 0 > 1){
                        publishProgress("" + publishCount);
                    }
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                // Any download failure removes the partial file and ends the task before
                // unzipping.
                mDownloadError = e;
                deleteFile(mDownFile);
                return null;
            }

            try {
                // Reports 100 even if the loop never published that value.
                publishProgress("" + 100);

                dirChecker("");

                String zipFile = mDownFile;
                InputStream fileIn;
                fileIn = new FileInputStream(zipFile);

                ZipInputStream zipIn = new ZipInputStream(fileIn);

                ZipEntry entry = null;

                while ((entry = zipIn.getNextEntry()) != null) {
                    InternalUtil.v("Decompress", "Unzipping " + entry.getName());

                    // Runs before anything is written for the entry, so an escaping entry aborts
                    // the unzip through the catch below.
                    checkEntryPath(entry.getName());

                    if (entry.isDirectory()) {
                        if(mZipRootDir == null){
                            mZipRootDir = entry.getName();
                        }

                        dirChecker(entry.getName());
                    } else {
                        File target = new File(mUnZipDir + entry.getName());
                        // Parent directories are created because a file entry can arrive before
                        // its directory entry, or without one.
                        target.getParentFile().mkdirs();
                        FileOutputStream fout = new FileOutputStream(target);

                        byte[] buffer = new byte[4096];
                        int count;
                        // read returns -1 at the end of the current entry, so this loop copies
                        // exactly one entry.
                        while ((count = zipIn.read(buffer))>0) {
                            fout.write(buffer, 0, count);
                        }

                        zipIn.closeEntry();
                        fout.close();
                    }
                }

                zipIn.close();

            } catch (Exception e) {
                mUnZipError = e;
                if(mZipRootDir != null){
                    deleteFile(mZipRootDir);
                }
                return null;
            } finally {
                // The downloaded zip is removed whether unzipping succeeded or failed.
                deleteFile(mDownFile);
            }

            return mUnZipDir;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            InternalUtil.d("ANDRO_ASYNC",progress[0]);
            int p = Integer.parseInt(progress[0]);
            mOnDownloadListener.onProgress(p);
        }

        @Override
        protected void onPostExecute(String unused) {
            // Example: mUnZipDir "/files/h5/" and root "dist/" give "/files/h5/dist/" to
            // onFinished.
            if (unused != null) mOnDownloadListener.onFinished(mUnZipDir + (mZipRootDir == null? "" : mZipRootDir));
            else if (mDownloadError != null) mOnDownloadListener.onDownloadError(mDownloadError);
            else if (mUnZipError != null) mOnDownloadListener.onUnZipError(mUnZipError);
        }
    }

    private void deleteFile(String filePath){
        File file = new File(filePath);
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * Resolves ".." and links before comparing. With base "/files/h5", the entry "../x" becomes
     * "/files/x", which is neither the base nor under "/files/h5/", so an IOException is thrown.
     * The separator suffix stops a sibling such as "/files/h5other" from passing the prefix test.
     */
    private void checkEntryPath(String entryName) throws IOException {
        File base = new File(mUnZipDir).getCanonicalFile();
        File target = new File(mUnZipDir + entryName).getCanonicalFile();
        if (!target.equals(base)
                && !target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
    }

    /**
     * An empty dir means mUnZipDir itself; missing parents are created too.
     */
    private void dirChecker(String dir) {
        File f = new File(mUnZipDir + dir);
        if(!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * After onStarted, at most one of onFinished, onDownloadError or onUnZipError follows.
     */
    public interface OnDownloadListener{
        void onStarted();
        void onProgress(int percent);
        void onFinished(String rootDirPath);
        void onDownloadError(Exception e);
        void onUnZipError(Exception e);
    }
}
