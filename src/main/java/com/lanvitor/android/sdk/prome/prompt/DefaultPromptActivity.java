/*
 * Drives the upgrade prompt UI from one activity, choosing a panel or a toast-and-close from the
 * integer type in the launching intent. Panels are inflated on first use, cached in fields, and
 * swapped into rootView by clearing it first, so only one shows at a time. While started, a local
 * broadcast receiver takes download progress, wifi-to-mobile switches and completion, updating the
 * progress bar or checking the APK's MD5 and starting install. An upgrade strategy of 1 makes the
 * prompt forced, which blocks outside taps, the back key and the background-download button. Flows
 * record an outcome in FinishManager, whose callback runs in onDestroy.
 */
package com.lanvitor.android.sdk.prome.prompt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanvitor.android.sdk.prome.Prome;
import com.lanvitor.android.sdk.prome.R;
import com.lanvitor.android.sdk.prome.finishmanager.FinishManager;
import com.lanvitor.android.sdk.prome.model.FileDownloadModel;
import com.lanvitor.android.sdk.prome.model.UpgradeInfo;
import com.lanvitor.android.sdk.prome.ui.SimpleUpgradeViewGetter;
import com.lanvitor.android.sdk.prome.ui.UpgradeViewGetter;
import com.lanvitor.android.sdk.prome.utils.FileUtils;
import com.lanvitor.android.sdk.prome.utils.MD5;
import com.lanvitor.android.sdk.prome.utils.PlatformUtils;
import com.lanvitor.android.sdk.prome.utils.PromeUtils;

import java.io.File;

/**
 * 此Activity为默认的提示类Activity
 */

public class DefaultPromptActivity extends Activity {

    /**
     * 当前的显示主要是通过type控制，在不同的type中展示不同
     * 的view
     */

    public static final String EXT_MSG = "ext_msg";
    /**
     * Its value is one of the TYPE_ constants below; a missing extra reads as 0, which hits the
     * default branch and leaves the current panel unchanged.
     */
    public static final String EXT_TYPE = "ext_type";

    /**
     * 检查中
     */
    public static final int TYPE_CHECKING = 1;

    /**
     * 需要更新
     */
    public static final int TYPE_UPGRADE = 2;

    /**
     * 无需更新
     */
    public static final int TYPE_NO_UPGRADE = 3;

    /**
     * 检查失败
     */
    public static final int TYPE_CHECK_FAILED = 4;

    /**
     * 下载
     */
    public static final int TYPE_DOWNLOAD = 5;

    /**
     * 直接消失提示框
     */
    public static final int TYPE_DISMISS = 6;

    /**
     * 没有写sdcard权限
     */
    public static final int TYPE_NO_PERMISSON = 7;

    /**
     * 没有存储空间
     */
    public static final int TYPE_NO_SPACE = 8;

    /**
     * 网络切换成流量模式
     */
    public static final int TYPE_WIFI_CHANGE = 9;


    /**
     * 展示错误信息
     */
    public static final int TYPE_ERROR_MSG = 10;

    /**
     * 展示错误信息后消失
     */
    public static final int TYPE_ERROR_MSG_WITH_DISMISS = 11;


    /**
     * 校验并安装已下载的apk
     */
    public static final int TYPE_INSTALL_APK = 12;

    /**
     * Extras carried by DOWNLOAD_ACTION broadcasts; the action type extra holds one of the
     * DOWNLOAD_ACTION_ values and picks the branch in DownloadReceiver.
     */
    public static final String EXT_DOWNLOAD_ACTION_TYPE = "ext_download_action_type";
    public static final String EXT_DOWNLOAD_PROGRESS = "ext_download_progress";
    public static final String EXT_DOWNLOAD_TOTAL = "ext_download_total";
    public static final String EXT_DOWNLOAD_FILE = "ext_download_file";
    /**
     * The receiver is registered through LocalBroadcastManager, so only broadcasts sent through
     * the same local manager with this action reach it.
     */
    public static final String DOWNLOAD_ACTION = "prome.download.action";

    public static final int DOWNLOAD_ACTION_PROGRESS = 1; // 下载进度数据
    public static final int DOWNLOAD_ACTION_WIFI_CHANGE = 2; // wifi切换为流量模式
    public static final int DOWNLOAD_ACTION_FINISH = 3; // 下载完成，执行安装操作

    /**
     * Recomputed from the stored upgrade strategy in showUpgradeView and showDownloadView; read at
     * event time by the root click, the back key check and the background button's visibility.
     */
    private boolean isForceShow;

    /**
     * Every show method clears this container before adding its panel; tapping it closes the
     * activity unless the prompt is forced.
     */
    private RelativeLayout rootView;

    /**
     * Cached panels, created on first show and reused when onNewIntent switches type; a panel
     * stays null if its inflation threw.
     */
    private View downloadView;
    private View writePermissionHintView;
    private View noSpaceHintView;
    private View downloadWifiHintView;
    private View checkView;
    private View downloadBgNotifyHint;

    /**
     * Filled by initDownloadView; the receiver null-checks them because progress broadcasts can
     * arrive before the download panel has ever been inflated.
     */
    private ProgressBar downloadProgress;
    private TextView downloadProgressText;
    private View cancelDownloadBtn;
    private View resumeDownloadBtn;
    private View permissionSettingBtn;
    private View permissionCancelBtn;
    private View noSpaceSettingBtn;
    private View noSpaceCancelBtn;
    private View downloadBgBtn;

    private UpgradeViewGetter upgradeViewGetter;
    /**
     * Created on resume while the download panel is visible, and marked with setPromeCancel(true)
     * then released on pause.
     */
    private ResumePromCheckTask mCheckDownloadTaskFromBackground;

    /**
     * One instance for the activity's life, so the object registered in onStart is the same one
     * unregistered in onStop.
     */
    private DownloadReceiver downloadReceiver = new DownloadReceiver();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prome_act_default_upgrade);
        // Stretches the window to full size so rootView covers the screen and can catch taps
        // around the panel.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView = (RelativeLayout) findViewById(R.id.prome_upgrade_root_view);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so a later switch to a forced upgrade also blocks this
                // dismiss.
                if (!isForceShow) {
                    finish();
                }
            }
        });
        handlePromptIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handlePromptIntent reads getIntent(); without replacing it, a relaunch would reprocess
        // the old type and extras.
        setIntent(intent);
        handlePromptIntent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means broadcasts sent while the activity is
        // stopped are not delivered to it.
        IntentFilter intentFilter = new IntentFilter(DOWNLOAD_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including after returning from settings or the installer.
        resumeCheckFileFinishStateTask();
    }

    /**
     * 判断下载已经完成
     */
    private void resumeCheckFileFinishStateTask() {
        // Visibility is the view's own flag and removing it from rootView does not change it, so
        // this passes whenever the download panel has been created and left visible.
        if (downloadView != null && downloadView.getVisibility() == View.VISIBLE) {
            mCheckDownloadTaskFromBackground = new ResumePromCheckTask(DefaultPromptActivity.this);
            mCheckDownloadTaskFromBackground.execute();
        }
    }

    /**
     * 设置检测回调无效化
     */
    private void cancelCheckTaskSend() {
        // Marks the running check task and drops the reference, so the next resume builds a fresh
        // task.
        if (mCheckDownloadTaskFromBackground != null) {
            mCheckDownloadTaskFromBackground.setPromeCancel(true);
            mCheckDownloadTaskFromBackground = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelCheckTaskSend();
    }

    /**
     * 处理不同的type,生成不同的view
     */
    private void handlePromptIntent() {
        // Each case either swaps the panel in rootView or shows a toast and finishes; unknown
        // types fall to default and do nothing.
        int type = getIntent().getIntExtra(EXT_TYPE, 0);
        switch (type) {
            case TYPE_UPGRADE:
                showUpgradeView();
                break;
            case TYPE_NO_UPGRADE:
                showNoUpgradeView();
                break;
            case TYPE_CHECK_FAILED:
                showCheckFailedView();
                break;
            case TYPE_CHECKING:
                showCheckView();
                break;
            case TYPE_DOWNLOAD:
                showDownloadView();
                break;
            case TYPE_NO_PERMISSON:
                showNoWritePermissionView();
                break;
            case TYPE_NO_SPACE:
                showNoSpaceView();
                break;
            case TYPE_WIFI_CHANGE:
                showWifiHintView();
                break;
            case TYPE_DISMISS:
                dismiss();
                break;
            case TYPE_ERROR_MSG:
                String errorMsg = getIntent().getStringExtra(EXT_MSG);
                showErrorMsg(errorMsg);
                break;
            case TYPE_ERROR_MSG_WITH_DISMISS:
                String errorMsgWithDismiss = getIntent().getStringExtra(EXT_MSG);
                showErrorMsg(errorMsgWithDismiss);
                // The toast is queued before finishing, so the message still appears as the
                // activity closes.
                dismiss();
                break;
            case TYPE_INSTALL_APK:
                // Reads the saved upgrade info, then the download record found through its info
                // file path, then checks the downloaded file's MD5 against the expected one; a
                // mismatch deletes the download, a match hands the file to the installer.
                UpgradeInfo upgradeInfo = PromeUtils.getUpgradeInfoFromLocal(FileUtils.getUpgradeFilePath());
                if (upgradeInfo != null) {
                    FileDownloadModel downloadModel = PromeUtils.getDownloadModelFromLocal(PromeUtils.create(upgradeInfo).getInfoFilePath());
                    if (downloadModel != null) {
                        String filePath = downloadModel.getTargetFilePath();
                        File targetFile = new File(filePath);
                        if (targetFile.exists()) {
                            if (!MD5.checkMD5(upgradeInfo.getFileMd5(), targetFile)) {
                                showErrorMsg("文件校验不匹配，请尝试重新下载");
                                // 删除已下载的文件
                                PromeUtils.deleteDownloadFiles(downloadModel);
                            } else {
                                PlatformUtils.installApk(Prome.getContext(), targetFile);
                            }
                        }
                    }
                }
                // Reached on every path of this case, so a missing record or file simply closes
                // the prompt without a message.
                dismiss();
                break;
            default:

                break;
        }
    }


    /**
     * 展示检测view
     */
    private void showCheckView() {
        // Inflated once; later calls reuse the cached view.
        if (checkView == null) {
            initCheckView();
        }
        // Clearing first keeps exactly one panel in the container.
        rootView.removeAllViews();
        rootView.addView(checkView);
    }

    /**
     * 展示升级view
     */
    private void showUpgradeView() {
        // Rereads the upgrade info from its file on each call instead of keeping a copy, so it
        // reflects the latest saved check.
        rootView.removeAllViews();
        UpgradeInfo upgradeInfo = PromeUtils.getUpgradeInfoFromLocal(FileUtils.getUpgradeFilePath());
        if (upgradeInfo != null) {
            // Strategy 1 marks a forced upgrade; any other value lets the user dismiss the prompt.
            isForceShow = upgradeInfo.getUpgradeStrategy() == 1;

            // A getter set in the config wins; otherwise the built-in SimpleUpgradeViewGetter
            // builds the panel from the info plus a confirm and a cancel listener.
            upgradeViewGetter = Prome.config.getUpgradeViewGetter() == null ?
                    new SimpleUpgradeViewGetter() : Prome.config.getUpgradeViewGetter();
            View view = upgradeViewGetter
                    .getUpgradeView(DefaultPromptActivity.this,
                            rootView, upgradeInfo,
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 进行下载动作判断，比如网络以及wifi
                                    if (PlatformUtils.hasNetwork()) {
                                        if (PlatformUtils.isNetworkOnWifiType()) {
                                            // Read again at click time because the file may have
                                            // changed since the panel was built; this local
                                            // shadows the outer upgradeInfo.
                                            final UpgradeInfo upgradeInfo = PromeUtils.getUpgradeInfoFromLocal(FileUtils.getUpgradeFilePath());
                                            if (upgradeInfo != null) {
                                                FinishManager.INSTANCE.setFinishCode(FinishManager.FinishCode.UPGRADED);
                                                // Passes true here, whereas the wifi hint's resume
                                                // button passes false for the same call.
                                                Prome.startDownload(upgradeInfo.getDownloadUrl(), true);
                                                showDownloadView();
                                            } else {
                                                FinishManager.INSTANCE.setFinishCode(FinishManager.FinishCode.ERROR);
                                                showErrorMsg("配置文件出现错误，请重新启动或手动检查升级");
                                                finish();
                                            }
                                        } else {
                                            // 此时展示提示流量的view
                                            showWifiHintView();
                                        }
                                    } else {
                                        Toast.makeText(Prome.getContext(), "无法连接网络", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            },
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Records a user cancel before closing, so onDestroy reports
                                    // CANCEL.
                                    FinishManager.INSTANCE.setFinishCode(FinishManager.FinishCode.CANCEL);
                                    finish();
                                }
                            }
                    );
            rootView.addView(view);
        } else {
            // Unreadable upgrade info closes with an ERROR code; the toast is shown after finish
            // and still appears.
            FinishManager.INSTANCE.setFinishCode(FinishManager.FinishCode.ERROR);
            finish();
            Toast.makeText(this, "升级文件解析出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 展示无需升级view
     */
    private void showNoUpgradeView() {
        // Closes at once; the up-to-date toast is skipped when the config hides success toasts.
        finish();
        if (!Prome.config.isHideSuccessToast()) {
            Toast.makeText(this, "已经是最新版", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 展示检测更新失败view
     */
    private void showCheckFailedView() {
        //先以toast展示,如果需要删掉提示或者使用者自行写一个Activity
        finish();
        // Failure is reported only as a toast; no finish code is set on this path.
        Toast.makeText(this, "更新失败", Toast.LENGTH_SHORT).show();
    }


    /**
     * 展示下载更新view
     */
    private void showDownloadView() {
        final UpgradeInfo upgradeInfo = PromeUtils.getUpgradeInfoFromLocal(FileUtils.getUpgradeFilePath());
        // If the local upgrade file is missing or unreadable, the activity closes with an error
        // code.
        if (upgradeInfo == null) {
            FinishManager.INSTANCE.setFinishCode(FinishManager.FinishCode.ERROR);
            finish();
            return;
        }
        // The download record's location comes from the model that PromeUtils.create builds from
        // the upgrade info.
        FileDownloadModel downloadModel = PromeUtils.getDownloadModelFromLocal(PromeUtils.create(upgradeInfo).getInfoFilePath());
        // 如果已经在下载中，此时不进行更新
        if (downloadModel != null && downloadModel.getStatus() == 2) {
            // Returning here skips recomputing isForceShow and leaves whatever panel is showing in
            // place.
            return;
        }
        isForceShow = upgradeInfo.getUpgradeStrategy() == 1;
        if (downloadView == null) {
            initDownloadView();
        }
        rootView.removeAllViews();
        rootView.addView(downloadView);
        // In a forced upgrade the user may not leave the prompt, so the button that sends the
        // download to the background is hidden.
        if (isForceShow) {
            downloadBgBtn.setVisibility(View.GONE);
        } else {
            downloadBgBtn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 展示wi-fi提示更新view
     */
    private void showWifiHintView() {
        // Inflated once and reused, for example when the receiver reports a switch to mobile data
        // more than once.
        if (downloadWifiHintView == null) {
            initDownloadWifiHintView();
        }
        rootView.removeAllViews();
        rootView.addView(downloadWifiHintView);
    }

    /**
     * 展示无sd卡权限view
     */
    private void showNoWritePermissionView() {
        if (writePermissionHintView == null) {
            initNoWritePermissionView();
        }
        rootView.removeAllViews();
        rootView.addView(writePermissionHintView);
    }

    /**
     * 展示无空间view
     */
    private void showNoSpaceView() {
        if (noSpaceHintView == null) {
            initNoSpaceView();
        }
        rootView.removeAllViews();
        rootView.addView(noSpaceHintView);
    }


    /**
     * 类似toast，展示错误信息
     *
     * @param msg 错误信息
     */
    private void showErrorMsg(String msg) {
        // Uses a short toast rather than a panel, so it never replaces the current view.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Goes through the overridden finish, so the fade-out exit animation applies.
     */
    private void dismiss() {
        finish();
    }

    /**
     * 初始化检测view
     */
    private void initCheckView() {
        try {
            // The layout id comes from the config; any exception is swallowed, leaving checkView
            // unset.
            checkView = LayoutInflater.from(this).inflate(Prome.config.getCheckLayoutId(), rootView, false);
        } catch (Exception ex) {

        }
    }

    /**
     * Makes the button focusable and swaps its background on focus change, so key-based navigation
     * shows which button is selected; a null button is ignored.
     */
    private void changeBtnFocusState(final View btn) {
        if (btn == null) {
            return;
        }
        btn.setFocusable(true);
        btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    btn.setBackgroundResource(R.drawable.prome_btn_selector_focus);
                } else {
                    btn.setBackgroundResource(R.drawable.prome_btn_selector);
                }
            }
        });
    }

    /**
     * 初始化下载view
     */
    private void initDownloadView() {
        // Layout comes from the config; ids the layout lacks return null, and an exception is
        // printed and leaves later fields unset.
        try {
            downloadView = LayoutInflater.from(this).inflate(Prome.config.getDownloadLayoutId(), rootView, false);
            downloadProgressText = (TextView) downloadView.findViewById(R.id.prome_download_progress_text);
            downloadProgress = (ProgressBar) downloadView.findViewById(R.id.prome_download_progress);
            downloadBgBtn = downloadView.findViewById(R.id.prome_download_background);
            downloadBgNotifyHint = downloadView.findViewById(R.id.prome_download_notification_hint);

            changeBtnFocusState(downloadBgBtn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Attached outside the try through the null-safe helper, so a failed inflation skips the
        // listener instead of throwing.
        setViewClickListener(downloadBgBtn, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With notifications enabled the prompt closes; otherwise the hint asking the user
                // to enable them is shown and the prompt stays.
                if (PlatformUtils.isNotificationEnabled(DefaultPromptActivity.this)) {
                    finish();
                } else {
                    setViewVisibility(downloadBgNotifyHint, View.VISIBLE);
                }
            }
        });
    }

    /**
     * 初始化下载提示wifi view
     */
    private void initDownloadWifiHintView() {
        // Layout id comes from the config; a failed inflation leaves both buttons null, and the
        // helper then skips their listeners.
        try {
            downloadWifiHintView = LayoutInflater.from(this).inflate(Prome.config.getWifiHintLayoutId(), rootView, false);
            cancelDownloadBtn = downloadWifiHintView.findViewById(R.id.prome_wifi_hint_cancel_download);
            resumeDownloadBtn = downloadWifiHintView.findViewById(R.id.prome_wifi_hint_resume_download);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cancel on a forced upgrade returns to the upgrade panel instead of closing; otherwise
        // the prompt closes and the download notification is cancelled.
        setViewClickListener(cancelDownloadBtn, new OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeInfo upgradeInfo = PromeUtils.getUpgradeInfoFromLocal(FileUtils.getUpgradeFilePath());
                if (upgradeInfo != null && upgradeInfo.getUpgradeStrategy() == 1) {
                    // 此处应该回到升级页面
                    showUpgradeView();
                } else {
                    finish();
                    Prome.cancelNotification();
                }
            }
        });

        // Resume continues on mobile data by starting the download with false and switching to the
        // download panel; missing info shows an error and closes.
        setViewClickListener(resumeDownloadBtn, new OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeInfo upgradeInfo = PromeUtils.getUpgradeInfoFromLocal(FileUtils.getUpgradeFilePath());
                if (upgradeInfo != null) {
                    Prome.startDownload(upgradeInfo.getDownloadUrl(), false);
                    showDownloadView();
                } else {
                    showErrorMsg("配置文件出现错误，请重新启动或手动检查升级");
                    finish();
                }
            }
        });
    }

    /**
     * 初始化sd卡提示权限界面view
     */
    private void initNoWritePermissionView() {
        // Uses fixed library layouts rather than config ids, and the found buttons are used
        // without null checks, so these layouts must contain both ids.
        writePermissionHintView = LayoutInflater.from(this).inflate(R.layout.prome_write_permission_dialog, rootView, false);
        permissionCancelBtn = writePermissionHintView.findViewById(R.id.prome_write_permission_cancel);
        permissionSettingBtn = writePermissionHintView.findViewById(R.id.prome_write_permission_setting);
        permissionCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        permissionSettingBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // true opens this app's settings details; the upgrade panel is put in place at
                // once so the user sees it on return.
                goSettingActiviy(true);
                // 跳转设置后返回更新界面
                showUpgradeView();
            }
        });
    }

    /**
     * 初始化无空间提示界面
     */
    private void initNoSpaceView() {
        noSpaceHintView = LayoutInflater.from(this).inflate(R.layout.prome_no_space_dialog, rootView, false);
        noSpaceSettingBtn = noSpaceHintView.findViewById(R.id.prome_no_space_manager_btn);
        // The button found by the retry id is stored as the cancel button and closes the activity.
        noSpaceCancelBtn = noSpaceHintView.findViewById(R.id.prome_no_space_retry_btn);
        noSpaceSettingBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // false opens the storage settings without a package Uri.
                goSettingActiviy(false);
                showUpgradeView();
            }
        });
        noSpaceCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void goSettingActiviy(boolean isUseUri) {
        Intent i = new Intent();
        // Needed so the settings screen opens as its own task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With a package Uri this opens this app's details page; without one, the storage settings
        // page. An intent that does not resolve is handled below.
        i.setAction(isUseUri ? "android.settings.APPLICATION_DETAILS_SETTINGS" : "android.settings.INTERNAL_STORAGE_SETTINGS");
        if (isUseUri) {
            i.setData(Uri.fromParts("package", getPackageName(), null));
        }
        if (i.resolveActivity(getPackageManager()) != null) {
            startActivity(i);
        } else {
            Toast.makeText(this, "无法自动跳转，请手动设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Null-safe helpers, because the init methods may leave views null after a missing id or a
     * swallowed exception.
     */
    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private void setViewClickListener(View view, OnClickListener clickListener) {
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
    }


    /**
     * LocalBroadcastManager delivers on the main thread, so this receiver can update views
     * directly.
     */
    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int actionType = intent.getIntExtra(EXT_DOWNLOAD_ACTION_TYPE, 0);

            if (actionType == DOWNLOAD_ACTION_PROGRESS) {

                // Missing extras read as 0; the bar's maximum is reset to total on each update.
                int process = intent.getIntExtra(EXT_DOWNLOAD_PROGRESS, 0);
                int total = intent.getIntExtra(EXT_DOWNLOAD_TOTAL, 0);

                if (downloadProgress != null) {
                    downloadProgress.setMax(total);
                    downloadProgress.setProgress(process);
                }

                if (downloadProgressText != null) {
                    // Computed in float then truncated: progress 512 of total 2048 gives 512 * 100
                    // / 2048 = 25.0, shown as "25%"; 1023 of 2048 gives 49.95, shown as "49%".
                    downloadProgressText.setText((int) (process * 100.0F / total) + "%");
                }

            } else if (actionType == DOWNLOAD_ACTION_WIFI_CHANGE) {
                // A switch to mobile data during the download swaps in the wifi hint panel so the
                // user can resume or cancel.
                showWifiHintView();
            } else if (actionType == DOWNLOAD_ACTION_FINISH) {
                // The finished file's path arrives in the broadcast and is checked against the MD5
                // stored in the upgrade info; a match starts install, a mismatch deletes the
                // download and shows the upgrade panel.
                String file = intent.getStringExtra(EXT_DOWNLOAD_FILE);
                File apkFile = new File(file);
                final UpgradeInfo upgradeInfo = PromeUtils.getUpgradeInfoFromLocal(FileUtils.getUpgradeFilePath());
                if (upgradeInfo != null) {
                    if (MD5.checkMD5(upgradeInfo.getFileMd5(), apkFile)) {
                        // 跳转安装界面
                        PlatformUtils.installApk(context, apkFile);
                    } else {
                        showErrorMsg("文件校验不匹配，请尝试重新下载");
                        // 删除已下载的文件后回到升级界面
                        PromeUtils.deleteDownloadFiles(PromeUtils.create(upgradeInfo));
                        showUpgradeView();
                    }
                }
               // Runs after either branch and also when the upgrade info cannot be read.
               finish();
            }

        }
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with no enter animation and a fade-out for this
        // activity.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports through FinishManager whatever finish code the flows above last set.
        FinishManager.INSTANCE.executeFinishCallback();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isForceShow) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // In forced mode back key events are not passed on, so back neither closes the
                // prompt nor reaches any view.
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
