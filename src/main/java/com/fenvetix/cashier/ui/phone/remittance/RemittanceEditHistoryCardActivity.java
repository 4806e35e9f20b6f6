/*
 * Shows one saved payee card and lets the user delete it. onCreate builds the UI, reads the card
 * id from the launching intent's "id" extra and starts a background query. Worker threads post
 * message codes to defaultHandler, and handleMessage acts on them on the UI thread to fill the
 * detail rows, show errors or finish. Confirming the delete dialog runs a background delete. On
 * success the activity finishes with result 990, carrying isdelete=true and the card id back to
 * the list screen.
 */
package com.fenvetix.cashier.ui.phone.remittance;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.datadefine.TimedSetting;
import com.fenvetix.cashier.network.api.BusinessApi;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;
import com.fenvetix.cashier.ui.custom.CustomDialog;
import com.fenvetix.cashier.ui.custom.CustomOrderListAdapter;
import com.fenvetix.cashier.util.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收款人详定页
 *
 */
public class RemittanceEditHistoryCardActivity extends BaseActivity implements View.OnClickListener {
    //姓名
    private String name = null;
    //银行卡
    private String cardNo = null;
    //银行
    private String bank = null;
    //卡Id
    private String cardId = null;
    //错误消息
    private String info = "";
    //delete
    private BtnWithTopLine deleteBtn;
    //Handler Msg
    private final int DIALOG_SHOW = 0x00;
    private final int DIALOG_CANCEL = 0x01;
    private final int INIT_DATA = 0x02;
    private final int NEXT_STEP = 0x03;
    private final int ERROR_MSG = 0x04;

    /*生命周期********************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_remittance_edit_history_card"));
        initUI();
        // getHistoryCard relies on initUI having already read cardId from the intent, so this
        // order must stay.
        getHistoryCard();
    }

    /*初始化********************************************************************************************/

    @Override
    protected void initUI() {
        super.initUI();
        navigationBar.setTitle("收款账号");
        deleteBtn = (BtnWithTopLine) findViewById(getId("id_common_guide_button"));
        deleteBtn.setBtnText("删除");
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDeleteDataDialog();
            }
        });
        // cardId must be set before getHistoryCard and deleteData use it; a missing "id" extra
        // leaves it null, and that null is passed to the query.
        cardId = getIntent().getStringExtra("id");
    }

    @Override
    public void onClick(View v) {
    }
    //删除常用收款人信息
    public void createDeleteDataDialog() {
        DialogInterface.OnClickListener btnCancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
        CustomDialog successDialog = new CustomDialog(this);
        successDialog.setNegativeButton(btnCancelListener);
        successDialog.setMessage("确定删除记录的收款人信息?");
        // The positive button uses the deleteListener field, which is initialized when the
        // instance is constructed, so it is ready by the time this dialog is built.
        successDialog.setPositiveButton(deleteListener);
        successDialog.show();
    }

    private DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Deletion runs only after the user confirms; the negative button just cancels the
            // dialog.
            deleteData();
        }
    };
    /*跳转********************************************************************************************/
    //历史收款人数据页面
    protected void nextStep() {
        Intent intent = new Intent(this, RemittanceHistoryCardDataActivity.class);
        boolean isDelete = true;
        intent.putExtra("isdelete", isDelete);
        intent.putExtra("id", cardId);
        // The list screen does not check result code 990; it handles this reply by its request
        // code 1556 and the isdelete and id extras. The intent's target class is only carried as
        // result data, and nothing is started.
        setResult(990, intent);
        finish();
    }
    /**-----------------------------------------------------------------------------------------------
     /*UI_handler
     ------------------------------------------------------------------------------------------------*/
    @Override
    public boolean handleMessage(Message msg) {
        // Every message first hides the progress dialog, so DIALOG_SHOW hides it and then shows it
        // again. Codes without a case, like DIALOG_CANCEL, just close it.
        hideProgressDialog();
        switch (msg.what) {
            case DIALOG_SHOW:
                showProgressDialog(null);
                break;
            case INIT_DATA:
                initData();
                break;
            case NEXT_STEP:
                nextStep();
                break;
            case ERROR_MSG:
                // info was written by the worker thread from the last response's message before
                // this code was posted.
                CommonUtils2.showError(info);
                break;
        }
        return true;
    }

    /*handler_UI*************************************************************************************************/
    //数据初始化
    private void initData() {
        List<TimedSetting> mList = new ArrayList<TimedSetting>();
        TimedSetting mTimedSetting_yinxinxi = new TimedSetting("收款银行", bank);
        // The card number is masked for display, while the bank and name rows show the values as
        // received.
        TimedSetting mTimedSetting_guijishijian = new TimedSetting("收款账号", CommonUtils2.maskCardNo(cardNo));
        TimedSetting mTimedSetting_shouxufei = new TimedSetting("真实姓名", name);
        mList.add(mTimedSetting_yinxinxi);
        mList.add(mTimedSetting_guijishijian);
        mList.add(mTimedSetting_shouxufei);
        CustomOrderListAdapter mCustomBacounAdapter = new CustomOrderListAdapter(this, mList);
        mCustomBacounAdapter.setFormatString(false);
        mCustomBacounAdapter.setTextSize(16);
        mCustomBacounAdapter.setDataToLayout();
    }

    /*网络数据请求************************************************************************************/
    //常用收款人查询
    private void getHistoryCard() {
        Thread getMain = new Thread() {
            @Override
            public void run() {
                try {
                    defaultHandler.sendEmptyMessage(DIALOG_SHOW); //网络请求
                    // This runs on the worker thread. A null code, or a JSON field missing from an
                    // item, throws, and the catch turns that into DIALOG_CANCEL plus
                    // exceptionFilter.
                    ApiResult result = BusinessApi.getInstance().queryUserCardRecord(AppConfig.TransType.userCard,cardId);
                    String code = result.code;
                    Object payload = result.payload;
                    info = result.message;
                    if (code.equals("0000")) {
                        if (payload instanceof JSONArray) {
                            JSONArray payloadArray = (JSONArray) payload;
                            // Each item overwrites the same fields, so with several items the last
                            // one is shown. cardId is also replaced by the response's value, which
                            // deleteData later sends.
                            for (int i = 0; i < payloadArray.length(); i++) {
                                JSONObject dataItem = payloadArray.getJSONObject(i);
                                name = dataItem.getString("accountName");
                                bank = dataItem.getString("bankName");
                                cardNo = dataItem.getString("cardNo");
                                cardId = dataItem.getString("cardId");
                            }
                        }
                        // INIT_DATA is sent even when the payload is not a JSONArray; in that case
                        // name, bank and cardNo stay null.
                        defaultHandler.sendEmptyMessage(INIT_DATA);
                    } else {
                        defaultHandler.sendEmptyMessage(ERROR_MSG);
                    }
                } catch (Exception e) {
                    defaultHandler.sendEmptyMessage(DIALOG_CANCEL);
                    exceptionFilter(e);
                }
            }
        };
        getMain.start();
    }
    //删除常用收款人
    private void deleteData() {
        Thread getMain = new Thread() {
            @Override
            public void run() {
                try {
                    defaultHandler.sendEmptyMessage(DIALOG_SHOW); //网络请求
                    // The argument order differs from the query call: card id first, then the
                    // transaction type.
                    ApiResult result = BusinessApi.getInstance().deleteUserCard(cardId, AppConfig.TransType.userCard);
                    String code = result.code;
                    info = result.message;
                    if (code.equals("0000")) {
                        // Only a 0000 code finishes the screen; any other code keeps it open and
                        // shows info.
                        defaultHandler.sendEmptyMessage(NEXT_STEP);
                    } else {
                        defaultHandler.sendEmptyMessage(ERROR_MSG);
                    }
                } catch (Exception e) {
                    defaultHandler.sendEmptyMessage(DIALOG_CANCEL);
                    exceptionFilter(e);
                }
            }
        };
        getMain.start();
    }
}
