/*
 * Edits one entry of the recharge-number history: the number is shown read-only, its alias can be
 * changed, and the entry can be deleted. Update and delete calls run on new background threads.
 * Their outcomes come back as message codes through defaultHandler to handleMessage. handleMessage
 * hides the progress dialog, then either finishes with a result for the caller or shows a toast.
 * The result carries "isdelete" and "position", plus the new "name" after an update. If the alias
 * is left unchanged, the screen finishes with RESULT_CANCELED and makes no request.
 */
package com.fenvetix.cashier.ui.phone.mobilecharge;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.network.api.BusinessApi;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.custom.CustomDialog;

/**
 * 手机充值手机号码历史 修改手机号码信息
 */
public class RechargeEditHistoryDataActivity extends BaseActivity implements View.OnClickListener {

    private final int DELETE_TAG = 1;

    /**
     * Set as the tag of the confirm button, but onClick picks the button by view id, not by tag.
     */
    private final int CONFIRM_TAG = 2;

    /**
     * Codes 3 to 7 are posted by the worker threads. MESSAGE_WHAT_RESULT_ERROR also carries the
     * server's message text in obj.
     */
    private final int MESSAGE_WHAT_UPDATE_OK = 3;

    private final int MESSAGE_WHAT_UPDATE_ERROR = 4;

    private final int MESSAGE_WHAT_DELETE_OK = 5;

    private final int MESSAGE_WHAT_DELETE_ERROR = 6;

    private final int MESSAGE_WHAT_RESULT_ERROR = 7;

    /**
     * The alias as received. confirm compares the edited text with it to decide whether a server
     * update is needed.
     */
    private String name = "";
    private String position;
    private TextView phoneNumber;
    private EditText nameAlias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(this.getLayout("fenvetix_activity_mobile_recharge_edit_history_data"));
        this.initUI();
    }

    @Override
    protected void initUI() {
        super.initUI();
        this.initNavigation();
        this.showNavigationBack();

        // position is only echoed back in the result so the caller can find the edited entry.
        position = getIntent().getStringExtra("position");

        TextView idCombinationLabelValueLabel = (TextView) this.findViewById(this.getId("id_combination_label_value_label"));
        View mLayout1 = this.findViewById(this.getId("id_edit_history_include2"));
        TextView nickname = (TextView) mLayout1.findViewById(this.getId("id_combinatiion_text_edit_text"));

        //导航栏
        this.navigationBar.setActionBtnText("删除");
        this.navigationBar.setTitle("编辑手机号码信息");
        this.navigationBar.setActionBtnVisibility(View.VISIBLE);
        this.navigationBar.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDeleteDialog();
            }
        });

        idCombinationLabelValueLabel.setText(CommonUtils2.formatLabel("手机号码"));
        nickname.setText(CommonUtils2.formatLabel("无法获取号码，请输入"));

        String phone = this.getIntent().getStringExtra("phone");
        this.name = this.getIntent().getStringExtra("name");
        this.position = this.getIntent().getStringExtra("position");

        this.phoneNumber = (TextView) this.findViewById(this.getId("id_combination_label_value_value"));
        this.phoneNumber.setText(phone);
        this.nameAlias = (EditText) this.findViewById(this.getId("id_combination_text_edit_edit"));
        this.nameAlias.setInputType(InputType.TYPE_CLASS_TEXT);
        this.nameAlias.setGravity(Gravity.CENTER_VERTICAL);
        // Aliases are limited to 20 characters.
        InputFilter.LengthFilter[] fArray = {new InputFilter.LengthFilter(20)};
        this.nameAlias.setFilters(fArray);

        this.nameAlias.setText(name);
        // The caller must supply the "name" extra. It is dereferenced here, and a missing extra
        // would leave it null.
        this.nameAlias.setSelection(this.name.length());

        View mLayout2 = this.findViewById(this.getId("id_xykhk1_edit_history_include4"));
        Button delete = (Button) mLayout2.findViewById(this.getId("id_common_guide_button"));
        delete.setText("确定");
        delete.setOnClickListener(this);
        delete.setTag(CONFIRM_TAG);
    }

    public void showConfirmDeleteDialog() {

        final CustomDialog customDialog = new CustomDialog(this);
        customDialog.setTitle("提示");
        customDialog.setMessage("确认删除该充值号码？");
        customDialog.setPositiveButton(deleteListener);
        customDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    //删除的对话框监听器
    private DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            deleteThisRecord();
            dialog.dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered with this listener.
        if (v.getId() == this.getId("id_common_guide_button")) {
            confirm();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every branch hides the progress dialog that was shown before the worker thread started.
        if (msg.what == MESSAGE_WHAT_UPDATE_OK) {
            hideProgressDialog();
            Intent intent = new Intent();
            // isdelete false tells the caller to update the alias at position rather than remove
            // the entry.
            intent.putExtra("isdelete", false);
            intent.putExtra("position", position);
            intent.putExtra("name", nameAlias.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        } else if (msg.what == MESSAGE_WHAT_UPDATE_ERROR) {
            hideProgressDialog();
            CommonUtils2.showToast("更新姓名失败");
        } else if (msg.what == MESSAGE_WHAT_DELETE_OK) {
            hideProgressDialog();
            Intent intent = new Intent();
            intent.putExtra("isdelete", true);
            intent.putExtra("position", position);
            setResult(RESULT_OK, intent);
            finish();
        } else if (msg.what == MESSAGE_WHAT_RESULT_ERROR) {
            hideProgressDialog();
            // Shows the server's own message from a response whose code was not "0000".
            CommonUtils2.showToast((String) msg.obj);
        } else if (msg.what == MESSAGE_WHAT_DELETE_ERROR) {
            hideProgressDialog();
            CommonUtils2.showToast("删除失败");
        }
        return true;
    }

    private void deleteThisRecord() {
        this.showProgressDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The deletion is keyed by the owner's phone and the displayed number; the
                    // server code "0000" means success.
                    ApiResult apiResult = BusinessApi.getInstance().deleteRechargeMobileHistory(AppConfig.TransType.ownerPhone, phoneNumber.getText().toString().trim());
                    if ("0000".equals(apiResult.code)) {
                        defaultHandler.sendEmptyMessage(MESSAGE_WHAT_DELETE_OK);
                    } else {
                        Message msg = new Message();
                        msg.what = MESSAGE_WHAT_RESULT_ERROR;
                        msg.obj = apiResult.message;//错误信息
                        defaultHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Log.e("deleteThisRecord", e.toString());
                    defaultHandler.sendEmptyMessage(MESSAGE_WHAT_DELETE_ERROR);
                }
            }
        }).start();
    }

    private void confirm() {
        final String alias_name = nameAlias.getText().toString().trim();
        final String phone = phoneNumber.getText().toString().trim();//客户手机号
        // Only the trimmed alias is compared. If the original is "Mom" and the user enters " Mom
        // ", the trimmed text equals it, so no request is sent and the screen finishes with
        // RESULT_CANCELED.
        if (!alias_name.equals(name)) {
            this.showProgressDialog(null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Sends the owner's phone, the customer number and the new alias. The
                        // outcome follows the same message path as deletion.
                        ApiResult apiResult = BusinessApi.getInstance().updateRechargeMobileMark(AppConfig.TransType.ownerPhone, phone, alias_name);
                        if ("0000".equals(apiResult.code)) {
                            defaultHandler.sendEmptyMessage(MESSAGE_WHAT_UPDATE_OK);
                        } else {
                            Message msg = new Message();
                            msg.what = MESSAGE_WHAT_RESULT_ERROR;
                            msg.obj = apiResult.message;//错误信息
                            defaultHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Log.e("confirm", e.toString());
                        defaultHandler.sendEmptyMessage(MESSAGE_WHAT_UPDATE_ERROR);
                    }
                }
            }).start();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
