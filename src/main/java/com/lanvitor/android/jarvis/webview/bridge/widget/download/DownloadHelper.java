/*
 * Downloads a zip from a URL to a local file on a background AsyncTask, unpacks it into a target
 * directory, then deletes the zip. Progress, errors and the final directory reach an
 * OnDownloadListener through the AsyncTask callbacks on the main thread. Paths, listener and the
 * first directory entry live in static fields, so a second startDownload before the first task
 * ends replaces the values the running task reads.
 */
package com.lanvitor.android.jarvis.webview.bridge.widget.download;

import android.os.AsyncTask;

import com.lanvitor.android.jarvis.webview.util.LogUtil;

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

  private static String mDownFile;
  private static String mUnZipDir;
  private static String mZipRootDir;
  private static OnDownloadListener mOnDownloadListener;

  public DownloadHelper() {

  }

  public void startDownload(String url, String downFile, String unZipDir,
      OnDownloadListener listener) {
    mDownFile = downFile;
    mUnZipDir = unZipDir;
    // Cleared for each run. doInBackground sets it to the first directory entry it sees, and
    // onPostExecute appends that to the result path.
    mZipRootDir = null;
    mOnDownloadListener = listener;
    new DownloadFileAsync().execute(url);
  }

  private static void deleteFile(String filePath) {
    File file = new File(filePath);
    if (file.exists()) {
      file.delete();
    }
  }

  private static File resolveEntry(String name) throws IOException {
    File base = new File(mUnZipDir).getCanonicalFile();
    // Joins directory and entry name as plain strings, so the directory needs a trailing
    // separator: with "/x" and "pkg/a" the path "/xpkg/a" lies outside "/x" and is rejected.
    // Canonical paths resolve ".." before the prefix check, so an entry "../b" under "/x/" becomes
    // "/b" and throws.
    File target = new File(mUnZipDir + name).getCanonicalFile();
    if (!target.equals(base)
        && !target.getPath().startsWith(base.getPath() + File.separator)) {
      throw new IOException("Zip entry is outside of the target dir: " + name);
    }
    return target;
  }

  private static void dirChecker(String dir) {

    File f = new File(mUnZipDir + dir);

    if (!f.isDirectory()) {
      f.mkdirs();
    }
  }

  private static class DownloadFileAsync extends AsyncTask<String, String, String> {
    private Exception mDownloadError;
    private Exception mUnZipError;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      mOnDownloadListener.onStarted();
    }

    @Override
    protected String doInBackground(String... aurl) {
      int count;
      //downLoad
      try {
        URL url = new URL(aurl[0]);
        URLConnection conexion = url.openConnection();
        conexion.connect();

        int lenghtOfFile = conexion.getContentLength();
        LogUtil.instance().d("ANDROID_ASYNC", "Length of file: " + lenghtOfFile);

        InputStream input = new BufferedInputStream(url.openStream());
        OutputStream output = new FileOutputStream(mDownFile);

        byte data[] = new byte[4096];

        long total = 0;
        int progress = 0;
        int progressTemp = 0;
        while ((count = input.read(data)) != -1) {
          total += count;
          // Percent of the reported content length, e.g. 2048 of 4096 bytes gives 50.
          progressTemp = (int) ((total * 100) / lenghtOfFile);
          if (progressTemp - progress > 1) {
            publishProgress("" + progressTemp);
          }
          output.write(data, 0, count);
        }

        output.flush();

        output.close();
        input.close();

      } catch (Exception e) {
        // A failed download removes the partial file and returns a non-null string. onPostExecute
        // takes that string as the download-error signal, and the unzip step is skipped.
        mDownloadError = e;
        deleteFile(mDownFile);
        return "download error";
      }

      //unZip
      try {
        publishProgress("" + 100);

        dirChecker("");
        InputStream is;
        ZipInputStream zis;
        is = new FileInputStream(mDownFile);
        zis = new ZipInputStream(is);
        ZipEntry ze;
        while ((ze = zis.getNextEntry()) != null) {
          LogUtil.instance().v("Decompress", "Unzipping " + ze.getName());
          if (ze.isDirectory()) {
            // Called only for its check, so a directory entry that points outside the target
            // aborts the unzip.
            resolveEntry(ze.getName());
            if (mZipRootDir == null) {
              mZipRootDir = ze.getName();
            }
            dirChecker(ze.getName());
          } else {
            File target = resolveEntry(ze.getName());
            // Creates parent folders for file entries whose directory entry comes later or is
            // absent from the archive.
            target.getParentFile().mkdirs();
            FileOutputStream fout = new FileOutputStream(target);
            byte buffer[] = new byte[4096];
            while ((count = zis.read(buffer)) > 0) {
              fout.write(buffer, 0, count);
            }
            zis.closeEntry();
            fout.close();
          }
        }
        zis.close();
      } catch (Exception e) {
        mUnZipError = e;
        // unsuccessfully delete unzip files
        if (mZipRootDir != null) {
          deleteFile(mZipRootDir);
        }
      } finally {
        // Runs on both unzip success and unzip failure. After a download error, the file was
        // already removed in the earlier catch.
        deleteFile(mDownFile);
      }
      return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
      LogUtil.instance().d("ANDROID_ASYNC", progress[0]);
      // Values come only from publishProgress with decimal integer strings, so parseInt gets only
      // numbers.
      int progressValue = Integer.parseInt(progress[0]);
      mOnDownloadListener.onProgress(progressValue);
    }

    @Override
    protected void onPostExecute(String unused) {
      // Called after an unzip error too, but not after a download error, with the unzip directory
      // plus the first directory entry, e.g. "/x/" + "pkg/" gives "/x/pkg/".
      if (unused != null) {
        mOnDownloadListener.onDownloadError(mDownloadError);
        return;
      }
      if (mUnZipError != null) {
        mOnDownloadListener.onUnZipError(mUnZipError);
      }
      mOnDownloadListener.onFinished(mUnZipDir + ((mZipRootDir == null) ? "" : mZipRootDir));
    }


  }

  public interface OnDownloadListener {
    void onStarted();

    void onProgress(int value);

    void onFinished(String dirPath);

    void onDownloadError(Exception e);

    void onUnZipError(Exception e);
  }
}
