/*
 * Base screen for the cashier UI. On creation it hides the title bar, locks portrait orientation,
 * hides the soft keyboard and registers itself with the FenvetixPayment instance. Subclasses wire
 * the shared title bar through initUI, and both back paths end in cancelClick. It also provides
 * progress, toast and error dialogs that can be called from any thread, since each one posts its
 * work through runOnUiThread. Resource ids are looked up by name through ResourceHelper.
 */
package com.fenvetix.cashier.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetix.cashier.alarm.TaskRegistry;
import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.ui.component.NavigationBar;
import com.fenvetix.cashier.ui.core.FenvetixPayment;
import com.fenvetix.cashier.ui.custom.CustomDialog;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.util.NetworkErrors;
import com.fenvetix.cashier.util.ResourceHelper;

public class BaseActivity extends FragmentActivity implements Handler.Callback {

    /**
     * Same object as context; the dialog, task-id and resource helpers below use this private
     * copy.
     */
    private Context me = this;

    protected Context context = this;
    /**
     * Built while the activity is constructed, so it dispatches to this class's handleMessage,
     * which returns false here until a subclass overrides it.
     */
    protected Handler defaultHandler = new Handler(this);
    protected FenvetixPayment fenvetixPayment = FenvetixPayment.getInstance();
    protected NavigationBar navigationBar;

    private Dialog progressDialog;//加载框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs first in
        // onCreate, ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hook that subclasses can override to change orientation or keyboard behaviour; the
        // default locks portrait.
        setWindowFeature();
        FenvetixPayment.getInstance().addActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
    }

    protected void setWindowFeature() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Subclasses call this after setContentView; the default only wires the title bar.
     */
    protected void initUI() {
        initNavigation();
    }

    /**
     * Precondition: the current layout must contain the three titlebar ids. If the back view is
     * missing, findViewById returns null and setting the listener throws. navigationBar stays null
     * until this runs, so the show/hide/setTitle helpers below need it called first.
     */
    public void initNavigation() {
        ImageView navBack = (ImageView) findViewById(getId("fenvetix_cashier_id_titlebar_back"));
        navBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onNavigationBackPressed();
            }
        });

        TextView navTitle = (TextView) findViewById(getId("fenvetix_cashier_id_titlebar_title"));
        TextView navAction = (TextView) findViewById(getId("fenvetix_cashier_id_titlebar_action"));
        navigationBar = new NavigationBar(navBack, navTitle, navAction);
    }

    protected void showNavigationBack() {
        navigationBar.setBackVisibility(View.VISIBLE);
    }

    protected void hideNavigationBack() {
        navigationBar.setBackVisibility(View.INVISIBLE);
    }

    protected void setTitle(String title) {
        navigationBar.setTitle(title);
    }

    /**
     * Title-bar back and the hardware back key (onBackPressed) both route to cancelClick, so
     * overriding cancelClick changes both at once.
     */
    protected void onNavigationBackPressed() {
        cancelClick();
    }

    protected void cancelClick() {
        finish();
    }

    /**
     * Posted to the UI thread so worker threads can call it directly.
     */
    protected void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The dialog is created once and reused, and it cannot be cancelled by back or an outside
     * touch. A null or empty message hides the text line, so showProgressBar shows only the
     * spinner layout.
     */
    protected void showProgressDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new Dialog(me, getSyle("fenvetix_progress_dialog"));
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                }

                // Called from the UI thread, so runOnUiThread inside hideProgressDialog runs at
                // once and the old dialog is dismissed before its content is replaced.
                if (progressDialog.isShowing()) {
                    hideProgressDialog();
                }

                View view = LayoutInflater.from(BaseActivity.this).inflate(
                        getLayout("fenvetix_progress_dialog"), null);
                TextView msg = (TextView) view.findViewById(getId("tv_dialog_tips"));
                progressDialog.setContentView(view);

                if (message == null || "".equals(message)) {
                    msg.setVisibility(View.GONE);
                } else {
                    msg.setText(message);
                    msg.setVisibility(View.VISIBLE);
                }
                progressDialog.show();
            }
        });
    }

    /**
     * Does nothing if no dialog was ever created or it is not showing.
     */
    protected void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * NetworkErrors turns the exception into the text shown in the dialog.
     */
    protected void showErrorMessage(Exception e) {
        showErrorMessage(NetworkErrors.getErrorMessage(e));
    }

    /**
     * On confirm, the interruption is reported with code 0 and the shown message, then exitSDK is
     * called. Compare usrCancel, which uses code 1.
     */
    protected void showErrorMsgAndExitSdk(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomDialog dialog = new CustomDialog(BaseActivity.this);
                dialog.setTitle("提示");
                dialog.setMessage(msg);
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fenvetixPayment.onInterrupted(0, msg);
                        fenvetixPayment.exitSDK();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * On confirm, only this activity finishes; the SDK is not exited.
     */
    protected void showErrorMessageAndFinish(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomDialog dialog = new CustomDialog(BaseActivity.this);
                dialog.setTitle("提示");
                dialog.setMessage(msg);
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * On confirm, onBackPressed runs, which by default goes through cancelClick to finish(); a
     * subclass that overrides cancelClick changes what happens here.
     */
    protected void showErrorMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomDialog dialog = new CustomDialog(BaseActivity.this);
                dialog.setTitle("提示");
                dialog.setMessage(msg);
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing before the window goes away avoids Android's leaked-window error; clearing
        // the field lets a later showProgressDialog build a new dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * A null or empty id falls back to the runtime class name, so tasks started without an id from
     * the same activity class share one id in TaskRegistry.
     */
    protected final void runOnBackThread(String id, Runnable task) {
        if (id == null || "".equals(id)) {
            id = me.getClass().getName();
        }
        TaskRegistry.startTask(id, task);
    }

    /**
     * Resource ids are resolved by name at run time through ResourceHelper using this activity's
     * context.
     */
    protected int getSyle(String s) {
        return ResourceHelper.getStyle(me, s);
    }

    protected int getStyleable(String s) {
        return ResourceHelper.getStyleable(me, s);
    }

    protected int getId(String s) {
        return ResourceHelper.getId(me, s);
    }

    protected int getLayout(String s) {
        return ResourceHelper.getLayout(me, s);
    }

    protected int getDrawable(String s) {
        return ResourceHelper.getDrawable(me, s);
    }

    protected int getArray(String s) {
        return ResourceHelper.getArray(me, s);
    }

    protected int getColor(String s) {
        return ResourceHelper.getColor(me, s);
    }

    /**
     * Reports a user cancel with code 1 and a fixed message, then exits the SDK.
     */
    protected void usrCancel() {
        fenvetixPayment.onInterrupted(1, "用户取消退出");
        fenvetixPayment.exitSDK();
    }

    @Override
    public void onBackPressed() {
        cancelClick();
    }

    /**
     * Marked pressed as well as disabled so the button keeps its pressed look while blocked; it
     * changes only when the button is currently enabled.
     */
    protected void disableButton(Button button) {
        if (button == null) {
            return;
        }
        if (button.isEnabled()) {
            button.setEnabled(false);
            button.setPressed(true);
        }
    }

    protected void disableView(View view) {
        if (view == null) {
            return;
        }
        if (view.isEnabled()) {
            view.setEnabled(false);
            view.setPressed(true);
        }
    }

    /**
     * Reverses disableView: it re-enables the view and clears the pressed state, and does nothing
     * if the view is already enabled or null.
     */
    protected void enableView(View view) {
        if (view == null) {
            return;
        }
        if (!view.isEnabled()) {
            view.setEnabled(true);
            view.setPressed(false);
        }
    }

    protected void enableButton(Button button) {
        if (button == null) {
            return;
        }
        if (!button.isEnabled()) {
            button.setEnabled(true);
            button.setPressed(false);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * The exception is ignored; the same fixed network-error text is always shown.
     */
    protected void exceptionFilter(Exception e) {
        CommonUtils2.showNetworkError("网络异常");
    }

    protected void showProgressBar() {
        showProgressDialog(null);
    }

    protected void hideProgressBar() {
        hideProgressDialog();
    }

    protected void showMessageAndExit(String message) {
        showErrorMessageAndFinish(message);
    }

    protected void showMessage(String message) {
        showErrorMessage(message);
    }


    /**
     * Only an exactly empty token counts as missing: "".equals(null) is false, so a null token
     * returns true.
     */
    protected boolean isUserTokenOk() {
        if ("".equals(AppConfig.TransType.userToken)) {
            return false;
        }
        return true;
    }
}
