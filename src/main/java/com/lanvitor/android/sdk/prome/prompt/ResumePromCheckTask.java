/*
 * Checks off the main thread whether the download recorded in the local upgrade file has finished,
 * and if so tells the prompt activity. doInBackground reads UpgradeInfo from the upgrade file
 * path, then requires a non-empty finished-file path, an existing file and a matching MD5. Only
 * then does it send two local broadcasts on "prome.download.action": progress at 100 of 100, then
 * finish with the file path. Nothing is sent after setPromeCancel(true) or once the weakly held
 * activity is gone or finishing. The result is false only when an exception is caught.
 */
package com.lanvitor.android.sdk.prome.prompt;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanvitor.android.sdk.prome.Prome;
import com.lanvitor.android.sdk.prome.model.UpgradeInfo;
import com.lanvitor.android.sdk.prome.utils.FileUtils;
import com.lanvitor.android.sdk.prome.utils.MD5;
import com.lanvitor.android.sdk.prome.utils.PromeLog;
import com.lanvitor.android.sdk.prome.utils.PromeUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Des: 在进度页resume中使用，判断是否下载完成的异步任务，如果下载完成了回掉Finish事件
 *      防止Activity已经退出，但是进度条不消失
 */
class ResumePromCheckTask extends AsyncTask<Void, Void, Boolean> {
  /**
   * Read on the worker thread and set from outside through setPromeCancel.
   */
  private boolean mIsCanceledSend = false; //为true时不再发送广播
  /**
   * Weak, so a running task does not keep a closed activity in memory.
   */
  final WeakReference<DefaultPromptActivity> activityProm;

  ResumePromCheckTask(DefaultPromptActivity activity) {
    this.activityProm = new WeakReference<>(activity);
  }

  @Override protected Boolean doInBackground(Void... params) {
    PromeLog.v("ResumePromCheckTask doInBackGround");
    try {
      UpgradeInfo upgradeInfo =
        PromeUtils.getUpgradeInfoFromLocal(FileUtils.getUpgradeFilePath());

      // Each unmet condition ends with true and sends no broadcast.
      if (upgradeInfo == null) return true;
      if (TextUtils.isEmpty(upgradeInfo.getLocalFinishFilePath())) return true;

      File finishFile = new File(upgradeInfo.getLocalFinishFilePath());
      if (!finishFile.exists()) return true;
      // A file whose MD5 differs from getFileMd5 is treated as unfinished.
      if (!MD5.checkMD5(upgradeInfo.getFileMd5(), finishFile)) return true;

      PromeLog.v("ResumePromCheckTask: " + upgradeInfo.getUpgradeVersion());
      if (!mIsCanceledSend
        && activityProm.get() != null
        && !activityProm.get().isFinishing()) {
        // Progress goes first, so the bar reads full before the finish event carrying the file
        // path arrives.
        PromeLog.v("Start Send Finish Intent...");
        //发送完成事件
        sendProgressFinish();
        PromeLog.v("Start Send OpenApk Intent...");
        finishOkSendIntent(upgradeInfo.getLocalFinishFilePath());
      }
    } catch (Exception e) {
      PromeLog.e(e.getMessage());
      return false;
    }
    return true;
  }

  private void finishOkSendIntent(String apkPath) {
    // Without a context nothing can be broadcast, so the step is skipped quietly.
    if (Prome.getContext() == null) return;
    Intent intent = new Intent("prome.download.action");
    // DOWNLOAD_ACTION_FINISH carries the finished file path, and DOWNLOAD_ACTION_PROGRESS below is a progress update.
    intent.putExtra("ext_download_action_type", DefaultPromptActivity.DOWNLOAD_ACTION_FINISH);
    intent.putExtra("ext_download_file", apkPath);
    LocalBroadcastManager.getInstance(Prome.getContext())
      .sendBroadcast(intent);
  }

  private void sendProgressFinish() {
    if (Prome.getContext() == null) return;
    Intent intent = new Intent("prome.download.action");
    intent.putExtra("ext_download_action_type", DefaultPromptActivity.DOWNLOAD_ACTION_PROGRESS);
    // 100 of 100 marks the download as complete on the progress bar.
    intent.putExtra("ext_download_progress", 100);
    intent.putExtra("ext_download_total", 100);
    LocalBroadcastManager.getInstance(Prome.getContext())
      .sendBroadcast(intent);
  }

  /**
   * Passing true stops the broadcasts if the check in doInBackground has not yet passed.
   */
  void setPromeCancel(boolean canceled) {
    mIsCanceledSend = canceled;
  }
}
