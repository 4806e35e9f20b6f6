/*
 * Collects merchant registration data in three steps: personal details with two ID photos,
 * merchant name, region and address, and then the bank account. Each validated value is written
 * into the shared register-info object taken from AppConfig. The checked button in rgStep marks
 * the current step. Next runs isInputValid for that step and slides the layouts with animations,
 * and on the last step registerThread submits on a background task: an optional ID photo upload,
 * then startResgister. Worker threads report back through defaultHandler and handleMessage. Photo,
 * bank and branch pickers return through onActivityResult, and clickIndex records which photo slot
 * is waiting.
 */
package com.fenvetix.cashier.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.net.OpenBankInfo;
import com.fenvetix.cashier.net.PayInfo;
import com.fenvetix.cashier.net.ShoudanRegisterInfo;
import com.fenvetix.cashier.alarm.TaskRegistry;
import com.fenvetix.cashier.network.api.BusinessApi;
import com.fenvetix.cashier.network.api.BusinessApi2;
import com.fenvetix.cashier.network.api.BusinessApi2.Region;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;
import com.fenvetix.cashier.ui.component.SpaceTextWatcher;
import com.fenvetix.cashier.ui.core.BusinessCode;
import com.fenvetix.cashier.ui.core.BusinessListener;
import com.fenvetix.cashier.ui.custom.CustomDialog;
import com.fenvetix.cashier.ui.custom.DialogCreator;
import com.fenvetix.cashier.util.AppLogger;
import com.fenvetix.cashier.util.BitmapLoader;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.util.ResourceHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 用户资料填写页面
 */
public class MerchantRegisterActivity extends BaseActivity implements OnClickListener {

    /**
     * Holds the bank fields for one account type so that switching between personal and company
     * can save what is on screen and restore the other type. Every field starts as "", so
     * restoring a type that was never filled clears the form instead of writing null into the text
     * views.
     */
    class BankInfo {
        public String bankName;
        public String bankNo;
        public String bankbranch;
        public String accountNo;
        public String accountName;
        public String bankBranchCode;

        public BankInfo() {
            this.bankName = "";
            this.bankNo = "";
            this.bankbranch = "";
            this.accountNo = "";
            this.accountName = "";
            this.bankBranchCode = "";
        }
    }

    /**
     * personBankInfo is the saved state for accountType "0" and companyBankInfo for "1".
     * onActivityResult writes a picked branch code straight into the holder for the current type.
     */
    private BankInfo personBankInfo = new BankInfo();
    private BankInfo companyBankInfo = new BankInfo();

    // 用户信息
    private ShoudanRegisterInfo registerInfo = AppConfig.registerInfo;

    /**
     * The account-type checks use the literals "1" for company and "0" for personal, the same
     * codes these constants hold.
     */
    private final String COMPANY_ACCOUNT = "1";
    private final String INDIVIDUAL_ACCOUNT = "0";
    /**
     * Sent to defaultHandler once checkFCodeCount reaches 3 after a failed non-empty F-code.
     * handleMessage then clears and locks the F-code field.
     */
    private static final int FCODE_TIME_OUT = 0x23333;
    /**
     * Sent once, when checkFCodeCount becomes exactly 2, so the user is warned before the third
     * failure locks the field.
     */
    private final int FCODE_COUNT_WILL_OUT = 9011;
    /**
     * Counts failed F-code checks across submissions. It is only incremented, by upCheckFCodeCount
     * on the worker thread.
     */
    private int checkFCodeCount = 0;
    /**
     * Full-size front and back ID bitmaps. The image views show scaled copies, postPicData uploads
     * downsized versions of these, and onDestroy recycles them.
     */
    protected Bitmap photo1;
    protected Bitmap photo2;
    private Uri imgUri;
    /**
     * In the LOADING_ID_PIC_FINISHED handler, "REJECT" selects plain scaling. Any other value
     * first passes the bitmap through BitmapLoader.transformBitmap.
     */
    private String authStatus = "REJECT";
    /**
     * onActivityResult switches on the literals 0 and 1, which match these two request codes: 0 is
     * the camera capture and 1 is the gallery pick.
     */
    private final int REQ_CODE_CAMERA = 0;
    private final int REQ_CODE_PICTURE = 1;
    /**
     * Upload size limit in pixels. decodeBitmap(Bitmap, Bitmap) keeps a photo unchanged only when
     * both sides are below this value; otherwise its longer side is scaled to exactly this length.
     */
    private static int BITMAP_SIZE = 600;
    private final int MESSAGE_WHAT_RESULT_SUCCESS = 21;

    /**
     * Sent from worker threads so that handleMessage re-enables the submit button on the main
     * thread after a submission attempt ends.
     */
    private final int MESSAGE_WHAT_ENABLE_BUTTON = 24;
    private final int MESSAGE_WHAT_BACK_TO_MAIN = 25;
    /**
     * Sent by getIdCardPicture after its downloads. handleMessage then shows the downloaded photos
     * and marks both slots as filled.
     */
    private final int LOADING_ID_PIC_FINISHED = 26;

    /**
     * The bank last chosen from the bank list. onActivityResult sets it, updateBankInfo reads it,
     * and initBankInfo clears it when the account type changes.
     */
    private OpenBankInfo mOpenBankInfo;

    private String imagePathString = "";
    private final int POST_IMG_OK = 11;
    private final int POST_IMG_FINISH = 12;
    private final int ERROR_MSG = 13;
    /**
     * Request code for the bank list. The result is accepted only when the returned result code
     * equals CommonBankListActivity.RESULT_BANK_PICKED.
     */
    private static final int REQUEST_OPENBANK_LIST = 99;

    private static final int REQUEST_AREA_LIST = 560; // 地区选择

    /**
     * Passed as the request code when the branch picker starts, but onActivityResult compares it
     * with the result code. The branch screen must therefore return this value as its result code
     * for the branch to be taken.
     */
    public static final int QUERY_BANK_BRANCH_RESULT = 816;
    /**
     * Tells onActivityResult which photo slot a picked image belongs to. onClick sets it to
     * PHOTO_1_CLICK_2 or PHOTO_2_CLICK_2, and it goes back to PHOTO_CLICK_START once the image is
     * stored.
     */
    private int clickIndex = 0;

    /**
     * States for clickIndex. The *_CLICK_1 values are promoted to *_CLICK_2 in takePhotos, and
     * onActivityResult acts only on the *_CLICK_2 values.
     */
    public static final int PHOTO_CLICK_START = 0;
    public static final int PHOTO_1_CLICK_1 = 1;
    public static final int PHOTO_2_CLICK_1 = 2;
    public static final int PHOTO_1_CLICK_2 = 3;
    public static final int PHOTO_2_CLICK_2 = 4;
    public static final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * Built once, on the first successful region fetch, and reused afterwards. Because it is
     * non-null from then on, getChina skips the network and shows it directly.
     */
    private Dialog areaSelecitonDialog;

    /**
     * Used to hide the soft keyboard before dialogs and pickers open, and on any touch the
     * activity itself receives.
     */
    private InputMethodManager imm;

    /**
     * The four 500 ms slides set up in initUI. The left pair moves the step layouts toward the
     * left for Next, and the right pair moves them toward the right for Previous.
     */
    private TranslateAnimation rightinanimation;
    private TranslateAnimation rightoutanimation;
    private TranslateAnimation leftinanimation;
    private TranslateAnimation leftoutanimation;

    private EditText email; // 电子邮件
    private EditText mrchAddress; // 商户地址
    private EditText id; // 身份证号
    private EditText realName; // 真实姓名
    private EditText mrchName; // 商户名称
    private EditText bankAccountNo; // 银行卡号

    /**
     * These two radio buttons are used only by setMerchantInfoUnEdita; initUI does not look them
     * up.
     */
    private RadioButton companyAccount; // 单选按钮
    private RadioButton individualAccount;

    private EditText bankAccountName; // 银行卡真实姓名

    /**
     * The bank and branch names are shown as plain text views that open pickers when tapped; they
     * are not typed in. The bank code lives in registerInfo.
     */
    private TextView mOpenBankEdit; // 开户行
    private TextView tvOpenBankType; // 开户行账户类型

    private TextView mOpenBankBranchEdit; // 支行名
    /**
     * The checked button in this group is the step state. isInputValid, showNext and showPre all
     * branch on its checked ID.
     */
    private RadioGroup rgStep;
    private RadioButton rbBaseInfo;
    private RadioButton rbMerchantInfo;
    private RadioButton rbBankAccountInfo;
    /**
     * The button labelled as the submit button on the last step. It is disabled while a submission
     * runs and re-enabled by MESSAGE_WHAT_ENABLE_BUTTON, FCODE_TIME_OUT or onResume.
     */
    private BtnWithTopLine registerComfirm;
    private BtnWithTopLine btnPre;

    private ImageView idPhotoFront;
    private ImageView idPhotoBack;

    /**
     * One layout per step. Only the layout for the checked step is VISIBLE; the others are GONE.
     */
    private View layoutBaseInfo;
    private View layoutMerchantInfo;
    private View layoutBankAccountInfo;

    protected final int PUT_DATA_DIALOG_SHOW = 0x07;
    protected final int PUT_DATA_DIALOG_CANCEL = 0x08;

    /**
     * Mark that the front and back ID photos are present. isBaseInfoInputValid refuses to continue
     * until both are true, and onActivityResult clears a flag when it drops the old bitmap of a
     * slot.
     */
    private boolean isOneModified = false;
    private boolean isAnotherModified = false;
    /**
     * "0" for personal and "1" for company. It stays null until initUI restores a saved type or
     * the account-type dialog sets it.
     */
    private String accountType;
    private boolean isNeedUploadPic = false;

    /**
     * initUI must run after setContentView, because it looks up every view by ID in the inflated
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_merchant_register"));
        initUI();
    }

    /**
     * Shows a two-item list, personal or company, and swaps the bank section between the two
     * BankInfo holders when the choice differs from the label currently shown.
     */
    private void showPrivateOrPublicBankType() {
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        String[] typeArray = {"个人账户", "企业账户"};
        ListView listView = new ListView(this);
        listView.setBackgroundColor(Color.WHITE);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, ResourceHelper
                .getLayoutId(this, "fenvetix_select_phone_number_item"), typeArray);
        listView.setAdapter(adapter);
        final CustomDialog builder = new CustomDialog(this);
        builder.setTitle("请选择账户类型");
        builder.setView(listView);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Only a real change of type runs the swap. Picking the type that is
                        // already shown just closes the dialog, so the typed fields are left as
                        // they are.
                        if (!"个人账户".equals(tvOpenBankType.getText().toString().trim())) {
                            tvOpenBankType.setText("个人账户");

                            // The form is saved into the company holder before it is cleared. The
                            // bank code comes from registerInfo because the form shows only the
                            // bank name. The branch code is not copied here because
                            // onActivityResult already keeps it in the holder.
                            companyBankInfo.bankName = mOpenBankEdit.getText().toString();
                            companyBankInfo.bankNo = registerInfo.getBankNo();
                            companyBankInfo.accountNo = bankAccountNo.getText().toString();
                            companyBankInfo.accountName = bankAccountName.getText().toString();
                            companyBankInfo.bankbranch = mOpenBankBranchEdit.getText().toString();

                            // initBankInfo has to run between saving and restoring. It blanks the
                            // form and also clears the bank name and code in registerInfo, so
                            // nothing from the previous type remains.
                            initBankInfo();

                            mOpenBankEdit.setText(personBankInfo.bankName);
                            bankAccountName.setText(personBankInfo.accountName);
                            bankAccountNo.setText(personBankInfo.accountNo);
                            mOpenBankBranchEdit.setText(personBankInfo.bankbranch);

                            // The restored bank is copied back into registerInfo because
                            // isBankAccountInfoInputValid checks registerInfo.getBankNo(), not the
                            // text on screen.
                            registerInfo.setBankName(personBankInfo.bankName);
                            registerInfo.setBankNo(personBankInfo.bankNo);
                            accountType = "0";
                        }
                        break;
                    case 1:
                        if (!"企业账户".equals(tvOpenBankType.getText().toString().trim())) {
                            tvOpenBankType.setText("企业账户");

                            // The same save, clear and restore sequence as the personal case, with
                            // the holders the other way round.
                            personBankInfo.bankName = mOpenBankEdit.getText().toString();
                            personBankInfo.bankNo = registerInfo.getBankNo();
                            personBankInfo.accountNo = bankAccountNo.getText().toString();
                            personBankInfo.accountName = bankAccountName.getText().toString();
                            personBankInfo.bankbranch = mOpenBankBranchEdit.getText().toString();

                            initBankInfo();

                            mOpenBankEdit.setText(companyBankInfo.bankName);
                            bankAccountName.setText(companyBankInfo.accountName);
                            bankAccountNo.setText(companyBankInfo.accountNo);
                            mOpenBankBranchEdit.setText(companyBankInfo.bankbranch);

                            registerInfo.setBankName(companyBankInfo.bankName);
                            registerInfo.setBankNo(companyBankInfo.bankNo);
                            accountType = "1";
                        }
                        break;
                }
                builder.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCanable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.show();
    }

    /**
     * Dispatches every click registered with this activity by comparing the view ID with IDs
     * resolved from their resource names.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == getId("accountType")) {
            // When AppConfig.registerType is 1, 2 or 4, the account-type dialog does not open and
            // the current type stays fixed.
            if (AppConfig.registerType == 2 || AppConfig.registerType == 1 || AppConfig.registerType == 4) {
                return;
            }
            showPrivateOrPublicBankType();
        } else if (v.getId() == getId("tv_btn_to_write_f")) {
            findViewById(getId("edit_f_code")).setVisibility(View.VISIBLE);
            findViewById(getId("tv_btn_to_write_f")).setVisibility(View.GONE);

        } else if (v.getId() == getId("bankName")) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            String s = tvOpenBankType.getText().toString().trim();
            if (tvOpenBankType != null && !"".equals(s)) {
                // A bank can be picked only after an account type is shown. Company accounts ("1")
                // pass "18X_2" as the list argument and all others pass "18X".
                Intent intent = accountType.equals("1") ? CommonBankListActivity.getIntent(this, "", "18X_2") : CommonBankListActivity
                        .getIntent(this, "", "18X");
                startActivityForResult(intent, REQUEST_OPENBANK_LIST);
            } else {
                showInputTipsDialog("未选择账户类型");
            }
        } else if (v.getId() == getId("btn_next_baseinfo") || v.getId() == getId("btn_next_bank") || v.getId() == getId("btn_next_merchant")) {
            if (isInputValid())
                showNext();
        } else if (v.getId() == getId("btn_pre_bank") || v.getId() == getId("btn_pre_merchant")) {
            showPre();
        } else if (v.getId() == getId("shoudan_id_photo_front")) {
            // The photo slot is set straight to its *_CLICK_2 state, so onActivityResult knows
            // which slot the result fills even though takePhotos' promotion finds nothing to
            // change.
            clickIndex = PHOTO_1_CLICK_2;
            takePhotos();
        } else if (v.getId() == getId("shoudan_id_photo_back")) {
            clickIndex = PHOTO_2_CLICK_2;
            takePhotos();
        } else if (v.getId() == getId("userAddress_province")) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // Keyboard first, then the region tree, which is fetched over the network only while
            // no region dialog exists yet.
            getChina();
        }
    }

    /**
     * 展示地区选择对话框
     */
    private void showAreaSelectionDialog(List<Region> regionList) {
        // regionList is read only when the dialog is first built. Later calls from getChina pass
        // null and reuse the built dialog.
        if (areaSelecitonDialog == null) {
            final SpinnerDialog spinnerDialog = new SpinnerDialog(this, regionList);
            spinnerDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The selection is an AreaInfo chain of province, city and district. Its
                    // getChild() creates empty levels, so a level whose spinner never reported a
                    // selection yields null names and codes instead of throwing.
                    SpinnerDialog.AreaInfo info = spinnerDialog.getSelectionRegion();
                    TextView tvAddress = (TextView) findViewById(getId("userAddress_province"));
                    tvAddress.setText(info.getInfo());
                    registerInfo.setProvince(info.getName());
                    registerInfo.setProvinceCode(info.getCode());
                    registerInfo.setCity(info.getChild().getName());
                    // The city code is stored through setBusinessNo; the province and district
                    // codes have their own setters.
                    registerInfo.setBusinessNo(info.getChild().getCode());
                    registerInfo.setDistrict(info.getChild().getChild().getName());
                    registerInfo.setDistrictCode(info.getChild().getChild().getCode());
                }
            });

            spinnerDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            areaSelecitonDialog = spinnerDialog.create();
        }
        areaSelecitonDialog.show();
    }

    /**
     * 获取全国地区
     */
    private void getChina() {
        if (areaSelecitonDialog == null) {
            TaskRegistry.startTask("get china", new Runnable() {

                @Override
                public void run() {
                    showProgressBar();
                    try {
                        final List<Region> regionList = BusinessApi2.getInstance().getRegionTree("G_MT_AREA");
                        defaultHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showAreaSelectionDialog(regionList);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        hideProgressDialog();
                    }
                }
            });
        } else {
            showAreaSelectionDialog(null);
        }
    }

    /**
     * 根据错误信息显示红色
     */
    private void setEditTagRed() {
        // Each label's view tag holds the field name it stands for. A label turns orange when
        // registerInfo reports an error for that field.
        int[] errIds = {
                getId("id_tag"),
                getId("name_tag"),
                getId("email_tag"),
                getId("mer_name_tag"),
                getId("mer_addr_tag"),
                getId("bank_tag"),
                getId("bank_account_tag"),
                getId("account_name_tag"),
        };
        for (int id : errIds) {
            String errField = (String) findViewById(id).getTag();
            if (AppConfig.registerInfo.hasErrorField(errField)) {
                ((TextView) findViewById(id)).setTextColor(getResources().getColor(getColor("fenvetix_orange")));
            }
        }
    }

    /**
     * 基本信息输入有误
     */
    private boolean isBaseInfoInputValid() {
        // 真实姓名
        String name = realName.getText().toString().trim();
        // Checks run in this order: name, email, ID number, front photo, back photo. Each value
        // that passes is written into registerInfo at once, so a later failure leaves the earlier
        // values stored.
        if (name.length() == 0) {
            CommonUtils2.showToast("您未输入真实姓名,或者输入不正确");
            return false;
        } else {
            registerInfo.setRealNameField(name);
        }
        // 电子邮件
        String temMail = email.getText().toString().trim();
        if ((temMail.length() == 0 || !CommonUtils2.isEmailValid(temMail))) {
            CommonUtils2.showToast("您未输入电子邮件,或者输入不正确");
            return false;
        } else {
            registerInfo.setEmail(temMail);
        }
        // The ID type is set to "ID" before the number is checked, so it is stored even when the
        // number is rejected.
        registerInfo.setIdCardType("ID");
        // 身份证号
        String lklID = id.getText().toString().trim();
        if (lklID.length() != 0 && CommonUtils2.isIdCardValid(lklID)) {
            registerInfo.setIdCardNo(lklID);
        } else {
            CommonUtils2.showToast("您未输入身份证号,或者输入不正确");
            return false;
        }

        // The photos are not checked here, only their flags. These are set in onActivityResult, in
        // the LOADING_ID_PIC_FINISHED handler and in setUsrInfoUnEditable.
        if (isOneModified) {

        } else {
            CommonUtils2.showToast("请选择身份证正面照");
            return false;
        }
        if (isAnotherModified) {

        } else {
            CommonUtils2.showToast("请选择身份证反面照");
            return false;
        }
        return true;
    }

    /**
     * 商户信息输入有误
     */
    private boolean isMerchantInfoInputValid() {
        // 商户名称
        String mrchNameText = mrchName.getText().toString().trim();
        if (mrchNameText.length() == 0) {
            CommonUtils2.showToast("您未输入商户名,或者输入不正确");
            return false;
        } else if (!CommonUtils2.isMerchantNameValid(mrchNameText)) {
            CommonUtils2.showToast("商户名仅支持中文、字母、数字及半角括号、逗号和句号");
            return false;
        }
        try {
            // Encoding to GBK and decoding as ISO8859_1 gives one char per byte, so length() is
            // the name's GBK byte count. For example, 32 Chinese characters make 64 bytes and
            // pass, and 33 make 66 and are rejected. If encoding throws, the catch skips this
            // length check.
            if (new String(mrchNameText.getBytes("GBK"), "ISO8859_1")
                    .length() > 64) {
                CommonUtils2.showToast("商户名称过长");
                return false;
            }
        } catch (Exception e) {}
        registerInfo.setBusinessName(mrchNameText);
        // 所在地区
        if ("".equals(registerInfo.getProvince())) {
            CommonUtils2.showToast("请选择地区");
            return false;
        }
        String address_country = mrchAddress.getText().toString().trim();
        if (("".equals(address_country))) {
            CommonUtils2.showToast("您未输入经营地址,或者输入不正确");
            return false;
        } else {
            registerInfo.setBusinessAddr(address_country);
        }
        return true;
    }

    /**
     * 银行信息验证
     */
    private boolean isBankAccountInfoInputValid() {
        // The account type is stored before any check, so it is written even when validation fails
        // later.
        registerInfo.setAccountType(accountType);
        String s = tvOpenBankType.getText().toString().trim();
        if (s == null || "".equals(s)) {
            CommonUtils2.showToast("请选择账户类型");
            return false;
        }
        // Only the two labels the type dialog writes count as a choice; any other text fails as
        // unselected.
        if (!"个人账户".equals(s) && !"企业账户".equals(s)) {
            CommonUtils2.showToast("请选择账户类型");
            return false;
        }
        // 开户行
        if (registerInfo.getBankNo() == null || registerInfo.getBankNo().length() == 0) {
            CommonUtils2.showToast("未选择开户行");
            return false;
        }
        // 开户行支行
        String openBankBranch = mOpenBankBranchEdit.getText().toString().trim();
        if (openBankBranch == null || "".equals(openBankBranch)) {
            showInputTipsDialog("未选择支行");
            return false;
        }
        // The branch code comes from the holder for the current type, where onActivityResult
        // stored it when the branch was picked.
        if ("0".equals(accountType)) {
            registerInfo.setSubBankCode(personBankInfo.bankBranchCode);
        } else {
            registerInfo.setSubBankCode(companyBankInfo.bankBranchCode);
        }

        // 银行账号
        String s2 = bankAccountNo.getText().toString().trim().replace(" ",
                "");
        if (s2.length() <= 0 || s2.length() > 32) {
            CommonUtils2.showToast("您未输入银行帐号,或者输入不正确");
            return false;
        }
        registerInfo.setAccountNo(s2);
        // 银行账号姓名
        String accountName = bankAccountName.getText().toString().trim();
        if (accountName.length() == 0) {
            CommonUtils2.showToast("您未输入开户名,或者输入不正确");
            return false;
        }
        // For personal accounts the holder name must match the stored real name exactly. That name
        // was trimmed in isBaseInfoInputValid, and this one is trimmed above, so surrounding
        // spaces do not matter.
        if ("0".equals(accountType) && !accountName.equals(registerInfo.getRealName())) {
            CommonUtils2.showToast("真实姓名和开户姓名必须一致");
            return false;
        }
        registerInfo.setAccountName(accountName);
        return true;
    }

    /**
     * Validates only the step that is checked now, so earlier steps are not rechecked when the
     * last step submits. With no step button checked it returns true.
     */
    protected boolean isInputValid() {
        int checkedId = rgStep.getCheckedRadioButtonId();
        if (checkedId == getId("rb_base_info")) {
            if (!isBaseInfoInputValid()) {
                return false;
            }

        } else if (checkedId == getId("rb_merchant_info")) {
            if (!isMerchantInfoInputValid()) {
                return false;
            }
        } else if (checkedId == getId("rb_bank_account_info")) {
            if (!isBankAccountInfoInputValid()) {
                return false;
            }
        }

        return true;
    }

    /**
     * From step one it moves to step two, and from step two to step three. The old step's button
     * turns to the "done" background and the layouts slide left. On step three it disables the
     * submit button and starts registerThread instead.
     */
    private void showNext() {
        int checkedId = rgStep.getCheckedRadioButtonId();
        if (checkedId == getId("rb_base_info")) {
            rbMerchantInfo.setChecked(true);
            btnPre.setVisibility(View.VISIBLE);
            layoutBaseInfo.setVisibility(View.GONE);
            rbBaseInfo.setBackgroundResource(getDrawable("fenvetix_bg_corner_blue_shape"));
            rbBaseInfo.setTextColor(getResources().getColor(getColor("fenvetix_deepgray")));

            layoutBaseInfo.clearAnimation();
            layoutBaseInfo.startAnimation(leftoutanimation);
            layoutMerchantInfo.setVisibility(View.VISIBLE);
            layoutMerchantInfo.clearAnimation();
            layoutMerchantInfo.startAnimation(leftinanimation);
            // The navigation back button stays hidden while the user is past step one, so only the
            // Previous buttons move backwards.
            navigationBar.setBackVisibility(View.INVISIBLE);
        } else if (checkedId == getId("rb_merchant_info")) {
            rbBankAccountInfo.setChecked(true);
            layoutMerchantInfo.setVisibility(View.GONE);
            rbMerchantInfo.setBackgroundResource(getDrawable("fenvetix_bg_corner_blue_shape"));
            rbMerchantInfo.setTextColor(getResources().getColor(getColor("fenvetix_deepgray")));
            layoutMerchantInfo.clearAnimation();
            layoutMerchantInfo.startAnimation(leftoutanimation);
            layoutBankAccountInfo.setVisibility(View.VISIBLE);
            layoutBankAccountInfo.clearAnimation();
            layoutBankAccountInfo.startAnimation(leftinanimation);
        } else if (checkedId == getId("rb_bank_account_info")) {
            // Disabling before the worker starts stops a second tap from starting a second
            // registration. The worker re-enables the button through MESSAGE_WHAT_ENABLE_BUTTON
            // when it finishes.
            disableView(registerComfirm);
            registerThread();
        }
    }

    /**
     * Moves one step back with right-sliding animations. It restores the selector background and
     * text colours that showNext replaced, and on step one it shows the navigation back button
     * again.
     */
    private void showPre() {
        int checkedId = rgStep.getCheckedRadioButtonId();
        if (checkedId == getId("rb_merchant_info")) {
            btnPre.setVisibility(View.GONE);
            rbMerchantInfo.setBackgroundResource(getDrawable("fenvetix_bg_radio_selector"));
            rbMerchantInfo.setTextColor(getResources().getColorStateList(getColor("fenvetix_text_blue_white_rg_selector")));
            rbBaseInfo.setTextColor(getResources().getColor(getColor("fenvetix_text_blue_white_rg_selector")));
            rbBaseInfo.setChecked(true);
            layoutMerchantInfo.setVisibility(View.GONE);
            layoutMerchantInfo.clearAnimation();
            layoutMerchantInfo.startAnimation(rightoutanimation);
            layoutBaseInfo.setVisibility(View.VISIBLE);
            layoutBaseInfo.clearAnimation();
            layoutBaseInfo.startAnimation(rightinanimation);
            navigationBar.setBackVisibility(View.VISIBLE);
        } else if (checkedId == getId("rb_bank_account_info")) {
            rbMerchantInfo.setChecked(true);
            rbBankAccountInfo.setBackgroundResource(getDrawable("fenvetix_bg_radio_selector"));
            rbMerchantInfo.setTextColor(getResources().getColor(getColor("fenvetix_text_blue_white_rg_selector")));
            layoutBankAccountInfo.setVisibility(View.GONE);
            layoutBankAccountInfo.startAnimation(rightoutanimation);
            layoutMerchantInfo.setVisibility(View.VISIBLE);
            layoutMerchantInfo.startAnimation(rightinanimation);
        }
    }

    /**
     * 提示
     */
    private void showInputTipsDialog(int resId) {
        DialogCreator.createInputPromptDialog(this, "信息错误", resId).show();
    }

    /**
     * Called from onCreate after the layout is set. It binds the views, pre-fills them from
     * registerInfo so an earlier partial entry reappears, builds the slide animations and wires
     * listeners. It ends with setDisableView, which locks the fields the register info marks as
     * disabled.
     */
    @Override
    protected void initUI() {
        super.initUI();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        navigationBar.setTitle("商户开通");
        navigationBar.setOnBackClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Positions are fractions of the parent's width. Right-in starts one width to the left
        // (-1) and ends in place, and right-out moves from in place to one width right. The left
        // pair below is the mirror image, so Next slides content leftward and Previous rightward.
        rightinanimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        rightinanimation.setInterpolator(new AccelerateInterpolator());
        rightinanimation.setDuration(500);
        rightoutanimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        rightoutanimation.setInterpolator(new AccelerateInterpolator());
        rightoutanimation.setDuration(500);

        leftinanimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        leftinanimation.setInterpolator(new AccelerateInterpolator());
        leftinanimation.setDuration(500);
        leftoutanimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        leftoutanimation.setInterpolator(new AccelerateInterpolator());
        leftoutanimation.setDuration(500);
        // 1.身份证号
        id = (EditText) findViewById(getId("idCardId"));
        id.setText(registerInfo.getIdCardNo());

        // 2.真实姓名
        realName = (EditText) findViewById(getId("realName"));
        realName.setText(registerInfo.getRealName());

        // 3.电子邮件
        email = (EditText) findViewById(getId("email"));
        email.setText(registerInfo.getEmail());

        id.addTextChangedListener(new SpaceTextWatcher());
        realName.addTextChangedListener(new SpaceTextWatcher());
        email.addTextChangedListener(new SpaceTextWatcher());

        idPhotoFront = (ImageView) findViewById(getId("shoudan_id_photo_front"));
        idPhotoFront.setOnClickListener(this);
        idPhotoBack = (ImageView) findViewById(getId("shoudan_id_photo_back"));
        idPhotoBack.setOnClickListener(this);

        mrchName = (EditText) findViewById(getId("businessName"));
        mrchName.setText(registerInfo.getBusinessName());

        mrchName.addTextChangedListener(new SpaceTextWatcher());

        ((TextView) findViewById(getId("userAddress_province"))).setText(registerInfo.getAddressSummary());
        mrchAddress = (EditText) findViewById(getId("userAddress_homeAddr"));
        mrchAddress.setText(registerInfo.getBusinessAddr());

        mrchAddress.addTextChangedListener(new SpaceTextWatcher());
        mOpenBankEdit = (TextView) findViewById(getId("bankName"));
        mOpenBankEdit.setText(registerInfo.getBankName());
        tvOpenBankType = (TextView) findViewById(getId("accountType"));
        // Restores the saved account type into both the label and accountType, along with the
        // saved branch code for that type's holder. Any other saved value leaves the type blank,
        // and the user must then pick one before choosing a bank.
        if ("0".equals(registerInfo.getAccountType())) {
            tvOpenBankType.setText("个人账户");
            accountType = "0";
            personBankInfo.bankBranchCode = registerInfo.getSubBankCode();
            personBankInfo.bankName = registerInfo.getBankBranch();
        } else if ("1".equals(registerInfo.getAccountType())) {
            tvOpenBankType.setText("企业账户");
            accountType = "1";
            companyBankInfo.bankBranchCode = registerInfo.getSubBankCode();
            companyBankInfo.bankName = registerInfo.getBankBranch();
        }
        tvOpenBankType.setOnClickListener(this);
        mOpenBankEdit.setOnClickListener(this);
        mOpenBankBranchEdit = (TextView) findViewById(getId("subBankCode"));
        mOpenBankBranchEdit.setText(registerInfo.getBankBranch());
        // A branch can be chosen only after a bank. The picker gets the bank name and code from
        // registerInfo, and its result comes back to onActivityResult under
        // QUERY_BANK_BRANCH_RESULT.
        mOpenBankBranchEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                String bankName = mOpenBankEdit.getText().toString().trim();
                if (bankName == null || "".equals(bankName)) {
                    showInputTipsDialog("未选择开户行");
                } else {
                    Intent intent = new Intent(MerchantRegisterActivity.this,
                            FenvetixRegisterBankBranchActivity.class);
                    intent.putExtra("bank_name", registerInfo.getBankName());
                    intent.putExtra("bank_code", registerInfo.getBankNo());
                    startActivityForResult(intent, QUERY_BANK_BRANCH_RESULT);
                }
            }
        });
        bankAccountNo = (EditText) findViewById(getId("accountNo"));
        bankAccountNo.setText(registerInfo.getAccountNo());
        // Keeps the account number digits-only. cursorIndex is captured once, when the watcher is
        // created, and beforeTextChanged keeps the previous text. For example, typing "a" after
        // "6222" leaves "a" once the digits are removed, so the text goes back to "6222". The
        // setText calls here trigger the watcher again, and the cleaned text then passes both
        // checks.
        bankAccountNo.addTextChangedListener(new TextWatcher() {
            int cursorIndex = bankAccountNo.getSelectionEnd();
            String before;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                before = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                StringBuffer buffer = new StringBuffer(s.toString());
                if (buffer.toString().contains(" ")) {
                    // Spaces are removed first. The digit check below still runs on the original
                    // buffer, and spaces are not digits, so that check also restores the previous
                    // text.
                    bankAccountNo.setText(buffer.toString().replace(" ", ""));
                    bankAccountNo.setSelection(cursorIndex);
                }

                // 去除其他非数字字符
                Matcher matcher = Pattern.compile("[\\d]").matcher(buffer);
                if (!"".equals(matcher.replaceAll("").trim())) {
                    bankAccountNo.setText(before);
                    bankAccountNo.setSelection(cursorIndex);
                }
            }
        });

        bankAccountName = (EditText) findViewById(getId("accountName"));
        bankAccountName.setText(registerInfo.getAccountName());

        bankAccountNo.addTextChangedListener(new SpaceTextWatcher());
        bankAccountName.addTextChangedListener(new SpaceTextWatcher());
        findViewById(getId("userAddress_province")).setOnClickListener(this);
        // These lookups must happen before any click handler runs, since isInputValid, showNext
        // and showPre read the step buttons and layouts.
        rgStep = (RadioGroup) findViewById(getId("rg_step"));
        rbBaseInfo = (RadioButton) findViewById(getId("rb_base_info"));
        rbMerchantInfo = (RadioButton) findViewById(getId("rb_merchant_info"));
        rbBankAccountInfo = (RadioButton) findViewById(getId("rb_bank_account_info"));
        btnPre = (BtnWithTopLine) findViewById(getId("btn_pre_bank"));
        btnPre.setOnClickListener(this);
        btnPre.setBtnText("上一步");
        findViewById(getId("btn_pre_merchant")).setOnClickListener(this);
        findViewById(getId("btn_next_merchant")).setOnClickListener(this);
        ((BtnWithTopLine) findViewById(getId("btn_pre_merchant"))).setBtnText("上一步");
        ((BtnWithTopLine) findViewById(getId("btn_next_merchant"))).setBtnText("下一步");
        // On the bank step the Next button is the submit button; its click goes through the same
        // Next path, which ends in registerThread.
        registerComfirm = (BtnWithTopLine) findViewById(getId("btn_next_bank"));
        registerComfirm.setOnClickListener(this);
        registerComfirm.setBtnText("提交审核");

        findViewById(getId("btn_next_baseinfo")).setOnClickListener(this);
        ((BtnWithTopLine) findViewById(getId("btn_next_baseinfo"))).setBtnText("下一步");

        layoutBaseInfo = findViewById(getId("layout_base_info"));
        layoutMerchantInfo = findViewById(getId("layout_merchant_info"));
        layoutBankAccountInfo = findViewById(getId("layout_bank_account_info"));
        TextView tvFCodeDescription = (TextView) findViewById(getId("tv_description_f_code"));
        tvFCodeDescription.getPaint().setUnderlineText(true);
        tvFCodeDescription.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showFCodeDescription();
            }
        });
        findViewById(getId("tv_btn_to_write_f")).setOnClickListener(this);

        // Tapping anywhere in the F-code row focuses the field and forces the keyboard, but only
        // while the field is enabled. FCODE_TIME_OUT disables it after three failures.
        findViewById(getId("layout_edit_f_code")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editTextFCode = (EditText) findViewById(getId("edit_f_code"));

                if (editTextFCode.isEnabled()) {
                    editTextFCode.setFocusable(true);
                    editTextFCode.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    MerchantRegisterActivity.this.imm.showSoftInput(editTextFCode, InputMethodManager.SHOW_FORCED);
                }
            }
        });

        // Must run last, after every view is bound and its listeners set, so that the locks it
        // applies are not undone by later setup.
        setDisableView();
    }

    /**
     * Each entry is a view ID resource name. Names with no matching view in this layout are
     * skipped, and the rest become unclickable and unfocusable.
     */
    private void setDisableView() {
        for (String id : registerInfo.getDisabledFields()) {
            if (findViewById(getId(id)) == null)
                continue;
            findViewById(getId(id)).setClickable(false);
            findViewById(getId(id)).setFocusable(false);
        }
    }

    /**
     * The explanation dialog cannot be cancelled by an outside touch; the close image in its
     * layout dismisses it.
     */
    private void showFCodeDescription() {
        final CustomDialog customDialog = new CustomDialog(this,
                getSyle("fenvetix_dianyingpiao_progress_dialog_with_bg"));
        View view = LayoutInflater.from(this).inflate(
                getLayout("fenvetix_activity_shoudan_register_howget_fcode"), null);

        ImageView cancel = (ImageView) view.findViewById(getId("img_cancel"));
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        customDialog.setView(view);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setCanable(false);
        customDialog.show();

    }

    /**
     * Runs on the worker thread after validation and the optional photo upload. It reads the
     * "trans_info" extra, copies its security parameter into registerInfo, and submits the order.
     * Any exception, including a missing extra, ends in the network error exit.
     */
    private void startResgister() {
        try {
            PaymentForCallTransInfo transInfo = (PaymentForCallTransInfo) getIntent().getSerializableExtra("trans_info");
            registerInfo.setBankParam(transInfo.getSecurityParam());
            PayInfo info = BusinessApi2.getInstance().submitOrder(registerInfo);

            if (info.isEnabled()) {
                String securityParam = null;

                // optString yields "" when the key is absent, and securityParam stays null only
                // when the result has no extra object. Either value is passed to the payment
                // success and retry calls.
                if (info.getExtra() != null) {
                    securityParam = info.getExtra().optString("securityParam");
                }

                fenvetixPayment.onPaymentSuccess(securityParam);
                fenvetixPayment.setIfFinish(true);
                fenvetixPayment.retryPay(this, new BusinessListener() {

                    @Override
                    public void onBusinessFailed(BusinessCode businessCode, String code, String msg) {
                        showMessageAndExit(msg);

                    }

                    @Override
                    public void onBusinessTimeout(BusinessCode businessCode) {
                        showMessageAndExit("网络连接异常");
                    }

                    @Override
                    public void onInterrupted(BusinessCode businessCode, int interruptId, String msg) {
                        showToast(msg);
                        finish();
                    }

                    @Override
                    public void onBusinessSucceed(BusinessCode businessCode, String value) {
                    }
                }, securityParam);
                // The success toast appears right after the retry starts, not after the retry's
                // listener reports back.
                showToast("注册成功");
            } else {
                // When the order is not enabled, the result's name is shown as the error before
                // the exit.
                showErrorMsgAndExitSdk(info.getName());
            }

        } catch (Exception e) {
            CommonUtils2.logError(e);
            showErrorMsgAndExitSdk("网络连接异常");
        }
    }

    /**
     * Makes the merchant and bank fields read-only by turning off focus and clicks.
     */
    private void setMerchantInfoUnEdita() {
        email.setFocusable(false);
        mrchName.setFocusable(false);
        mrchAddress.setFocusable(false);
        companyAccount.setClickable(false);
        companyAccount.setFocusable(false);
        individualAccount.setClickable(false);
        individualAccount.setFocusable(false);
        bankAccountNo.setClickable(false);
        bankAccountNo.setFocusable(false);
        bankAccountName.setClickable(false);
        bankAccountName.setFocusable(false);
        findViewById(getId("bank")).setClickable(false);
        findViewById(getId("userAddress_province")).setFocusable(false);
        findViewById(getId("userAddress_province")).setClickable(false);
    }

    /**
     * Sets both photo flags so that base-info validation passes without new photos, then locks the
     * photo views, ID number and real name.
     */
    private void setUsrInfoUnEditable() {
        isOneModified = true;
        isAnotherModified = true;

        idPhotoFront.setClickable(false);
        idPhotoBack.setClickable(false);
        id.setFocusable(false);
        realName.setFocusable(false);
    }

    /**
     * 选择开户行
     */
    private void setOpenBackInfo(String bankName, String bankCode) {
        mOpenBankEdit.setText(bankName);
    }

    /**
     * The submit button is re-enabled whenever the screen comes back, so leaving during a
     * submission does not leave it greyed out.
     */
    @Override
    protected void onResume() {
        enableView(registerComfirm);
        super.onResume();
    }

    /**
     * F码
     */

    private void registerThreadWithFCode() {
        // Runs the F-code variant of registration as a background task. The code is upper-cased
        // and checked. A "0000" result whose payload has isSuccess true continues exactly as
        // registerThread does. A failure of either kind increments the counter and shows a toast.
        // finally always hides the progress dialog and re-enables the button, including after the
        // early return.
        TaskRegistry.startTask("RegisterWithFCode", new Runnable() {

            @Override
            public void run() {
                try {
                    showProgressDialog("正在提交...");
                    String fCode = ((EditText) MerchantRegisterActivity.this.findViewById(getId("edit_f_code"))).getText().toString().trim();
                    ApiResult result = BusinessApi2.getInstance().getUpTicketRaw(fCode.toUpperCase());
                    if ("0000".equals(result.code)) {
                        JSONObject payload = (JSONObject) result.payload;
                        if (payload.optBoolean("isSuccess", false)) {
                            if (!isCardNoLegal(registerInfo.getAccountNo(), registerInfo.getBankNo())) {
                                return;
                            } else if (!AppConfig.uploadIdPhotos) {
                                startResgister();
                            } else {
                                if (postPicData())
                                    startResgister();
                            }
                        } else {
                            // Counting happens before the lockout check. With three failed
                            // non-empty codes, the second sends the last-chance warning and the
                            // third sends FCODE_TIME_OUT.
                            upCheckFCodeCount();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtils2.showToast("F码验证未通过");
                                }
                            });
                            // An empty F-code still increments the counter but never triggers the
                            // lockout message.
                            if (!"".equals(fCode) && fCode != null) {
                                if (checkFCodeCount >= 3) {
                                    defaultHandler.sendEmptyMessage(FCODE_TIME_OUT);
                                }
                            }
                        }
                    } else {
                        upCheckFCodeCount();
                        final String errMsg = result.message;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils2.showToast(errMsg);
                            }
                        });
                        if (!"".equals(fCode) && fCode != null) {
                            if (checkFCodeCount >= 3) {
                                defaultHandler.sendEmptyMessage(FCODE_TIME_OUT);
                            }
                        }
                    }
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils2.showToast("网络连接错误");
                        }
                    });
                } finally {
                    hideProgressDialog();
                    defaultHandler.sendEmptyMessage(MESSAGE_WHAT_ENABLE_BUTTON);
                }
            }
        });
    }

    /**
     * Runs on the worker thread. The warning is sent only when the count becomes exactly 2, so it
     * fires once.
     */
    private void upCheckFCodeCount() {
        checkFCodeCount++;
        if (checkFCodeCount == 2) {
            defaultHandler.sendEmptyMessage(FCODE_COUNT_WILL_OUT);
        }
    }

    /**
     * Submission without an F-code, run as a background task. When AppConfig.uploadIdPhotos is
     * set, registration proceeds only if postPicData returns true; otherwise it goes straight to
     * startResgister. The progress dialog is then hidden and the button re-enabled whatever the
     * outcome, since both called methods catch their own exceptions.
     */
    private void registerThread() {
        TaskRegistry.startTask("Register", new Runnable() {
            @Override
            public void run() {
                showProgressDialog("正在提交...");
                if (isCardNoLegal(registerInfo.getAccountNo(), registerInfo.getBankNo())) {
                    if (!AppConfig.uploadIdPhotos) {
                        startResgister();
                    } else {
                        if (postPicData())
                            startResgister();
                    }
                }
                hideProgressDialog();
                defaultHandler.sendEmptyMessage(MESSAGE_WHAT_ENABLE_BUTTON);
            }
        });
    }

    /**
     * Checks an F-code. Success sends MESSAGE_WHAT_RESULT_SUCCESS. A failed payload shows its
     * "msg" or a default text, and a non-"0000" code shows the API message. Exceptions are dropped
     * silently.
     */
    private void postFCode(final String fCode) {
        try {
            ApiResult result = BusinessApi2.getInstance().getUpTicket(fCode);
            if (result.code.equals("0000")) {
                JSONObject payload = (JSONObject) result.payload;
                if (payload.optBoolean("isSuccess")) {
                    defaultHandler.sendEmptyMessage(MESSAGE_WHAT_RESULT_SUCCESS);
                } else {
                    final String msg = payload.optString("msg", "申请失败");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            CommonUtils2.showToast(msg);
                        }
                    });
                }
            } else {
                final String errMsg = result.message;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        CommonUtils2.showToast(errMsg);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles this screen's own message codes on the main thread and always passes the message on
     * to the base class as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_WHAT_ENABLE_BUTTON:
                enableView(registerComfirm);
                break;

            // Shows the photos downloaded by getIdCardPicture, scaled to each view's current size,
            // and marks each slot that received a bitmap as filled. A slot whose download failed
            // keeps its null bitmap and its flag.
            case LOADING_ID_PIC_FINISHED:
                ImageView idPhotoFront = (ImageView) findViewById(getId("shoudan_id_photo_front"));
                if (photo1 != null) {
                    if (authStatus.equals("REJECT")) {
                        Bitmap bitmap = Bitmap.createScaledBitmap(photo1, MerchantRegisterActivity.this.idPhotoFront.getWidth(),
                                MerchantRegisterActivity.this.idPhotoFront.getHeight(), false);
                        idPhotoFront.setImageBitmap(bitmap);
                        isOneModified = true;
                        bitmap = null;

                    } else {
                        idPhotoFront.setImageBitmap(Bitmap.createScaledBitmap(BitmapLoader.transformBitmap(photo1), MerchantRegisterActivity.this.idPhotoFront.getWidth()
                                , MerchantRegisterActivity.this.idPhotoFront.getHeight(), false));
                        isOneModified = true;
                    }
                }
                ImageView idPhotoBack = (ImageView) findViewById(getId("shoudan_id_photo_back"));
                if (photo2 != null) {
                    if (authStatus.equals("REJECT")) {
                        Bitmap bitmap = Bitmap.createScaledBitmap(photo2, MerchantRegisterActivity.this.idPhotoBack.getWidth(),
                                MerchantRegisterActivity.this.idPhotoBack.getHeight(), false);
                        idPhotoBack.setImageBitmap(bitmap);
                        isAnotherModified = true;
                        bitmap = null;
                    } else {
                        idPhotoBack.setImageBitmap(Bitmap.createScaledBitmap(BitmapLoader.transformBitmap(photo2)
                                , MerchantRegisterActivity.this.idPhotoBack.getWidth(), MerchantRegisterActivity.this.idPhotoBack.getHeight(), false));
                        isAnotherModified = true;
                    }

                }
                break;
            // Three failed F-codes clear the field and make it unusable. The submit button is
            // re-enabled so registration can still go ahead without a code.
            case FCODE_TIME_OUT:
                ((EditText) findViewById(getId("edit_f_code"))).setText("");
                ((EditText) findViewById(getId("edit_f_code"))).setEnabled(false);
                ((EditText) findViewById(getId("edit_f_code"))).setFocusable(false);
                ((EditText) findViewById(getId("edit_f_code"))).setFocusableInTouchMode(false);
                CommonUtils2.showToast("F码错误次数超限");
                enableView(registerComfirm);

                break;
            case FCODE_COUNT_WILL_OUT:
                CommonUtils2.showToast("您还剩最后一次输入F码的机会");
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Lets the user choose the source of the ID photo. The gallery (position 0) starts with
     * REQ_CODE_PICTURE and the camera (position 1) with REQ_CODE_CAMERA, and the result arrives in
     * onActivityResult under the slot that clickIndex holds.
     */
    private void takePhotos() {
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        String[] typeArray = {"用户相册", "拍照"};
        ListView listView = new ListView(this);
        listView.setBackgroundColor(Color.WHITE);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, ResourceHelper
                .getLayoutId(this, "fenvetix_select_phone_number_item"), typeArray);
        listView.setAdapter(adapter);
        final CustomDialog builder = new CustomDialog(this);
        builder.setTitle("请选择身份证照片来源");
        builder.setView(listView);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                        startActivityForResult(intent, REQ_CODE_PICTURE);
                        // Promotes a *_CLICK_1 state to *_CLICK_2 after the picker starts. Clicks
                        // from onClick are already *_CLICK_2, so nothing changes for them.
                        if (clickIndex == PHOTO_1_CLICK_1) {
                            clickIndex = PHOTO_1_CLICK_2;

                        } else if (clickIndex == PHOTO_2_CLICK_1) {
                            clickIndex = PHOTO_2_CLICK_2;
                        }
                        break;
                    case 1:
                        Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent1, REQ_CODE_CAMERA);
                        if (clickIndex == PHOTO_1_CLICK_1) {
                            clickIndex = PHOTO_1_CLICK_2;

                        } else if (clickIndex == PHOTO_2_CLICK_1) {
                            clickIndex = PHOTO_2_CLICK_2;
                        }
                        break;
                }
                builder.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Handles results from every picker this screen starts. Photo results are handled only with
     * RESULT_OK. The bank list result is matched by request code plus RESULT_BANK_PICKED, and the
     * branch result by its result code alone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            // Before decoding, the old bitmap of the pending slot is dropped and its flag cleared.
            // If the new image then fails to decode, the slot stays empty and validation asks for
            // the photo again.
            if (clickIndex == PHOTO_1_CLICK_2) {
                if (photo1 != null) {
                    photo1 = null;
                    isOneModified = false;
                    System.gc();
                }
            } else if (clickIndex == PHOTO_2_CLICK_2) {
                if (photo2 != null) {
                    photo2 = null;
                    isAnotherModified = false;
                    System.gc();
                }
            }
            switch (requestCode) {
                // Camera result. With no extras the image is decoded from the returned URI through
                // decodeBitmap. Otherwise the bitmap in the "data" extra is used, which the
                // standard capture intent fills with a small preview image.
                case 0:
                    try {
                        Bitmap bitmap = null;
                        Bundle extras = intent.getExtras();
                        if (extras == null) {
                            Uri uri = intent.getData();
                            bitmap = decodeBitmap(getContentResolver(), uri);
                        } else {
                            bitmap = (Bitmap) extras.get("data");
                        }
                        if (clickIndex == PHOTO_1_CLICK_2) {
                            photo1 = bitmap;
                            bitmap = Bitmap.createScaledBitmap(photo1, idPhotoFront.getWidth(),
                                    idPhotoFront.getHeight(), false);
                            idPhotoFront.setImageBitmap(bitmap);
                            isOneModified = true;
                            bitmap = null;
                            System.gc();
                            idPhotoFront.setAdjustViewBounds(true);

                            clickIndex = PHOTO_CLICK_START;
                            bitmap = null;
                            System.gc();
                        }
                        // The front block resets clickIndex to PHOTO_CLICK_START, so at most one
                        // of the two blocks runs for a given result.
                        if (clickIndex == PHOTO_2_CLICK_2) {
                            photo2 = bitmap;
                            bitmap = null;
                            System.gc();
                            bitmap = Bitmap.createScaledBitmap(photo2, idPhotoBack.getWidth(),
                                    idPhotoBack.getHeight(), false);
                            idPhotoBack.setImageBitmap(bitmap);
                            isAnotherModified = true;
                            idPhotoBack.setAdjustViewBounds(true);
                            clickIndex = PHOTO_CLICK_START;
                            bitmap = null;
                            System.gc();
                        }
                    } catch (Exception e) {
                    }
                    break;
                // Gallery result. The DATA column gives the file path used for the extension
                // check. When the query returns no cursor, the URI is decoded directly without
                // that check.
                case 1:
                    try {
                        Bitmap bitmap = null;
                        Uri uri = intent.getData();
                        try {
                            Cursor cursor = managedQuery(uri,
                                    new String[]{MediaStore.Images.ImageColumns.DATA},
                                    null, null, null);
                            if (null != cursor) {
                                ContentResolver resolver = getContentResolver();
                                int index = cursor
                                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                                cursor.moveToFirst();
                                String objKey = cursor.getString(index);
                                // Only gallery files whose path ends in "jpg", "jpeg", "png" or
                                // "webp", in any letter case, are decoded. Anything else leaves
                                // bitmap null, so the scaling below throws and the catch leaves
                                // both photos as they were.
                                String lowerKey = objKey.toLowerCase(Locale.US);
                                if (lowerKey.endsWith("jpg")
                                        || lowerKey.endsWith("jpeg")
                                        || lowerKey.endsWith("webp")
                                        || lowerKey.endsWith("png")) {
                                    bitmap = decodeBitmap(resolver, uri);
                                } else {
                                    bitmap = null;
                                }
                            } else {
                                bitmap = decodeBitmap(getContentResolver(), uri);
                            }

                            // 原图保存为照片，缩放图用于显示
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, idPhotoFront.getWidth(),
                                    idPhotoFront.getHeight(), false);
                            if (clickIndex == PHOTO_1_CLICK_2) {
                                photo1 = bitmap;

                                idPhotoFront.setImageBitmap(scaledBitmap);
                                isOneModified = true;
                                System.gc();
                                idPhotoFront.setAdjustViewBounds(true);
                                clickIndex = PHOTO_CLICK_START;
                                System.gc();
                                scaledBitmap = null;
                            }
                            if (clickIndex == PHOTO_2_CLICK_2) {
                                photo2 = bitmap;
                                idPhotoBack.setImageBitmap(scaledBitmap);
                                isAnotherModified = true;
                                System.gc();
                                idPhotoBack.setAdjustViewBounds(true);
                                clickIndex = PHOTO_CLICK_START;
                                System.gc();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
        // A picked bank replaces the shown bank name and the code in registerInfo, and clears the
        // branch.
        if (requestCode == REQUEST_OPENBANK_LIST && CommonBankListActivity.RESULT_BANK_PICKED == resultCode) {
            mOpenBankInfo = (OpenBankInfo) intent.getSerializableExtra("openBankInfo");
            updateBankInfo();
        }
        if (requestCode == REQUEST_AREA_LIST) {
            System.out.println("地区选择");
        }
        // Only the branch code and name are used here. The code goes into the holder for the
        // current accountType, so it survives a later type swap, and the name fills the branch
        // field.
        if (resultCode == QUERY_BANK_BRANCH_RESULT) {
            Bundle bundle = intent.getExtras();
            String provice_name = bundle.getString("provice_name");
            String provice_code = bundle.getString("provice_code");
            String area_name = bundle.getString("area_name");
            String area_code = bundle.getString("area_code");
            String bank_branch_name = bundle.getString("bank_branch_name");
            String bank_branch_code = bundle.getString("bank_branch_code");
            if ("0".equals(accountType)) {
                personBankInfo.bankBranchCode = bank_branch_code;
            } else {
                companyBankInfo.bankBranchCode = bank_branch_code;
            }

            mOpenBankBranchEdit.setText(bank_branch_name);
        }
    }

    /**
     * Clearing the branch text forces a new branch choice, because isBankAccountInfoInputValid
     * rejects an empty branch field.
     */
    private void updateBankInfo() {

        mOpenBankEdit.setText(mOpenBankInfo.bankName);

        registerInfo.setBankName(mOpenBankInfo.bankName);
        registerInfo.setBankNo(mOpenBankInfo.bankNo);
        mOpenBankBranchEdit.setText("");

    }

    /**
     * Blanks every bank field and the bank name and code in registerInfo. Called during an
     * account-type swap, between saving the old type and restoring the new one.
     */
    private void initBankInfo() {
        mOpenBankInfo = null;
        mOpenBankEdit.setText("");

        bankAccountNo.setText("");

        bankAccountName.setText("");

        mOpenBankBranchEdit.setText("");

        registerInfo.setBankName("");
        registerInfo.setBankNo("");

    }

    /**
     * Decodes in two passes. The first reads only the dimensions; the second decodes with a
     * power-of-two sample size, so the larger side ends up close to 1256. An IOException returns
     * whatever was decoded so far, which is null if the first pass failed.
     */
    private Bitmap decodeBitmap(ContentResolver cr, Uri originalUri) {
        Bitmap bitmap = null;
        BitmapFactory.Options newOpts = null;
        try {
            newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = true;
            InputStream is = cr.openInputStream(originalUri);
            BitmapFactory.decodeStream(is, null, newOpts);
            is.close();
            int width = newOpts.outWidth;
            int height = newOpts.outHeight;
            int maxSize = 1256;
            // 解码大小
            int sample = 1;
            if (height > maxSize || width > maxSize) {
                // This computes 2^round(log2(max/1256)). For a 4000x3000 image the ratio is about
                // 3.18, log2 is about 1.67, which rounds to 2, so the sample is 4 and the result
                // is 1000x750. A 1300-pixel image gives log2 of about 0.05, which rounds to 0, so
                // it decodes at full size.
                int heightRatio = (int) Math.pow(
                        2,
                        (int) Math.round(Math.log(maxSize
                                / (double) Math.max(height, width))
                                / Math.log(0.5)));
                sample = heightRatio;
            }

            // A fresh Options object is needed because the first one has inJustDecodeBounds set,
            // which would make the second pass return no bitmap.
            newOpts = new BitmapFactory.Options();
            newOpts.inSampleSize = sample;
            // 以刚才确定的压缩比率，再次加载
            is = cr.openInputStream(originalUri);
            bitmap = BitmapFactory.decodeStream(is, null, newOpts);
            is.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Runs on the worker thread before startResgister. It shrinks both photos to the upload limit,
     * encodes them as JPEG at quality 100 and uploads them with the session ID and the stored
     * identity fields. It returns true only on code "0000". If either photo is null, decodeBitmap
     * throws and the catch path re-enables the button, shows a network message and returns false.
     */
    private boolean postPicData() {
        InputStream img1IS = null;
        InputStream img2IS = null;
        try {
            BusinessApi api = BusinessApi.getInstance();

            Bitmap[] bitmaps = decodeBitmap(photo1, photo2);
            ByteArrayOutputStream byteArrayOutputStream1 = new ByteArrayOutputStream();
            bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream1);
            img1IS = new ByteArrayInputStream(byteArrayOutputStream1.toByteArray());

            // available() on a ByteArrayInputStream is the number of bytes left, here the whole
            // encoded image, so one read fills the array.
            byte[] img1Bytes = new byte[img1IS.available()];
            img1IS.read(img1Bytes);

            ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
            bitmaps[1].compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream2);
            img2IS = new ByteArrayInputStream(byteArrayOutputStream2.toByteArray());


            byte[] img2Bytes = new byte[img2IS.available()];
            img2IS.read(img2Bytes);


            ApiResult result = api.uploadIdCardImages(AppConfig.loginInfo.sessionId, img1Bytes, img2Bytes,
                    registerInfo.getRealName(), registerInfo.getIdCardType(),
                    registerInfo.getIdCardNo(), registerInfo.getEmail()
            );

            if (result.code.equals("0000")) {
                return true;
            } else {
                showMessage(result.message);
                return false;
            }
        } catch (Exception e) {
            defaultHandler.sendEmptyMessage(MESSAGE_WHAT_ENABLE_BUTTON);
            showMessage("网络异常,请稍后重试");
            return false;
        } finally {
            try {
                if (img1IS != null)
                    img1IS.close();
                if (img2IS != null)
                    img2IS.close();
            } catch (IOException e) {
                new AppLogger().logError(e);
            }
        }
    }

    /**
     * A photo whose width and height are both below BITMAP_SIZE is kept as is; otherwise it is
     * scaled so its longer side is BITMAP_SIZE. For example, 800x1200 becomes 400x600, and a
     * 600x400 image is also rescaled because 600 is not below 600.
     */
    private Bitmap[] decodeBitmap(Bitmap bitmap1, Bitmap bitmap2) {
        Bitmap[] bitmaps = new Bitmap[2];

        int image1Width = bitmap1.getWidth();
        int image1Height = bitmap1.getHeight();
        int image2Width = bitmap2.getWidth();
        int image2Height = bitmap2.getHeight();
        if (image1Height < BITMAP_SIZE && image1Width < BITMAP_SIZE) {
            bitmaps[0] = bitmap1;
        } else {
            bitmaps[0] = setBitmapSize(bitmap1, image1Width, image1Height, BITMAP_SIZE);
        }

        if (image2Width < BITMAP_SIZE && image2Height < BITMAP_SIZE) {
            bitmaps[1] = bitmap2;
        } else {
            bitmaps[1] = setBitmapSize(bitmap2, image2Width, image2Height, BITMAP_SIZE);
        }
        return bitmaps;
    }

    /**
     * Keeps the aspect ratio, with the short side truncated by the int cast. For example, 1200x900
     * is landscape and becomes 600x450. A square image takes the portrait branch and becomes
     * 600x600.
     */
    private Bitmap setBitmapSize(Bitmap bitmap, int imageWidth, int imageHeight, int longSizeLength) {
        if (imageWidth > imageHeight) {
            // 横向
            return Bitmap.createScaledBitmap(bitmap, longSizeLength, (int) (imageHeight
                    / ((double) imageWidth / longSizeLength)), false);

        } else {
            // 竖向
            return Bitmap.createScaledBitmap(bitmap, (int) (imageWidth / ((double) imageHeight
                    / longSizeLength)), longSizeLength, false);

        }
    }

    /**
     * 获取身份证照片
     */
    private void getIdCardPicture(final String picPaths01, final String picPaths02) {
        // Downloads the front and back ID images on a plain thread using the login session and
        // user ID. Each download has its own try, so one failing does not stop the other.
        // LOADING_ID_PIC_FINISHED is sent even when a download fails, and the progress dialog is
        // hidden in finally.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BusinessApi api = BusinessApi.getInstance();
                    InputStream istream = null;
                    showProgressDialog("正在载入身份证照片...");
                    try {
                        if (picPaths01 != null && !"".equals(picPaths01)) {
                            istream = api.downloadIdCardImage(AppConfig.loginInfo.sessionId
                                    , AppConfig.loginInfo.userId
                                    , picPaths01);
                            if (istream != null) {
                                photo1 = BitmapLoader.decodeStream(istream, 2);
                                istream.close();
                            }
                        }
                    } catch (Exception e) {
                        new AppLogger().logError(e);
                    }

                    try {
                        if (picPaths02 != null && !"".equals(picPaths02)) {
                            istream = api.downloadIdCardImage(AppConfig.loginInfo.sessionId
                                    , AppConfig.loginInfo.userId
                                    , picPaths02);
                            if (istream != null) {
                                photo2 = BitmapLoader.decodeStream(istream, 2);
                                istream.close();
                            }
                        }
                    } catch (Exception e) {
                        new AppLogger().logError(e);
                    }

                    defaultHandler.sendEmptyMessage(LOADING_ID_PIC_FINISHED);
                } catch (Exception e) {
                    exceptionFilter(e);
                } finally {
                    hideProgressDialog();
                }

            }
        }).start();
    }

    /**
     * Touches that reach the activity itself, outside views that consume them, hide the keyboard
     * on ACTION_DOWN. The event still goes to the base class.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Frees the full-size ID bitmaps. The scaled copies shown in the image views are separate
     * bitmaps.
     */
    @Override
    protected void onDestroy() {
        if (photo1 != null) {
            photo1.recycle();
        }
        if (photo2 != null) {
            photo2.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows a single-button prompt with the given text. Used for missing bank, branch and
     * account-type choices.
     */
    private void showInputTipsDialog(String msg) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage(msg);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Returns true for any input, so the card check in registerThread and registerThreadWithFCode
     * never stops a submission.
     */
    private boolean isCardNoLegal(String cardNo, String bankName) {
        return true;
    }

    /**
     * Builds the region dialog from three cascaded spinners: province, city and district. Each
     * selection rebuilds the next spinner's adapter from the children of the chosen entry, found
     * through the stored indices, and records the choice in selectionRegion.
     */
    private class SpinnerDialog extends AlertDialog.Builder {

        /**
         * Positions of the selected province and city, used to find the child lists for the next
         * spinner.
         */
        private int cityIndex;
        private int provinceIndex;

        public AreaInfo getSelectionRegion() {
            return selectionRegion;
        }

        private AreaInfo selectionRegion;

        private SpinnerDialog(final Context context, final List<Region> regions) {
            super(context);
            init(context, regions);
        }

        private void init(final Context context, final List<Region> regions) {
            setTitle("请点击选择");
            final LinearLayout linearLayout = (LinearLayout) LayoutInflater
                    .from(context).inflate(getLayout("fenvetix_spinner_dialog"), null);
            Spinner provinceSpinner = (Spinner) linearLayout.findViewById(getId("province"));
            provinceSpinner.setAdapter(new RegionAdapter(context, regions));
            provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A new AreaInfo on every province change drops any earlier city and district,
                    // so the chain never mixes levels from two provinces.
                    Region region = (Region) parent.getItemAtPosition(position);
                    selectionRegion = new AreaInfo();
                    selectionRegion.setName(region.getName());
                    selectionRegion.setCode(region.getCode());
                    SpinnerDialog.this.provinceIndex = position;
                    Spinner citySpinner = (Spinner) linearLayout.findViewById(getId("city"));
                    // The city list is the children of the selected province, and the district
                    // list below is the children of the selected city under that province.
                    citySpinner.setAdapter(new RegionAdapter(context, regions.get(provinceIndex).getChildren()));
                    citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            Region region = (Region) parent.getItemAtPosition(position);
                            selectionRegion.getChild().setCode(region.getCode());
                            selectionRegion.getChild().setName(region.getName());
                            Spinner areaSpinner = (Spinner) linearLayout.findViewById(getId("region"));
                            SpinnerDialog.this.cityIndex = position;
                            areaSpinner.setAdapter(new RegionAdapter(context, regions.get(provinceIndex)
                                    .getChildren().get(cityIndex).getChildren()));
                            areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    Region region = (Region) parent.getItemAtPosition(position);
                                    selectionRegion.getChild().getChild().setCode(region.getCode());
                                    selectionRegion.getChild().getChild().setName(region.getName());
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            setView(linearLayout);
        }

        /**
         * Adapter over one level of the region tree that shows each region's name. getView reuses
         * convertView when it is given one.
         */
        private class RegionAdapter extends BaseAdapter {

            private List<Region> regionList;
            private Context context;

            private RegionAdapter(final Context context, final List<Region> regions) {
                this.context = context;
                this.regionList = regions;
            }

            @Override
            public int getCount() {
                return this.regionList.size();
            }

            @Override
            public Object getItem(int position) {
                return regionList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = null;
                if (convertView == null) {
                    view = LayoutInflater.from(context).inflate(getLayout("fenvetix_region_list_item"), null);
                } else {
                    view = convertView;
                }
                TextView textView = (TextView) view.findViewById(getId("tv"));
                textView.setText(this.regionList.get(position).getName());
                return view;
            }
        }

        /**
         * One level of a province, city and district chain. getChild creates an empty child on
         * first access, so callers can walk down three levels without null checks.
         */
        public class AreaInfo {

            public AreaInfo getChild() {
                if (child == null)
                    child = new AreaInfo();
                return child;
            }

            public void setChild(AreaInfo child) {
                this.child = child;
            }

            private AreaInfo child;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            private String name;
            private String code;

            @Override
            public String toString() {
                return "AreaInfo{" +
                        "name='" + name + '\'' +
                        ", code='" + code + '\'' +
                        ", child=" + child +
                        '}';
            }

            /**
             * This builds a label such as "province-city-district". Each part after the first is
             * added only when its name is set. It reads the city level through getChild(), so a
             * missing city level is created empty.
             */
            public String getInfo() {
                StringBuffer buffer = new StringBuffer();
                buffer.append(name);
                // For example, names "A", "B" and null give "A-B". A null city name stops at "A"
                // even when a district name is set.
                if (getChild().getName() != null) {
                    buffer.append("-");
                    buffer.append(child.getName());
                    if (child.getChild().getName() != null) {
                        buffer.append("-");
                        buffer.append(child.getChild().getName());
                    }
                }
                return buffer.toString();
            }
        }
    }
}
