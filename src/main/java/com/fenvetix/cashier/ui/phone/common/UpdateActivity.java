/*
 * Shows an app-update prompt built from the title, message, download URL and mandatory flag in the
 * launching intent. Tapping update opens a progress dialog, registers AppStatusChangedReceiver for
 * download broadcasts and starts DownloadService with the URL. The receiver then drives the
 * progress bar and reacts to success, cancel or failure. For a mandatory update, filepath links
 * the two phases: while it is empty the next tap downloads, and once it holds a path the next tap
 * installs. onDestroy unregisters the receiver and closes any dialogs still open.
 */
package com.fenvetix.cashier.ui.phone.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.common.service.DownloadService;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.ui.core.FenvetixPayment;
import com.fenvetix.cashier.ui.custom.CustomDialog;
import com.fenvetix.cashier.ui.custom.DialogCreator;
import com.fenvetix.cashier.ui.phone.entrance.MainEntranceActivity;

import java.io.File;
import java.lang.reflect.Field;

public class UpdateActivity extends Activity {
    /**
     * Intent extra keys read in onCreate.
     */
    private static final String UPDATE_DESCTITLE="descTitle";
    private static final String UPDATE_CLIENTDESC="clientDesc";
    private static final String UPDATE_CLIENTURL="clientUrl";
    private static final String UPDATE_MUSTUP="mustup";
    private String clientUrl;
    /**
     * Copied from the intent in onCreate. The receiver and the failure-dialog listener read it
     * later and behave differently for a mandatory update.
     */
    private boolean mustup=false;
    /**
     * Empty until a successful download broadcast stores the file path; the update button checks
     * it to choose between downloading and installing.
     */
    private String filepath="";
    private AppStatusChangedReceiver appStatusChangedReceiver;
    private ProgressDialog progressDialog;
    private CustomDialog dialog;
    /**
     * Field initialisers run on the instance, so this is the activity itself; it is used as the
     * dialog's context.
     */
    private Context context=this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        String updateTitle=intent.getStringExtra(UPDATE_DESCTITLE);
        String updateMessage=intent.getStringExtra(UPDATE_CLIENTDESC);
        clientUrl=intent.getStringExtra(UPDATE_CLIENTURL);
        mustup=intent.getBooleanExtra(UPDATE_MUSTUP,false);

        dialog=createUnpdateAppDialog(updateTitle,updateMessage,clientUrl,mustup);
        // Runs after createUnpdateAppDialog, so it overrides the true set there and taps outside
        // never dismiss the prompt.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Builds the prompt. requireUpdate is captured by both listeners and decides whether the user
     * can decline.
     */
    public CustomDialog createUnpdateAppDialog(String title, String message, String clienturl,final boolean requireUpdate) {


        final DialogInterface.OnClickListener cancelonclickListener=new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For a mandatory update, declining exits the whole SDK through exitSDK instead of
                // only closing this screen.
                if(requireUpdate)
                    FenvetixPayment.getInstance().exitSDK();
                else {
                    dialog.cancel();
                    finish();
                }
            }
        };

        final DialogInterface.OnClickListener updateonclickListener=new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(requireUpdate) {
                    // Looks up the private mShowing field by name on the dialog's superclass. If
                    // that fails, the exception is only logged and the download or install below
                    // still runs.
                    try {
                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                        field.setAccessible(true);
                        // 将mShowing变量设为false，表示对话框已关闭
                        field.set(dialog, false);
                    }catch(Exception ex) {
                        CommonUtils2.logException(ex);
                    }

                    // A second tap after a finished download installs the stored file instead of
                    // downloading it again.
                    if(filepath.equals("")) {
                        UpdateActivity.this.startDownload();
                    } else {
                        UpdateActivity.this.instanllApk(new File(filepath),UpdateActivity.this);
                    }

                } else {
                    UpdateActivity.this.startDownload();
                }
            }
        };


        CustomDialog dialog = new CustomDialog(context);
        dialog.setPositiveButton("更新",updateonclickListener);
        String cancelString = "取消";
        if(mustup != false){
            cancelString="关闭应用";
        }

        // A mandatory prompt gets no negative button and no back-key handler, so update is its
        // only button. For an optional prompt, the back key closes both the dialog and the
        // activity.
        if(requireUpdate==false) {
            dialog.setNegativeButton(cancelString, cancelonclickListener);
            dialog.setKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.cancel();
                        finish();
                    }
                    // Returning false lets the dialog continue its own key handling after the
                    // activity has been told to finish.
                    return false;
				}
            });
        }
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(true);
        if(requireUpdate)
            dialog.setCanable(false);
        return dialog;
    }

    /**
     * The progress dialog must exist before the receiver is registered and the service is started,
     * because the progress, success, cancel and failure broadcasts all call methods on it.
     */
    private void startDownload() {
        createDownloadDialog();
        // The receiver registers itself in its constructor; the reference is kept so that
        // onDestroy can unregister it.
        appStatusChangedReceiver = new AppStatusChangedReceiver(UpdateActivity.this);
        startDownloadService();
    }

    private void startDownloadService() {
        Intent startServiceIntent = new Intent(this,DownloadService.class);
        startServiceIntent.putExtra("downloadUrl", clientUrl);
        startService(startServiceIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Non-null only after an update tap started a download; unregistering a receiver that was
        // never registered would throw IllegalArgumentException.
        if (null != appStatusChangedReceiver) {
            appStatusChangedReceiver.unregisterReceiver();
        }
        if(null!=progressDialog)
            progressDialog.cancel();
        if(null!=dialog)
            dialog.cancel();
    }


    /**
     * Handles the button on the download-failure dialog. For a mandatory update it sets result
     * code 1988, with an intent carrying close=true, for the caller. It finishes the activity in
     * every case.
     */
    private DialogInterface.OnClickListener connectExcptionOnClickListener = new DialogInterface.OnClickListener() {


        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mustup==true) {
                Intent intent = new Intent(UpdateActivity.this, MainEntranceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("close", true);
                setResult(1988, intent);
                if (null != dialog)
                    dialog.cancel();
            }
            finish();
        }
    };

    /**
     * Listens for the download lifecycle broadcasts. As an inner class, it updates the outer
     * activity's dialogs and filepath field directly.
     */
    public class AppStatusChangedReceiver extends BroadcastReceiver {
        private Context context = null;
        public AppStatusChangedReceiver(Context context) {
            this.context = context;
            registerReceiver();
        }

        public void registerReceiver() {
            if (context != null) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(AppConfig.ACTION_DOWNLOAD_START);
                intentFilter.addAction(AppConfig.ACTION_DOWNLOAD_PROGRESS);
                intentFilter.addAction(AppConfig.ACTION_DOWNLOAD_SUCCESS);
                intentFilter.addAction(AppConfig.ACTION_DOWNLOAD_FAILED);
                intentFilter.addAction(AppConfig.ACTION_DOWNLOAD_CANCEL);
                // From API 33, a receiver registered at runtime must declare its export flag;
                // RECEIVER_NOT_EXPORTED keeps out broadcasts sent by other apps.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(this, intentFilter);
                }
            }
        }

        public void unregisterReceiver() {
            if (context != null) {
                context.unregisterReceiver(this);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取Action
            String action = intent.getAction();
            if (AppConfig.ACTION_DOWNLOAD_SUCCESS.equals(action)) {
                // 下载成功
                Bundle bundle = intent.getExtras();
                // Stores the path for the mandatory flow, where the activity stays open and the
                // next update tap installs this file. An optional update finishes here instead.
                filepath = bundle.getString("filepath");
                progressDialog.cancel();
                if (!mustup) {
                    finish();
                }
            } else if (AppConfig.ACTION_DOWNLOAD_START.equals(action)) {
                // 下载开始
            } else if (AppConfig.ACTION_DOWNLOAD_CANCEL.equals(action)) {
                // 用户取消下载
                progressDialog.cancel();
            } else if (AppConfig.ACTION_DOWNLOAD_FAILED.equals(action)) {
                // 下载失败
                progressDialog.cancel();
                dialog.cancel();
                // Closes both the progress dialog and the prompt first, so only the failure notice
                // remains; connectExcptionOnClickListener handles its button.
                DialogCreator.createOneConfirmButtonDialog(UpdateActivity.this,"确认", "下载更新文件失败", connectExcptionOnClickListener).show();

            } else if (AppConfig.ACTION_DOWNLOAD_PROGRESS.equals(action)
                    && intent != null) {
                // 更新下载进度
                Bundle bundle = intent.getExtras();
                String downloadPrecent = bundle.getString("download_precent");
                // The percentage arrives as a string. Null and the literal text "null" are
                // skipped; a value such as "42" sets the bar to 42 out of its maximum of 100.
                if (downloadPrecent != null && !downloadPrecent.equals("null")) {
                    int pro = Integer.parseInt(downloadPrecent);
                    progressDialog.setProgress(pro);
                }
            }
        }
    }

    /**
     * A horizontal 0 to 100 bar that back presses and outside taps cannot cancel, so only the
     * receiver or onDestroy closes it.
     */
    private void createDownloadDialog() {
        progressDialog=new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("下载");
        progressDialog.setMessage("开始下载");
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Passes the downloaded file to the system installer as a file URI with the APK MIME type.
     * FLAG_ACTIVITY_NEW_TASK lets the start work from whatever Context is passed in.
     */
    private void instanllApk(File file,Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
