/*
 * Collects a bank transfer order and hands it to a confirm screen. The user picks a receiving bank
 * from a bank list or a saved-card picker, enters the card number (twice for a new card), the
 * payee name, the amount, an optional note and an optional SMS phone, then picks a transfer mode.
 * onCreate builds the form and starts a worker thread that loads fee rules into feeRules. Worker
 * results arrive as Message codes in handleMessage on the UI thread. Choosing a bank rebuilds
 * supportList from the bank's flags, and picking a mode or editing the amount recomputes the fee.
 * Next runs isInputValid, which copies the field values into fields, and then nextStep forwards
 * them.
 */
package com.fenvetix.cashier.ui.phone.remittance;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.net.OpenBankInfo;
import com.fenvetix.cashier.datadefine.FeeRule;
import com.fenvetix.cashier.network.api.BusinessApi;
import com.fenvetix.cashier.network.api.TransactionApi;
import com.fenvetix.cashier.alarm.TaskRegistry;
import com.fenvetix.cashier.util.CardNoMask;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.ui.common.CommonBankListActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;
import com.fenvetix.cashier.ui.component.ContactBookHandler;
import com.fenvetix.cashier.ui.component.PhoneNumberInputWatcher;
import com.fenvetix.cashier.ui.custom.BasePwdAndNumberKeyboardActivity;
import com.fenvetix.cashier.ui.custom.CustomCheckedChangeListener;
import com.fenvetix.cashier.ui.custom.DialogCreator;
import com.fenvetix.cashier.ui.custom.ListUtil;
import com.fenvetix.cashier.ui.custom.MoneyInputWatcher;
import com.fenvetix.cashier.ui.phone.common.ProtocalActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The type Remittance order input activity.
 */
public class RemittanceOrderInputActivity extends BasePwdAndNumberKeyboardActivity implements
        OnClickListener, OnTouchListener, OnItemClickListener {

    /**
     * Read-only display of the chosen bank; tapping it opens the bank list through onClick, and
     * UpdateRemiteModeLayout writes the bank name into it.
     */
    private EditText openBankEdit; // 开户银行
    private EditText codeEdit; // 卡号
    private EditText repeatCodeEdit; // 再次确认银行卡
    private EditText nameEdit; // 姓名
    private EditText amountEdit; // 转账金额
    private EditText phoneEdit; // 手机号码
    private EditText feeEdit; // 手续费
    private EditText usedForEdit; // 备注

    private RelativeLayout switchLayout;
    private CheckBox smsCheck; // 开通短信通知
    /**
     * Enabled only while the agreement checkbox is checked; handleMessage re-enables it after each
     * finished background step.
     */
    private BtnWithTopLine nextButton; // 下一步按钮

    /**
     * amount, cardNumber, name and phone are overwritten by isInputValid on every Next tap, even
     * when validation then fails; nextStep reads them afterwards, so it relies on that validation
     * having run first.
     */
    private String amount = ""; // 转账金额
    private String cardNumber = ""; // 银行卡卡号
    private String phone = ""; // 联系方式
    private String sidCode = ""; // 流水号
    private String billno = ""; // 商户订单号
    private String price = ""; // 交易总价
    private String handlingCharge = ""; // 手续费
    /**
     * Set when a mode is chosen: bankaliasb for modes 1 and 2, bankaliasp for mode 3.
     */
    private String bankCode = ""; // 银行代码
    private String name = ""; // 持卡人姓名
    private String bankname = ""; // 银行名称

    private String orderId = "";
    /**
     * Replaced by each bank-list or saved-card result; UpdateRemiteModeLayout copies its name,
     * flags and aliases into the fields below.
     */
    private OpenBankInfo openBankInfo;

    /**
     * feeRules holds every rule returned by the server. supportList is the subset allowed for the
     * current bank, backs the adapter and is indexed by selectPosition.
     */
    private List<FeeRule> feeRules = null;
    private List<FeeRule> supportList = null;

    /**
     * A value of "1" allows a mode: paymentflag allows mode 3, batchflag allows mode 2 and
     * commonflag allows mode 1; isRemitModeValid reads them.
     */
    private String paymentflag = "";
    private String batchflag = "";
    private String commonflag = "";
    private String bankaliasb = "";
    private String bankaliasp = "";

    private ListView feeListView;
    private TextView modeTitleText;
    private CheckBox protocalCheck;
    private TextView protocalText; // 协议
    private String tranType = "";
    private String tranTypeText = "";
    private LinearLayout selectModeLayout;
    private LinearLayout repeatLayout;

    /**
     * Last server message, written on worker threads and shown as a toast when ERROR_MSG is
     * handled.
     */
    private String info = "";
    private ListSelectAdapter adapter;
    /**
     * These ids are compared against FeeRule.feeId and passed on as tranType.
     */
    private final String SLOW_MODE = "1"; // 普通商务件
    private final String FAST_MODE = "2"; // 批量商务件
    private final String JIT_MODE = "3"; // 快速转账件
    /**
     * Message codes that worker threads post to defaultHandler; handleMessage switches on them on
     * the UI thread.
     */
    private final int DIALOG_SHOW = 0;
    private final int DIALOG_CANCEL = 1;
    private final int QUERY_HANDINGCHARGE = 2;
    private final int SHOW_NEXT = 3;
    private final int ERROR_MSG = 5;
    private final int GET_FEE_RULE_FAIL = 7;
    private final int CHECK_NO_CARD_INFO = 8;
    private final int CHECK_HAVE_CARD_INFO = 9;
    private final int CHECK_CARD_LIMIT_INFO_OK = 10;

    /**
     * channelNo is sent with the fee query and forwarded. maxAmount and amountInfo keep their
     * defaults unless checkAmountLimitInfo parses a limit string.
     */
    private String channelNo = "";
    private String callbackUrl = "";
    private double maxAmount = 0;
    private String amountInfo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_remittance_order_input"));
        initUI();
        // Created after initUI and before getFeeRule starts the thread that appends to it, so
        // getFee and getFeeItem always find a list, even an empty one.
        feeRules = new ArrayList<FeeRule>();
        getFeeRule();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initUI() {

        super.initUI();
        navigationBar.setTitle("转账汇款");
        // The action button hides the number keyboard, moves focus to the bank field and opens the
        // saved-card picker.
        navigationBar.setOnActionClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNumberKeyboard();
                openBankEdit.requestFocus();
                openBankEdit.setFocusable(true);
                select();
            }
        });
        nextButton = (BtnWithTopLine) findViewById(getId("id_common_guide_button"));
        nextButton.setBtnText("下一步");
        navigationBar.setActionBtnText("常用");

        View view = findViewById(getId("account_pay_bank"));
        TextView moneyText = (TextView) view.findViewById(getId("id_combination_text_edit_image_text"));
        openBankEdit = (EditText) view.findViewById(getId("id_combination_text_edit_image_edit"));
        moneyText.setText(CommonUtils2.getLabel("开户银行"));
        // Editing is turned off so a tap reaches onClick, which opens the bank list; the text is
        // set only from picker results.
        openBankEdit.setInputType(InputType.TYPE_NULL);
        openBankEdit.setCursorVisible(false);
        openBankEdit.setFocusable(false);
        view = findViewById(getId("account_pay_code"));
        TextView codeText = (TextView) view.findViewById(getId("id_combinatiion_text_edit_text"));
        codeEdit = (EditText) view.findViewById(getId("id_combination_text_edit_edit"));
        codeText.setText(CommonUtils2.getLabel("收款人卡号"));
        codeEdit.setHint("输入卡号");
        codeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        codeEdit.setLongClickable(false);
        // The confirm-card row. onActivityResult hides it when a saved card fills both card
        // fields, and isInputValid checks that the two numbers match only while it is visible.
        repeatLayout = (LinearLayout) findViewById(getId("account_pay_repeat_code"));
        view = findViewById(getId("account_pay_repeat_code"));
        TextView repeatText = (TextView) view.findViewById(getId("id_combinatiion_text_edit_text"));
        repeatCodeEdit = (EditText) view.findViewById(getId("id_combination_text_edit_edit"));
        repeatText.setText(CommonUtils2.getLabel("收款人卡号"));
        repeatCodeEdit.setHint("再次确认卡号");
        repeatCodeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        repeatCodeEdit.setLongClickable(false);
        view = findViewById(getId("account_pay_name"));
        TextView nameText = (TextView) view.findViewById(getId("id_combinatiion_text_edit_text"));
        nameEdit = (EditText) view.findViewById(getId("id_combination_text_edit_edit"));
        nameText.setText(CommonUtils2.getLabel("收款人姓名"));
        nameEdit.setHint("真实姓名");
        nameEdit.setFocusableInTouchMode(true);
        // Limits the payee name to 20 characters.
        int maxNameLength = 20;
        InputFilter.LengthFilter lengthfilter = new InputFilter.LengthFilter(maxNameLength);
        InputFilter[] filters = {lengthfilter};
        nameEdit.setFilters(filters);
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        nameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Done hides the soft keyboard; returning false leaves the editor's default handling in
        // place.
        nameEdit.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                CommonUtils2.hideSoftKeyboard(nameEdit);
                return false;
            }
        });
        view = findViewById(getId("account_pay_amount"));
        TextView amountText = (TextView) view.findViewById(getId("id_combinatiion_text_edit_text"));
        amountEdit = (EditText) view.findViewById(getId("id_combination_text_edit_edit"));
        amountText.setText(CommonUtils2.getLabel("转账金额"));
        amountEdit.setHint("转账金额");
        // The amount field is capped at 10 characters, and amountTextWatcher recomputes the fee on
        // every change.
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        int LENGTH = 10;
        lengthfilter = new InputFilter.LengthFilter(LENGTH);
        filters = new InputFilter[] {lengthfilter};
        amountEdit.setFilters(filters);
        amountEdit.addTextChangedListener(this.amountTextWatcher);
        view = findViewById(getId("account_pay_fee"));
        TextView feeText = (TextView) view.findViewById(getId("id_combinatiion_text_edit_text_01"));
        feeEdit = (EditText) view.findViewById(getId("id_combination_text_edit_edit"));
        feeText.setText(CommonUtils2.getLabel("手续费"));
        // Read-only fee display that starts at "0.00". nextStep parses its text with BigDecimal,
        // so anything written here must be a plain number.
        feeEdit.setInputType(InputType.TYPE_NULL);
        feeEdit.setCursorVisible(false);
        feeEdit.setText("0.00");
        TextView forText = (TextView) view.findViewById(getId("id_combinatiion_text_edit_text_02"));
        forText.setText("收费规则");
        forText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        forText.setOnClickListener(this);
        // Both the fee row and the underlined fee-rules label open the fee-rule page through the
        // first branch of onClick.
        view.setOnClickListener(this);

        modeTitleText = (TextView) findViewById(getId("mode_title"));
        // The mode title, the receive-time row and the mode list stay hidden until a bank is
        // chosen; UpdateRemiteModeLayout shows them.
        modeTitleText.setVisibility(View.GONE);
        view = findViewById(getId("receive_time"));
        view.setVisibility(View.GONE);
        selectModeLayout = (LinearLayout) findViewById(getId("list_bg_layout"));
        selectModeLayout.setVisibility(View.GONE);
        feeListView = (ListView) findViewById(getId("remit_mode_list"));
        feeListView.setOnItemClickListener(this);
        view = findViewById(getId("remit_used_for"));
        TextView usedText = (TextView) view.findViewById(getId("id_combinatiion_text_edit_text"));
        usedText.setText("备注(选填)");
        usedForEdit = (EditText) view.findViewById(getId("id_combination_text_edit_edit"));
        // The note uses the same 10-character limit as the amount.
        lengthfilter = new InputFilter.LengthFilter(LENGTH);
        filters = new InputFilter[] {lengthfilter};
        usedForEdit.setFilters(filters);
        usedForEdit.setHint("选填");
        usedForEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        usedForEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        usedForEdit.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                CommonUtils2.hideSoftKeyboard(usedForEdit);
                return false;
            }
        });
        switchLayout = (RelativeLayout) findViewById(getId("include3"));
        RelativeLayout phoneItem = (RelativeLayout) findViewById(getId("id_include_phone_item"));
        TextView smsText = (TextView) findViewById(getId("id_combination_text_switch_text"));
        smsText.setText("免费短信通知收款人");
        smsCheck = (CheckBox) findViewById(getId("id_combination_text_switch_switch"));
        View phoneLine = findViewById(getId("phone_item_line"));
        // The SMS switch passes the phone row and its divider line to CustomCheckedChangeListener.
        smsCheck.setOnCheckedChangeListener(new CustomCheckedChangeListener(phoneItem, phoneLine));
        TextView phoneText = (TextView) findViewById(getId("id_common_phone_edit_image_phone"));
        phoneText.setText(CommonUtils2.getPhoneLabel("手机号码"));
        phoneEdit = (EditText) findViewById(getId("id_common_phone_edit_image_edit"));
        phoneEdit.addTextChangedListener(new PhoneNumberInputWatcher());
        ImageView phoneImage = (ImageView) findViewById(getId("id_common_phone_edit_image_image"));
        view = findViewById(getId("check_agree"));
        protocalCheck = (CheckBox) view;
        protocalText = (TextView) findViewById(getId("scan_agreement"));

        // Agreement text size follows the screen density; other densities keep the size set in the
        // layout.
        switch (AppConfig.screenDensity) {
            case MDPI:
                protocalCheck.setTextSize(10);
                protocalText.setTextSize(10);
                break;
            case HDPI:
                protocalCheck.setTextSize(13);
                protocalText.setTextSize(13);
                break;
            case XHDPI:
                protocalCheck.setTextSize(15);
                protocalText.setTextSize(15);
                break;
            default:
                break;
        }

        protocalText.setOnClickListener(this);
        // Checked by default, so Next starts enabled. Unchecking disables Next and greys it, and
        // checking again restores the selector background.
        protocalCheck.setChecked(true);
        protocalCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    nextButton.setEnabled(true);
                    nextButton.setBtnBackgroundDrawable(getResources().getDrawable(getDrawable("fenvetix_btn_topline_selector")));
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setBtnBackgroundDrawable(getResources().getDrawable(getDrawable("fenvetix_gray")));
                }
            }
        });
        // Must exist before UpdateRemiteModeLayout clears it and builds an adapter over it.
        supportList = new ArrayList<FeeRule>();
        openBankEdit.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        switchLayout.setOnClickListener(this);
        phoneImage.setOnClickListener(this);
        switchLayout.setOnTouchListener(this);
        openBankEdit.setOnTouchListener(this);
        nextButton.setOnTouchListener(this);
        phoneEdit.setOnTouchListener(this);
        usedForEdit.setOnTouchListener(this);
        nameEdit.setOnTouchListener(this);

        // After the number keyboard is set up, the two card fields, the amount and the phone are
        // registered with it. Only the amount gets 2 as the second argument.
        initNumberKeyboard();
        initNumberEdit(codeEdit, 0, 30);
        initNumberEdit(repeatCodeEdit, 0, 30);
        initNumberEdit(amountEdit, 2, 30);
        initNumberEdit(phoneEdit, 0, 30);
        // Kept invisible until a bank has been chosen.
        feeListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not matched here go to the base class.
        if (v.getId() == getId("account_pay_fee") || v.getId() == getId("id_combinatiion_text_edit_text_02")) {
            Intent intent = new Intent(RemittanceOrderInputActivity.this, ProtocalActivity.class);
            intent.putExtra("protocalKey", ProtocalActivity.EProtocalType.ZHUAN_ZHANG_FEE_RULE);
            startActivity(intent);
        } else if (v.getId() == getId("id_common_guide_button")) {
            hideNumberKeyboard();
            if (isInputValid()) {
                nextStep();
            }
        } else if (v.getId() == getId("id_common_phone_edit_image_image")) {
            hideNumberKeyboard();
            getPhoneNumber();
        } else if (v.getId() == getId("id_combination_text_edit_image_edit")) {
            hideNumberKeyboard();
            startActivityForResult(CommonBankListActivity.getIntent(this, openBankEdit.getText()
                    .toString().trim(), "M50010"), 40080);

        } else if (v.getId() == getId("include3")) {
            if (smsCheck.isChecked()) {
                smsCheck.setChecked(false);
            } else {
                smsCheck.setChecked(true);
            }
        } else if (v.getId() == getId("scan_agreement")) {
            Intent intent = new Intent(RemittanceOrderInputActivity.this,
                    BaoXian_BusinessDetil_Activity.class);
            intent.putExtra("categoryId", "M50010_1");
            startActivity(intent);
        } else {
            super.onClick(v);
        }
    }

    // 提示开通大额转账业务
    private void showOpenBigAmountBusiness() {
        // The cancel button has no listener and only dismisses. Confirming opens
        // RemittanceOpenActivity, and the body shows amountInfo.
        DialogCreator.createFullContentDialog(this, "取消", "立即开通",
                CommonUtils2.formatContent(amountInfo), null, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent(RemittanceOrderInputActivity.this,
                                RemittanceOpenActivity.class);
                        startActivity(intent);
                    }
                }).show();

    }

    @Override
    protected void onNumberKeyboardVisibilityChanged(boolean isShow, int numberKeyboardHeight) {
        // Resizes the input scroll view whenever the number keyboard appears or disappears, so the
        // fields stay reachable.
        resizeScrollView((ScrollView) findViewById(getId("id_input_scroll")));
    }

    @Override
    public boolean handleMessage(Message msg) {
        super.handleMessage(msg);

        // Any result other than DIALOG_SHOW ends a background step, so Next is enabled again.
        if (msg.what != DIALOG_SHOW) {
            enableView(nextButton);
        }

        // The spinner is hidden for every message. For DIALOG_SHOW it is shown again straight
        // away, and DIALOG_CANCEL needs no case because this hide is all it does.
        hideProgressDialog();
        switch (msg.what) {
            case DIALOG_SHOW:
                showProgressDialog(null);
                break;
            case QUERY_HANDINGCHARGE:
                queryData();
                break;
            case SHOW_NEXT:

                nextStep();
                break;
            case ERROR_MSG:
                CommonUtils2.showToast(info);
                break;
            case GET_FEE_RULE_FAIL:
                DialogCreator.createOneConfirmButtonDialog(this, "确定", "网络异常",
                        retryOnClickListener).show();
                break;
            case CHECK_NO_CARD_INFO:
                showOpenBigAmountBusiness();
                break;
            case CHECK_HAVE_CARD_INFO:
                queryData();
                break;
            case CHECK_CARD_LIMIT_INFO_OK:
                // Example: with maxAmount 50000, "60000" starts the large-amount check and "800"
                // goes straight to nextStep. While maxAmount is still 0, any positive amount takes
                // the check path.
                if (Double.parseDouble(amount) > maxAmount) {
                    queryBigAmountBusiness();
                } else {
                    nextStep();
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Computes the fee text for a mode: rate × amount, clamped between minFee/100 and maxFee/100
     * and rounded half up to 2 places. An empty amount or a zero amount gives "0.00", while a lone
     * "." or an empty rule list gives "".
     */
    private String getFee(String feeId) {
        String amountStr = amountEdit.getText().toString().trim();
        String feemoney = "";

        if (amountStr.equals("")) {
            return "0.00";
        }

        if (!amountStr.equals(".")) {
            if (feeRules.size() > 0) {
                BigDecimal amount = new BigDecimal(amountStr);

                // compareTo is used instead of equals so that "0", "0.0" and "0.00" all count as
                // zero.
                if (amount.compareTo(new BigDecimal("0")) == 0) {
                    return "0.00";
                }

                FeeRule feeBuf = new FeeRule();

                // Takes the first rule whose feeId matches; with no match feeBuf stays a fresh
                // FeeRule.
                for (int i = 0; i < feeRules.size(); i++) {
                    if (feeRules.get(i).feeId.equals(feeId)) {
                        feeBuf = feeRules.get(i);
                        break;
                    }
                }

                amount = amount.multiply(new BigDecimal(feeBuf.chargeRate));

                // Dividing by 100 always terminates, so the exact divide cannot throw. Example:
                // amount 1000 at rate 0.001 is 1.000; with minFee "200" the floor is 2, so the fee
                // becomes "2.00".
                if (amount.compareTo(new BigDecimal(feeBuf.minFee).divide(new BigDecimal("100"))) == -1
                        || amount.compareTo(new BigDecimal(feeBuf.minFee)
                                .divide(new BigDecimal("100"))) == 0) {
                    feemoney = new BigDecimal(feeBuf.minFee).divide(new BigDecimal("100"))
                            .setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                }

                // Checked after the floor, so the cap wins if both apply. Example: amount 100000
                // at rate 0.001 is 100; with maxFee "2500" the fee is capped at "25.00".
                if (amount.compareTo(new BigDecimal(feeBuf.maxFee).divide(new BigDecimal("100"))) == 1
                        || amount.compareTo(new BigDecimal(feeBuf.maxFee)
                                .divide(new BigDecimal("100"))) == 0) {
                    feemoney = new BigDecimal(feeBuf.maxFee).divide(new BigDecimal("100")).setScale(
                            2, BigDecimal.ROUND_HALF_UP).toString();
                }

                // Neither bound applied, so the product is used as is; amount 10000 at rate 0.001
                // gives "10.00".
                if (feemoney.equals("")) {
                    feemoney = amount.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                }
            }
        }

        if (!feemoney.equals("")) {
            feemoney = CommonUtils2.formatMoney(feemoney);
        }

        return feemoney;
    }

    /**
     * Mode 3 needs paymentflag "1", mode 2 needs batchflag "1" and mode 1 needs commonflag "1".
     * Any other mode string is never valid.
     */
    private boolean isRemitModeValid(String mode) {
        boolean flag = mode.equals(JIT_MODE) && "1".equals(paymentflag);
        if (mode.equals(FAST_MODE)) {
            flag = "1".equals(batchflag);
        }
        if (mode.equals(SLOW_MODE)) {
            flag = "1".equals(commonflag);
        }
        return flag;
    }

    /**
     * Packs the validated order into a RemittanceTransInfo for the confirm screen. Price is fee
     * plus amount at scale 2; a fee of "2.00" and an amount of "1000" give "1002.00".
     */
    protected void nextStep() {
        Intent intent = new Intent(RemittanceOrderInputActivity.this,
                RemittanceOrderConfirmActivity.class);
        RemittanceTransInfo transInfo = new RemittanceTransInfo();
        transInfo.setBankName(bankname);
        transInfo.setBankCode(bankCode);
        transInfo.setCardNumber(cardNumber);
        transInfo.setName(name);
        transInfo.setAmount(amount);
        transInfo.setTranType(tranType);
        transInfo.setTranTypeText(tranTypeText);
        // The fee is read back from the display, so it matches what the user last saw after the
        // latest bank, mode and amount changes.
        handlingCharge = feeEdit.getText().toString();
        transInfo.setHandlingCharge(handlingCharge);
        transInfo.setPrice(new BigDecimal(handlingCharge).add(new BigDecimal(amount))
                .setScale(2).toString());
        transInfo.setBillNo(billno);
        transInfo.setSidCode(sidCode);
        transInfo.setChannelNo(channelNo);
        transInfo.setAmountInfo(amountInfo);
        transInfo.setMaxAmount(maxAmount + "");
        transInfo.setAddition(usedForEdit.getText().toString());

        // phone was set by isInputValid; clearing it here means the confirm screen gets an empty
        // number whenever the SMS switch is off.
        if (!smsCheck.isChecked()) {
            phone = ""; // 未勾选短信通知时不传手机号
        }
        transInfo.setPhoneNum(phone);

        intent.putExtra("trans_info", transInfo);
        startActivity(intent);
    }

    /**
     * Runs the checks in order and stops at the first failure with a toast: bank, card, confirm
     * card (only while that row is visible), name, amount between 1 and 9999999.99, a chosen mode,
     * and the phone (only when SMS is on). It also refreshes the order fields from the form as a
     * side effect.
     */
    protected boolean isInputValid() {
        String remittanceBank = openBankEdit.getText().toString().trim();
        // Formatting is removed from the card number so that both fields compare digit for digit.
        cardNumber = CardNoMask.stripFormat(codeEdit.getText().toString());
        name = CommonUtils2.normalize(nameEdit.getText().toString().trim());
        amount = amountEdit.getText().toString().trim();
        phone = phoneEdit.getText().toString();

        if (remittanceBank.length() == 0) {
            CommonUtils2.showToast("请先选择收款银行");
            return false;
        } else if (cardNumber.equals("")) {
            CommonUtils2.showToast("请输入收款人账号");
            return false;

        } else if (repeatLayout.getVisibility() == View.VISIBLE) {
            String repeatCardNumber = CardNoMask.stripFormat(repeatCodeEdit.getText().toString());
            if (repeatCardNumber.equals("")) {
                CommonUtils2.showToast("再次确认卡号");
                return false;

            } else if (!cardNumber.equals(repeatCardNumber)) {
                CommonUtils2.showToast("两次输入的卡号不一致");
                return false;

            }
        }
        if (name.equals("")) {
            CommonUtils2.showToast("请输入收款人姓名");
            return false;
        }

        // An empty amount or a lone "." is rejected before parseDouble, which would throw on
        // either.
        if (amount.trim().equals("") || amount.trim() == null || amount.trim().equals(".")
                || Double.parseDouble(amount.trim()) < 1) {
            CommonUtils2.showToast("单笔金额小于限制，请重新输入（金额必须不小于1元）。");
            return false;
        }

        if (Double.parseDouble(amount.trim()) > 9999999.99) {
            CommonUtils2.showToast("金额输入超过限制");
            return false;
        }

        // -1 means no mode was picked. It is set automatically only when the bank allows exactly
        // one mode; otherwise the user must tap a row.
        if (selectPosition == -1) {
            CommonUtils2.showToast("请选择转账方式");
            return false;
        }

        if (smsCheck.isChecked()) {
            // 判断手机位数
            if (!CommonUtils2.isValidPhone(CommonUtils2.normalize(phone))) {
                CommonUtils2.showToast("请输入11位有效手机号");
                return false;
            }
        }

        return true;
    }

    private void select() {
        // Opens the saved-card picker; its result comes back in onActivityResult under request
        // code 2184.
        Intent intent = new Intent(this, RemittanceHistoryCardDataActivity.class);
        startActivityForResult(intent, 2184);
    }

    // 从通讯录选择联系人
    public void getPhoneNumber() {
        Intent intent = new Intent();
        // Opens the system contact picker under request code 0, which onActivityResult handles in
        // its last branch.
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);

        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null data Intent, for example when a picker is backed out of, leaves the form
        // unchanged.
        if (data != null) {
            // A saved card fills the card field, the confirm field and the name with the same
            // values, so the confirm row is hidden and the mode list is rebuilt for the card's
            // bank.
            if (requestCode == 2184) {
                openBankInfo = (OpenBankInfo) data.getSerializableExtra("openBankInfo");
                codeEdit.setText(CommonUtils2.formatCardNoText(data.getStringExtra("cardNo")));
                repeatCodeEdit.setText(CommonUtils2.formatCardNoText(data.getStringExtra("cardNo")));
                nameEdit.setText(data.getStringExtra("name"));
                repeatLayout.setVisibility(View.GONE);
                UpdateRemiteModeLayout();
            } else if (requestCode == 40080) {
                openBankInfo = (OpenBankInfo) data.getSerializableExtra("openBankInfo");
                UpdateRemiteModeLayout();
            } else {
                // The contact branch is the only one that checks for RESULT_OK before using data.
                if (resultCode == Activity.RESULT_OK) {
                    new ContactBookHandler(this, phoneEdit, data).setPhoneNumberToEditText();
                }
            }

            resizeScrollView((ScrollView) findViewById(getId("id_input_scroll")));
        }
    }

    /**
     * Index into supportList of the chosen mode, or -1 when none is chosen. The adapter and
     * amountTextWatcher read it, and UpdateRemiteModeLayout resets it on every bank change.
     */
    private int selectPosition = -1;

    /**
     * Copies the bank's name, flags and aliases, resets the fee and the selection, then rebuilds
     * supportList in the order 1, 2, 3. Example: if only batchflag is "1", the list holds rule 2,
     * which is selected automatically with tranType "2" and bankCode set to bankaliasb.
     */
    private void UpdateRemiteModeLayout() {
        bankname = openBankInfo.bankName;
        paymentflag = openBankInfo.paymentFlag;
        batchflag = openBankInfo.batchFlag;
        commonflag = openBankInfo.commonFlag;
        bankaliasb = openBankInfo.bankAliasB;
        bankaliasp = openBankInfo.bankAliasP;
        openBankEdit.setText(bankname);
        selectPosition = -1;
        feeEdit.setText("0.00");
        supportList.clear();
        if (isRemitModeValid("1")) {
            supportList.add(getFeeItem("1"));
        }
        if (isRemitModeValid("2")) {
            supportList.add(getFeeItem("2"));
        }
        if (isRemitModeValid("3")) {
            supportList.add(getFeeItem("3"));
        }
        // With exactly one allowed mode there is nothing to choose, so its fee, type, bank code
        // and name are filled in at once. With two or more, the user must tap a row.
        if (supportList.size() == 1) {
            selectPosition = 0;
            if (supportList.get(selectPosition).feeId.equals("1")) {
                feeEdit.setText(getFee("1"));
                tranType = "1";
                bankCode = bankaliasb;
                tranTypeText = getFeeItem("1").transName;
            }
            if (supportList.get(selectPosition).feeId.equals("2")) {
                feeEdit.setText(getFee("2"));
                tranType = "2";
                bankCode = bankaliasb;
                tranTypeText = getFeeItem("2").transName;
            }
            if (supportList.get(selectPosition).feeId.equals("3")) {
                feeEdit.setText(getFee("3"));
                tranType = "3";
                bankCode = bankaliasp;
                tranTypeText = getFeeItem("3").transName;
            }
        }
        // A new adapter is built on each bank change. The list height is then set from its rows
        // via ListUtil before the mode section is shown.
        adapter = new ListSelectAdapter(this);
        feeListView.setAdapter(adapter);

        ListUtil.setListViewHeightBasedOnChildren(feeListView);
        selectModeLayout.setVisibility(View.VISIBLE);

        modeTitleText.setVisibility(View.VISIBLE);
        feeListView.setVisibility(View.VISIBLE);
        View view = findViewById(getId("receive_time"));
        view.setVisibility(View.VISIBLE);

    }

    /**
     * Linear search for the first rule with this feeId; with no match a fresh FeeRule is returned.
     */
    private FeeRule getFeeItem(String feeId) {
        FeeRule feeBuf = new FeeRule();

        for (int i = 0; i < feeRules.size(); i++) {
            if (feeRules.get(i).feeId.equals(feeId)) {
                feeBuf = feeRules.get(i);
                break;
            }
        }

        return feeBuf;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes supportList. Refreshing the adapter moves the radio mark to the
        // tapped row.
        this.selectPosition = position;
        adapter.notifyDataSetChanged();
        feeEdit.setText(getFee(supportList.get(position).feeId));
        // Mode 3 sends the bank's bankaliasp as bankCode; modes 1 and 2 send bankaliasb.
        if (supportList.get(position).feeId.equals("3")) {
            bankCode = bankaliasp;
            tranType = "3";
            tranTypeText = getFeeItem("3").transName;
        } else if (supportList.get(position).feeId.equals("2")) {
            bankCode = bankaliasb;
            tranType = "2";
            tranTypeText = getFeeItem("2").transName;
        } else if (supportList.get(position).feeId.equals("1")) {
            bankCode = bankaliasb;
            tranType = "1";
            tranTypeText = getFeeItem("1").transName;
        }
    }

    /**
     * Renders one row per entry in supportList, showing its transName, with a selected radio image
     * on the row at selectPosition and an unselected one on every other row.
     */
    private class ListSelectAdapter extends BaseAdapter {
        private Context context;

        public ListSelectAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {

            return supportList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; the rows' data is read from supportList directly.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TypeHolder holder = null;

            // Inflates a row and caches its views in a TypeHolder tag only when no recycled view
            // is given; recycled rows reuse the holder.
            if (convertView == null) {
                convertView = (LinearLayout) LinearLayout.inflate(context,
                        getLayout("fenvetix_common_select_item_image"), null);
                holder = new TypeHolder();
                holder.textView = (TextView) convertView.findViewById(getId("id_check_text"));
                holder.imageView = (ImageView) convertView.findViewById(getId("id_check_image"));
                holder.editImage = (ImageView) convertView
                        .findViewById(getId("id_check_check_btn"));
                convertView.setTag(holder);
            } else {
                holder = (TypeHolder) convertView.getTag();
            }

            holder.textView.setId(position);
            holder.textView.setText(supportList.get(position).transName);

            holder.editImage.setId(position);
            if (position == selectPosition) {
                holder.editImage
                        .setBackgroundResource(getDrawable("fenvetix_radio_button_selected"));
                holder.editImage.setVisibility(View.VISIBLE);
            } else {
                holder.editImage
                        .setBackgroundResource(getDrawable("fenvetix_radio_button_unselect"));
                holder.editImage.setVisibility(View.VISIBLE);
            }
            // The row's leading image is always hidden in this list.
            holder.imageView.setVisibility(View.GONE);

            return convertView;

        }

        @Override
        public long getItemId(int position) {
            return position;

        }

        private class TypeHolder {

            public TextView textView;
            public ImageView imageView;
            public ImageView editImage;

        }

    }

    // 费率
    private void getFeeRule() {
        Thread queryFeeRuleThread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    defaultHandler.sendEmptyMessage(DIALOG_SHOW);
                    ApiResult result = BusinessApi.getInstance().queryFee("0", "M50010", "",
                            channelNo);

                    String code = result.code;

                    Object payload = result.payload;

                    // The server message is kept so the failure paths can show it.
                    info = result.message;
                    if (code.equals("0000")) {
                        if (payload instanceof JSONArray) {
                            JSONArray jsonArray = (JSONArray) payload;

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                FeeRule feeRule = new FeeRule();

                                feeRule.feeId = obj.getString("feeId");
                                feeRule.minFee = obj.getString("minFee");
                                feeRule.maxFee = obj.getString("maxFee");
                                feeRule.chargeRate = obj.getString("chargeRate");
                                feeRule.transName = obj.getString("transName");
                                feeRules.add(feeRule);
                            }
                            defaultHandler.sendEmptyMessage(DIALOG_CANCEL);
                        }
                    } else {
                        defaultHandler.sendEmptyMessage(GET_FEE_RULE_FAIL);
                    }
                } catch (Exception e) {
                    defaultHandler.sendEmptyMessage(GET_FEE_RULE_FAIL);
                    CommonUtils2.logException(e);
                }
            }
        });

        queryFeeRuleThread.start();
    }

    // 大额转账检验是否开通业务

    private void queryBigAmountBusiness() {
        TaskRegistry.startTask("zkhkktdequerybigamountbusiness", new Runnable() {

            @Override
            public void run() {

                try {
                    defaultHandler.sendEmptyMessage(DIALOG_SHOW);
                    ApiResult result = TransactionApi.getInstance().commitTransactionByPartner(
                            "M50030", AppConfig.TransType.ownerPhone, "FENVETIX",
                            AppConfig.TransType.transCode, "", "0");
                    info = result.message;

                    if (result.code.equals("0000")) {

                        JSONObject json = (JSONObject) result.payload;
                        // This local info shadows the field, so the field keeps result.message for
                        // ERROR_MSG.
                        String info = json.getString("info");

                        if (!CommonUtils2.isEmpty(info) && !"null".equals(info)) {
                            defaultHandler.sendEmptyMessage(CHECK_HAVE_CARD_INFO);
                        } else {
                            defaultHandler.sendEmptyMessage(CHECK_NO_CARD_INFO);
                        }
                    } else {
                        defaultHandler.sendEmptyMessage(ERROR_MSG);
                    }
                } catch (Exception e) {
                    defaultHandler.sendEmptyMessage(DIALOG_CANCEL);
                    exceptionFilter(e);
                }
            }
        });
    }

    /**
     * Reads a parameter and takes dictValue from the first array entry. Example: "text|50000" sets
     * amountInfo to "text" and maxAmount to 50000.0. An empty value or the text "null" keeps the
     * previous values, and CHECK_CARD_LIMIT_INFO_OK is posted in both cases.
     */
    private void checkAmountLimitInfo() {
        TaskRegistry.startTask("zkhkktdecxdezzje", new Runnable() {

            @Override
            public void run() {

                try {
                    defaultHandler.sendEmptyMessage(DIALOG_SHOW);
                    ApiResult result = BusinessApi.getInstance().getParameter("DEZZXE0", "0001");
                    if (result.code.equals("0000")) {

                        JSONArray jsonArray = (JSONArray) result.payload;

                        JSONObject jsonObj = jsonArray.getJSONObject(0);

                        String amountLimitInfo = jsonObj.getString("dictValue");

                        if (!CommonUtils2.isEmpty(amountLimitInfo) && !"null".equals(amountLimitInfo)) {
                            // split takes a regex, so the pipe is escaped. A value without a
                            // second part throws here, and the catch posts DIALOG_CANCEL.
                            String[] infos = amountLimitInfo.split("\\|");
                            amountInfo = infos[0];
                            maxAmount = Double.parseDouble(CommonUtils2.normalize(infos[1]));
                        }

                        defaultHandler.sendEmptyMessage(CHECK_CARD_LIMIT_INFO_OK);
                    } else {
                        defaultHandler.sendEmptyMessage(ERROR_MSG);
                    }
                } catch (Exception e) {
                    defaultHandler.sendEmptyMessage(DIALOG_CANCEL);
                    exceptionFilter(e);
                }
            }
        });

    }

    private void queryData() {

    }

    protected void simulateClickNextStep() {
        queryData();
    }


    /**
     * Finishes the activity when the fee-rule failure dialog is confirmed, since no fee can be
     * computed without rules.
     */
    private DialogInterface.OnClickListener retryOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    /**
     * Resets the fee to "0.00" on empty text, then recomputes it for the chosen mode, if any, on
     * every change. At most one of the three feeId branches can match.
     */
    private TextWatcher amountTextWatcher = new MoneyInputWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 0) {
                feeEdit.setText("0.00");
            }

            if (selectPosition != -1) {
                if (supportList.get(selectPosition).feeId.equals("1")) {
                    feeEdit.setText(getFee("1"));
                }
                if (supportList.get(selectPosition).feeId.equals("2")) {
                    feeEdit.setText(getFee("2"));
                }
                if (supportList.get(selectPosition).feeId.equals("3")) {
                    feeEdit.setText(getFee("3"));
                }
            }
        }
    };

    /**
     * The toolbar back button and the system back key both go through the base class's usrCancel.
     */
    @Override
    protected void onNavigationBackPressed() {
        usrCancel();
    }

    @Override
    public void onBackPressed() {
        usrCancel();
    }

}
