/*
 * Shows the mobile recharge amounts available for the phone number passed in the intent and lets
 * the user pick one before moving to payment. onCreate fills the views, then a background thread
 * queries the amounts and posts messages to defaultHandler; handleMessage shows or hides the
 * progress dialog and, on success, builds one radio button per amount. The first five buttons go
 * in one row and the rest in a second row, with divider images between them. Clicks swap the
 * pressed and normal backgrounds and record the chosen list index in lastCheckId, which nextStep
 * uses to pick the entry sent to RechargePaymentActivity.
 */
package com.fenvetix.cashier.ui.phone.mobilecharge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.network.api.BusinessApi;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeSelectAmountActivity extends BaseActivity implements View.OnClickListener {

    public static String INTENT_KEY_MOBILE_RECHARGE_INFO = "INTENT_KEY_MOBILE_RECHARGE_INFO";

    private BtnWithTopLine nextStepButton;
    private TextView phoneValue;

    private LinearLayout radioGroup;
    private LinearLayout radioGroup1;

    /**
     * Index into rechargeList of the selected amount, which is also the selected button's id; it
     * stays 0 if fewer than two amounts arrive, because only index 1 is preselected.
     */
    private int lastCheckId;

    /**
     * Button counts in the first and second row, set in listRechargeAmount;
     * setRadioButtonBackground uses them to find the last button of a row.
     */
    private int firstLineSize = 0;
    private int secondLineSize = 0;
    private List<MobileRechargeInfo> rechargeList = new ArrayList<MobileRechargeInfo>();

    private final int MESSAGE_WHAT_REQUEST_OK = 1;
    private final int MESSAGE_WHAT_REQUEST_ERROR = 2;
    private final int MESSAGE_WHAT_SHOW_DIALOG = 3;

    private final int itemPerLine = 5;
    private String channelNo = "";
    private String callbackUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(getLayout("fenvetix_activity_mobile_recharge_select_amount"));
        Intent intent = getIntent();
        if (intent != null) {
            channelNo = intent.getStringExtra("channelNo");
            callbackUrl = intent.getStringExtra("callbackUrl");
        }
        initUI();
        // initUI must run first, since requestData reads the phone number from phoneValue; the
        // network call runs off the main thread and reports back only through defaultHandler
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestData();
            }
        }).start();
    }

    /**
     * Runs the UI side of requestData: success hides the dialog and builds the buttons from
     * rechargeList, while an error only hides the dialog, leaving no buttons, so nextStep will
     * report the empty list.
     */
    @Override
    public boolean handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == MESSAGE_WHAT_REQUEST_OK) {
            hideProgressDialog();
            listRechargeAmount();
        } else if (message.what == MESSAGE_WHAT_REQUEST_ERROR) {
            hideProgressDialog();
        } else if (message.what == MESSAGE_WHAT_SHOW_DIALOG) {
            showProgressDialog(null);
        }
        return true;
    }

    protected void requestData() {
        defaultHandler.sendEmptyMessage(MESSAGE_WHAT_SHOW_DIALOG);
        try {
            BusinessApi businessApi = BusinessApi.getInstance();
            ApiResult apiResult = businessApi.queryRechargeAmount(phoneValue.getText().toString());
            // Only code "0000" counts as success; any other code goes to the error message, and a
            // payload that is not a JSON array or an entry without cardName or cardCode throws and
            // ends in the catch below.
            if ("0000".equals(apiResult.code)) {
                JSONArray list = (JSONArray) apiResult.payload;
                for (int i = 0; i < list.length(); i++) {
                    JSONObject obj = list.getJSONObject(i);
                    MobileRechargeInfo info = new MobileRechargeInfo();
                    info.setAmount(obj.getString("cardName"));
                    info.code = obj.getString("cardCode");
                    rechargeList.add(info);
                }
                defaultHandler.sendEmptyMessage(MESSAGE_WHAT_REQUEST_OK);
            } else {
                defaultHandler.sendEmptyMessage(MESSAGE_WHAT_REQUEST_ERROR);
            }
        } catch (Exception e) {
            defaultHandler.sendEmptyMessage(MESSAGE_WHAT_REQUEST_ERROR);
            Log.e("requestData", e.toString());
        }
    }

    @Override
    protected void initUI() {
        super.initUI();
        nextStepButton = (BtnWithTopLine) findViewById(getId("id_common_guide_button"));
        TextView labelTV = (TextView) findViewById(getId("id_combination_label_value_label"));
        phoneValue = (TextView) findViewById(getId("id_combination_label_value_value"));
        radioGroup = (LinearLayout) findViewById(getId("id_sjcz1_amount_radio_group"));
        radioGroup1 = (LinearLayout) findViewById(getId("id_sjcz1_amount_radio_group1"));
        labelTV.setText("充值手机号");
        phoneValue.setText(getIntent().getStringExtra("phoneNumber"));
        phoneValue.setGravity(Gravity.LEFT);

        navigationBar.setTitle("充值面额");
        nextStepButton.setBtnText("下一步");
        nextStepButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Amount buttons are recognised by their tag rather than by id, because their ids are just
        // list indexes 0, 1, 2 and so on.
        if ("radioButtonTag".equals((String) v.getTag())) {
            onRadioButtonChanged(v.getId());
        } else if (v.getId() == getId("id_common_guide_button")) {
            nextStep();
        }
    }

    protected void nextStep() {
        if (rechargeList.isEmpty()) {
            CommonUtils2.showToast("没有获得充值金额");
            return;
        }
        // lastCheckId is 0, 1 or the id of a clicked button, and button ids run from 0 to size-1,
        // so it indexes the non-empty list.
        MobileRechargeInfo info = rechargeList.get(lastCheckId);
        info.mobile = getIntent().getStringExtra("phoneNumber");
        Intent intent = new Intent(this, RechargePaymentActivity.class);
        intent.putExtra("trans_info", info);
        startActivityForResult(intent, 0);
    }

    private void listRechargeAmount() {
        int size = rechargeList.size();

        // Example: 7 amounts give firstLineSize 5 and secondLineSize 2; 3 amounts give 3 and 0.
        firstLineSize = size > itemPerLine ? itemPerLine : size;
        secondLineSize = size > itemPerLine ? (size - itemPerLine) : 0;

        for (int i = 0; i < size; i++) {
            RadioButton rb = (RadioButton) RadioButton.inflate(this, getLayout("fenvetix_radio_button"), null);
            rb.setText(rechargeList.get(i).getAmount() + "元");
            // The id equals the list index, so onRadioButtonChanged and nextStep can map a click
            // back to rechargeList.
            rb.setId(i);
            rb.setTag("radioButtonTag");
            rb.setOnClickListener(this);

            // 设置背景
            if (i < itemPerLine) {
                setRadioButtonBackground(rb, i, firstLineSize, false);
            } else if (i - itemPerLine < itemPerLine) {
                setRadioButtonBackground(rb, i - itemPerLine, secondLineSize, false);
            }

            // The second amount starts selected; with a single amount nothing is drawn as pressed
            // and lastCheckId keeps its default 0.
            if (i == 1) {
                setRadioButtonBackground(rb, i, firstLineSize, true);
                lastCheckId = i;
            }

            if (i < itemPerLine) {
                radioGroup.addView(rb);
                // In the first row a divider follows each of the first four buttons unless that
                // button is the last amount, so button k sits at child index 2k, which
                // onRadioButtonChanged relies on.
                if ((i < 4) && (i < rechargeList.size() - 1) && (rechargeList.size() != 1)) {
                    addDivideLine(radioGroup);
                }
            } else {
                radioGroup1.addView(rb);
                if (((i - itemPerLine) < 4) && (rechargeList.size() - itemPerLine != 1)) {
                    addDivideLine(radioGroup1);
                }
            }
        }
    }

    private void addDivideLine(LinearLayout radioGroup) {
        ImageView iv = new ImageView(this);
        iv.setBackgroundResource(getDrawable("fenvetix_dividing_lines"));
        radioGroup.addView(iv);
    }

    /**
     * Repaints the new choice as pressed and the previous one as normal, then remembers the new
     * id; ids above 4 belong to the second row. Example: id 6 is child (6-5)*2 = 2 of radioGroup1,
     * position 1 in that row.
     */
    private void onRadioButtonChanged(int checkId) {
        int lineSize = firstLineSize;
        RadioButton rb;
        if (checkId > 4) {
            lineSize = secondLineSize;
            rb = (RadioButton) radioGroup1.getChildAt((checkId - 5) * 2);
        } else {
            rb = (RadioButton) radioGroup.getChildAt((checkId) * 2);
        }
        rb.setChecked(true);
        setRadioButtonBackground(rb, checkId > 4 ? (checkId - 5) : checkId, lineSize, true);
        if (lastCheckId != checkId) {
            if (lastCheckId > 4) {
                setRadioButtonBackground(
                        (RadioButton) radioGroup1.getChildAt((lastCheckId - 5) * 2),
                        lastCheckId - 5,
                        secondLineSize, false
                );
            } else {
                setRadioButtonBackground(
                        (RadioButton) radioGroup.getChildAt((lastCheckId) * 2),
                        lastCheckId,
                        firstLineSize, false
                );
            }
        }
        lastCheckId = checkId;
    }

    // 设置单选按钮的背景
    private void setRadioButtonBackground(RadioButton rb, int index, int size, boolean clicked) {
        // Picks a background from the button's position in its row: a lone button gets the full
        // shape, position 0 the left cap, position size-1 the right cap and the rest the middle,
        // with clicked choosing the pressed variant. Example with size 5: 0 left, 4 right, 1 to 3
        // middle.
        if (index == 0) {
            if (size == 1) {
                if (clicked) {
                    rb.setBackgroundResource(getDrawable("fenvetix_recharge_bg_down"));
                } else {
                    rb.setBackgroundResource(getDrawable("fenvetix_recharge_bg"));
                }
            } else {
                if (clicked) {
                    rb.setBackgroundResource(getDrawable("fenvetix_recharge_left_bg_down"));
                } else {
                    rb.setBackgroundResource(getDrawable("fenvetix_recharge_left_bg"));
                }
            }
        } else if (index == size - 1) {
            if (clicked) {
                rb.setBackgroundResource(getDrawable("fenvetix_recharge_right_bg_down"));
            } else {
                rb.setBackgroundResource(getDrawable("fenvetix_recharge_right_bg"));
            }
        } else {
            if (clicked) {
                rb.setBackgroundResource(getDrawable("fenvetix_recharge_middle_bg_down"));
            } else {
                rb.setBackgroundResource(getDrawable("fenvetix_recharge_middle_bg"));
            }
        }
    }

}
