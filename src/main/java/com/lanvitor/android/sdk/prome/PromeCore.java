/*
 * Wires the upgrade SDK together: init stores the application context, the check policy factory,
 * the prompt handler and the HTTP client, then every later call is a no-op until it has run. Each
 * upgrade check builds a CheckProcess from a policy plus either a PromptStrategy or a caller's
 * listener, cancelling the previously tracked check first. startDownload reuses or verifies an
 * earlier download, otherwise runs a FileDownloadRunnable on the executor. Its listener drives the
 * NotifyShower notification, sends "prome.download.action" local broadcasts and routes errors to
 * the PromptHandler. Finished files are checked against the MD5 in the saved UpgradeInfo before
 * they are reported.
 */
package com.lanvitor.android.sdk.prome;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanvitor.android.sdk.prome.check.CheckListener;
import com.lanvitor.android.sdk.prome.check.CheckPolicyFactory;
import com.lanvitor.android.sdk.prome.check.CheckProcess;
import com.lanvitor.android.sdk.prome.download.DownloadListener;
import com.lanvitor.android.sdk.prome.download.FileDownloadExecutor;
import com.lanvitor.android.sdk.prome.download.FileDownloadRunnable;
import com.lanvitor.android.sdk.prome.impl.DfcPushUpgradePolicy;
import com.lanvitor.android.sdk.prome.impl.LocalInfoUpgradePolicy;
import com.lanvitor.android.sdk.prome.model.FileDownloadModel;
import com.lanvitor.android.sdk.prome.model.UpgradeInfo;
import com.lanvitor.android.sdk.prome.notification.NotifyShower;
import com.lanvitor.android.sdk.prome.prompt.DefaultPromptActivity;
import com.lanvitor.android.sdk.prome.prompt.PromptHandler;
import com.lanvitor.android.sdk.prome.prompt.PromptStrategy;
import com.lanvitor.android.sdk.prome.utils.FileUtils;
import com.lanvitor.android.sdk.prome.utils.MD5;
import com.lanvitor.android.sdk.prome.utils.PlatformUtils;
import com.lanvitor.android.sdk.prome.utils.PromeLog;
import com.lanvitor.android.sdk.prome.utils.PromeUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import okhttp3.OkHttpClient;

class PromeCore {

    /**
     * Handed to every FileDownloadRunnable created in startDownload.
     */
    private OkHttpClient okHttpClient;
    private Context context;
    private FileDownloadExecutor downloader;
    private NotifyShower notifyShower;
    /**
     * Holds only the most recently started check, so the next check can cancel it before starting
     * its own.
     */
    private WeakReference<CheckProcess> checkProcess;
    /**
     * A download URL maps to its running runnable, and that entry blocks a second start for the
     * same URL. onFinish and onPause remove it, and every access is synchronized on the map
     * itself.
     */
    private WeakHashMap<String, FileDownloadRunnable> downloadProcess = new WeakHashMap<>();//key is download url
    private boolean hasInit = false;
    private CheckPolicyFactory checkPolicyFactory;
    private PromptHandler promptHandler;

    /**
     * Must run before any other method here. promptHandler is assigned before attachApplication
     * because that method reads the field.
     */
    void init(Application application, CheckPolicyFactory checkPolicyFactory, PromptHandler promptHandler, OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        this.context = application;
        this.checkPolicyFactory = checkPolicyFactory;
        this.promptHandler = promptHandler;
        this.downloader = new FileDownloadExecutor();
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notifyShower = new NotifyShower(0, context, notificationManager);
        attachApplication(application);

        // Set last, so the hasInit-gated methods keep returning early until every field above is
        // assigned.
        this.hasInit = true;
    }

    Context getContext() {
        return context;
    }

    void setCheckPolicyFactory(CheckPolicyFactory checkPolicyFactory) {
        this.checkPolicyFactory = checkPolicyFactory;
    }


    /**
     * @param showPrompt when upgrade is exist show it
     */
    void checkUpgrade(boolean showPrompt) {
        // Returns silently before init or after setCheckPolicyFactory(null), so no check runs and
        // nothing is reported.
        if (!hasInit || checkPolicyFactory == null) {
            return;
        }
        // Cancelling the previous check means only the newest one goes on to report a result.
        if (null != checkProcess && null != checkProcess.get()) {
            checkProcess.get().cancelCheck();
        }
        // PromptStrategy pairs the caller's showPrompt flag with the handler stored at init.
        CheckProcess newCheck = new CheckProcess(checkPolicyFactory.create(), new PromptStrategy(showPrompt, promptHandler));
        newCheck.checkUpgrade();
        checkProcess = new WeakReference<CheckProcess>(newCheck);
    }

    /**
     * provide a callback for check upgrade
     */
    void checkUpgrade(CheckListener checkListener) {
        // Same flow as above, but results go to the caller's listener instead of a PromptStrategy.
        if (!hasInit || checkPolicyFactory == null) {
            return;
        }
        if (null != checkProcess && null != checkProcess.get()) {
            checkProcess.get().cancelCheck();
        }
        CheckProcess newCheck = new CheckProcess(checkPolicyFactory.create(), checkListener);
        newCheck.checkUpgrade();
        checkProcess = new WeakReference<CheckProcess>(newCheck);
    }

    /**
     * build the last image data, for quick start download
     *
     * @param upgradeInfo the last known upgrade info
     */
    void checkUpgrade(boolean showPrompt, UpgradeInfo upgradeInfo) {
        // No factory is needed here, because the policy is built from the supplied UpgradeInfo
        // rather than from checkPolicyFactory.
        if (!hasInit) {
            return;
        }
        if (null != checkProcess && null != checkProcess.get()) {
            checkProcess.get().cancelCheck();
        }
        CheckProcess newCheck = new CheckProcess(new LocalInfoUpgradePolicy(upgradeInfo), new PromptStrategy(showPrompt, promptHandler));
        newCheck.checkUpgrade();
        checkProcess = new WeakReference<CheckProcess>(newCheck);
    }

    void checkUpgrade(boolean showPrompt, String appCode) {
        if (!hasInit || checkPolicyFactory == null) {
            return;
        }
        if (null != checkProcess && null != checkProcess.get()) {
            checkProcess.get().cancelCheck();
        }
        // The appCode overload asks the factory for a policy bound to that code instead of the
        // default one.
        CheckProcess newCheck = new CheckProcess(checkPolicyFactory.create(appCode), new PromptStrategy(showPrompt, promptHandler));
        newCheck.checkUpgrade();
        checkProcess = new WeakReference<CheckProcess>(newCheck);
    }

    /**
     * build the upgrade by the push message
     *
     * @param pushMsg push message json
     */
    void pushCheckUpgrade(String pushMsg) {
        if (!hasInit) {
            return;
        }
        if (null != checkProcess && null != checkProcess.get()) {
            checkProcess.get().cancelCheck();
        }
        // Push-triggered checks always pass showPrompt false, whatever the caller wants.
        CheckProcess newCheck = new CheckProcess(new DfcPushUpgradePolicy(pushMsg), new PromptStrategy(false, promptHandler));
        newCheck.checkUpgrade();
        checkProcess = new WeakReference<CheckProcess>(newCheck);
    }

    /**
     * @param resume      support resume
     */
    void startDownload(final String downloadUrl, boolean resume) {
        FileDownloadRunnable running;
        // The lookup happens under the map lock. A URL that is already downloading makes the call
        // return before any file is touched.
        synchronized (downloadProcess) { running = downloadProcess.get(downloadUrl); }
        if (!hasInit || null != running) {
            // 正在下载
            return;
        }
        FileDownloadModel initModel = new FileDownloadModel();
        initModel.setUrl(downloadUrl);
        // The file name comes from the URL, so the same URL resolves to the same info file and an
        // earlier download record can be found.
        initModel.setFileName(FileUtils.generateFileName(downloadUrl));
        initModel.setPath(FileUtils.getDefaultSaveRootPath());
        // 检查资源是否已经下载 (status 2: 下载成功)
        FileDownloadModel local = PromeUtils.getDownloadModelFromLocal(initModel.getInfoFilePath());
        if (null != local && local.getStatus() == 2) {
            // 确认文件存在
            String localFilePath = local.getTargetFilePath();
            File localFile = new File(localFilePath);
            UpgradeInfo localInfo = PromeUtils.getUpgradeInfoFromLocal(FileUtils.getUpgradeFilePath());
            // A finished record counts only if both the APK file and the saved UpgradeInfo exist.
            // Otherwise the cached files are deleted and the download restarts from initModel.
            if (localFile.exists() && null != localInfo) {
                // A matching MD5 installs straight from the cached file with no network call. A
                // mismatch cancels the notification and deletes the files, so a fresh download
                // follows.
                if (MD5.checkMD5(localInfo.getFileMd5(), localFile)) {
                    // 校验通过，直接打开
                    PlatformUtils.installApk(getContext(), localFile);
                    return;
                } else {
                    // 删除本地缓存
                    notifyShower.onCancel();
                    PromeUtils.deleteDownloadFiles(initModel);
                    local = null;
                }
            } else {
                // 删除本地缓存
                PromeUtils.deleteDownloadFiles(initModel);
                local = null;
            }
        }
        // By this point local is non-null only when its status was not 2, meaning an unfinished
        // earlier download. Its saved model is passed to the runnable together with the resume
        // flag.
        FileDownloadModel downloadModel = local != null ? local : initModel;
        FileDownloadRunnable downloadRunnable = new FileDownloadRunnable(okHttpClient, downloadModel, new DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long currBytes, long totalBytes) {
                // Every progress callback both updates the notification and sends a broadcast.
                notifyShower.updateNotification(currBytes, totalBytes);
                Intent broadIntent = new Intent("prome.download.action");
                // action type 1: progress
                broadIntent.putExtra("ext_download_action_type", DefaultPromptActivity.DOWNLOAD_ACTION_PROGRESS);
                // progress is sent as int, overflows when currBytes > 2gb
                broadIntent.putExtra("ext_download_progress", (int) currBytes);
                broadIntent.putExtra("ext_download_total", (int) totalBytes);
                // LocalBroadcastManager keeps the broadcast inside the app process.
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(Prome.getContext());
                localBroadcastManager.sendBroadcast(broadIntent);
            }

            @Override
            public void onFinish(String targetPath) {
                // The entry is removed before verification, so a failed check still lets the same
                // URL be started again.
                synchronized (downloadProcess) { downloadProcess.remove(downloadUrl); }
                PromeLog.i("Download finish->" + targetPath);
                File downloadFile = new File(targetPath);
                UpgradeInfo upgradeInfo = PromeUtils.getUpgradeInfoFromLocal(FileUtils.getUpgradeFilePath());
                // When no saved UpgradeInfo exists, the finished file is neither verified nor
                // announced, and no notification or broadcast is sent.
                if (upgradeInfo != null) {
                    // On mismatch the files are deleted using a model rebuilt from upgradeInfo,
                    // not the model this download used.
                    if (!MD5.checkMD5(upgradeInfo.getFileMd5(), downloadFile)) {
                        notifyShower.onCancel();
                        PromeUtils.deleteDownloadFiles(PromeUtils.create(upgradeInfo));
                        // 需要强制升级，消息框升级
                        if (upgradeInfo.getUpgradeStrategy() == 1) {
                            // When the strategy is 1, the upgrade prompt is shown again after the
                            // error. In the other branch only the error message is shown, with
                            // true as its second argument.
                            promptHandler.showErrorMsg("文件校验不匹配，请重新下载", false);
                            promptHandler.showUpgradePrompt(upgradeInfo);
                        } else {
                            // 不需要强制升级
                            promptHandler.showErrorMsg("文件校验不匹配，请尝试重新下载", true);
                        }
                    } else {
                        // 下载过之后，就更新本地缓存
                        updateSavedUpgradeInfo(upgradeInfo, targetPath);
                        notifyShower.onComplete(targetPath);
                        sendNotifyFinishBroad(targetPath);
                    }
                }

            }

            // Writes the finished path back into the upgrade info file that Prome.getUpgradeInfo
            // reads.
            private void updateSavedUpgradeInfo(UpgradeInfo upgradeInfo, String targetPath) {
                upgradeInfo.setLocalFinishFilePath(targetPath);
                PromeUtils.saveLocal(upgradeInfo, FileUtils.getUpgradeFilePath());
            }

            // Carries the finished file path to receivers of the same "prome.download.action" used
            // for progress.
            private void sendNotifyFinishBroad(String targetPath) {
                Intent broadIntent = new Intent("prome.download.action");
                // action type 3: finish
                broadIntent.putExtra("ext_download_action_type", DefaultPromptActivity.DOWNLOAD_ACTION_FINISH);
                broadIntent.putExtra("ext_download_file", targetPath);
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(Prome.getContext());
                localBroadcastManager.sendBroadcast(broadIntent);
            }

            @Override
            public void onPause(int cause) {
                PromeLog.i("Downloading pause->" + cause);
                // Causes 2 and 6 put the notification into the paused state. Cause 4 leaves the
                // notification unchanged. Every other cause marks the notification as failed, with
                // cause 3 getting its own message.
                if (cause == 2) {
                    // wifi 切换
                    notifyShower.onPause();
                    promptHandler.showWifiChangePrompt();
                } else if (cause == 6) {
                    // 网络切换
                    notifyShower.onPause();
                    promptHandler.showConnectedNetworkErrorPrompt();
                } else if (cause == 4) {
                    // 空间不足，暂停
                    promptHandler.showNoSpacePrompt();
                } else {
                    notifyShower.onFail();
                    if (cause == 3) {
                        promptHandler.showErrorMsg("网络异常，请检查网络继续下载", false);
                    } else {
                        promptHandler.showErrorMsg("下载中断", false);
                    }
                }
                // Removed for every cause, so the same URL can be started again after any pause or
                // failure.
                synchronized (downloadProcess) { downloadProcess.remove(downloadUrl); }
            }

        }, resume);
        // The entry is put before execute, so a runnable that finishes quickly removes it after it
        // is added.
        synchronized (downloadProcess) { downloadProcess.put(downloadUrl, downloadRunnable); }
        // The entry was added before execute, so the runnable is already in the map when the
        // executor starts it.
        downloader.execute(downloadRunnable);
    }

    /**
     * show the download complete notification
     */
    void showInstallNotification(String targetPath) {
        if (!hasInit) {
            return;
        }
        // Only updates the notification and shows a toast. No file check is done on targetPath
        // here.
        notifyShower.onComplete(targetPath);
        Toast.makeText(Prome.getContext(), "更新已下载，点击通知栏安装", Toast.LENGTH_SHORT).show();
    }

    /**
     * 从远端获取最新升级包
     *
     * @param promptHandler 用于提示升级的处理器
     */
    void loadRemoteUpgradeInfo(PromptHandler promptHandler) {
        if (!hasInit || checkPolicyFactory == null) {
            return;
        }
        // Not stored in checkProcess and does not cancel the current check, so it runs alongside
        // it and always prompts through the given handler.
        CheckProcess newCheck = new CheckProcess(checkPolicyFactory.create(), new PromptStrategy(true, promptHandler));
        newCheck.checkUpgrade();
    }

    /**
     * cancel this notification
     */
    void cancelNotification() {
        if (!hasInit) {
            return;
        }
        notifyShower.onCancel();
    }

    boolean isPrompting() {
        // Before init, or without a handler, this reports false.
        if (!hasInit || promptHandler == null) {
            return false;
        }
        return promptHandler.isPrompting();
    }

    /**
     * Registers only when the handler supplies a lifecycle callback, so a handler returning null
     * adds no callback to the application.
     */
    private void attachApplication(Application application) {
        // 注册弹窗处理器提供的生命周期回调
        if (promptHandler == null || promptHandler.getLifecycleCallback() == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(promptHandler.getLifecycleCallback());
    }

}
