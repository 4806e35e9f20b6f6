/*
 * Runs a merchant sign-up and correction form covering identity, two ID photos, merchant name,
 * region, address and a bank account, then submits it. initUI wires the views and either fills the
 * form from the cached AppConfig.shoudanRegisterInfo or fetches it in the background and fills it
 * when it arrives; modifyModeInit applies it and locks fields by auth state and by the read-only
 * list. The photo pickers set clickIndex, and onActivityResult reads it to decide which of
 * photo1/photo2 the returned image replaces. isInputValid copies the form into registerInfo.
 * registerThread then uploads the photos and submits the order on a background task, using
 * defaultHandler for any UI work. Bank details are kept per account type in two BankInfo snapshots
 * that are swapped when the tab changes.
 */
package com.fenvetix.cashier.ui.common;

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
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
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
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;
import com.fenvetix.cashier.ui.component.SpaceTextWatcher;
import com.fenvetix.cashier.ui.core.BusinessCode;
import com.fenvetix.cashier.ui.core.BusinessListener;
import com.fenvetix.cashier.ui.custom.CustomDialog;
import com.fenvetix.cashier.util.BitmapLoader;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.util.ResourceHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class CorrectMerchantInfoActivity extends BaseActivity {

    /**
     * Request object that isInputValid fills and startResgister submits. modifyModeInit replaces
     * it with the shared AppConfig.shoudanRegisterInfo instance, so after that every form edit
     * writes into the cached registration itself.
     */
    private ShoudanRegisterInfo registerInfo = new ShoudanRegisterInfo();

    private InputMethodManager imm;

    private EditText id, realName, email, bankAccountNo, bankAccountName, mrchName, mrchAddress;
    private TextView mOpenBankEdit;
    private TextView mOpenBankBranchEdit;
    private ImageView idPhotoFront, idPhotoBack;
    private BtnWithTopLine registerComfirm;

    /**
     * Full-size front and back ID images. The image views show only scaled copies, while
     * postPicData uploads these bitmaps and onDestroy recycles them.
     */
    protected Bitmap photo1, photo2;

    private Uri imgUri;

    private RadioButton companyAccount, individualAccount;

    /**
     * Holds COMPANY_ACCOUNT ("1") or INDIVIDUAL_ACCOUNT ("0"). It decides which bank list is
     * opened, which BankInfo receives branch codes and whether the account name must equal the
     * real name.
     */
    private String accountType;

    private final String COMPANY_ACCOUNT = "1";         // 对公
    private final String INDIVIDUAL_ACCOUNT = "0";      // 对私

    /**
     * What codes handled by defaultHandler. Background tasks send them so that view changes run on
     * the handler's thread.
     */
    private final int MESSAGE_WHAT_RESULT_SUCCESS = 21;
    private final int MESSAGE_WHAT_ENABLE_BUTTON = 24;
    private final int LOADING_ID_PIC_FINISHED = 26;

    /**
     * Passed as the request code when the branch screen is opened, but onActivityResult matches it
     * against resultCode, so a branch result is recognised by the code the returning screen sets.
     */
    public static final int QUERY_BANK_BRANCH_RESULT = 816;

    private static final int REQUEST_AREA_LIST = 560;

    private static final int REQUEST_OPENBANK_LIST = 99;

    private OpenBankInfo mOpenBankInfo;

    private PaymentForCallTransInfo paymentForCallTransInfo;

    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Region dialog built from the first successful region download and reused afterwards, so
     * later opens skip the network call.
     */
    private Dialog areaSelecitonDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_correct_merchant_info"));
        initUI();
    }

    /**
     * The region list is read only when the dialog is first built. Once areaSelecitonDialog
     * exists, the argument is ignored, which is why getChina passes null then.
     */
    private void showAreaSelectionDialog(List<BusinessApi2.Region> list) {
        if (areaSelecitonDialog == null) {
            SpinnerDialog spinnerDialog = new SpinnerDialog(this, list);
            spinnerDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Copies the choice into registerInfo only on confirm, so scrolling the
                    // spinners and then cancelling leaves the saved region unchanged. getInfo
                    // joins the levels with dashes: province "A", city "B" and district "C" show
                    // as "A-B-C".
                    SpinnerDialog.AreaInfo info = spinnerDialog.getSelectionRegion();
                    ((TextView)findViewById(getId("userAddress_province"))).setText(info.getInfo());
                    // Province, city and district values come from the AreaInfo chain. getChild
                    // creates an empty level when one is missing, so an unselected level gives
                    // null values instead of an exception.
                    registerInfo.setProvince(info.getName());
                    registerInfo.setProvinceCode(info.getCode());
                    registerInfo.setCity(info.getChild().getName());
                    registerInfo.setBusinessNo(info.getChild().getCode());
                    registerInfo.setDistrict(info.getChild().getChild().getName());
                    registerInfo.setDistrictCode(info.getChild().getChild().getCode());
                }
            });
            // Cancel only closes the dialog. The cached dialog and registerInfo are left as they
            // were.
            spinnerDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            areaSelecitonDialog = spinnerDialog.create();
        }
        areaSelecitonDialog.show();
    }

    /**
     * The first tap downloads the region tree on a TaskRegistry task with a progress dialog, which
     * is hidden in finally. If the download fails, only the stack trace is printed and
     * areaSelecitonDialog stays null, so the next tap tries again.
     */
    private void getChina() {
        if (areaSelecitonDialog == null) {
            TaskRegistry.startTask("get china", new Runnable() {
                @Override
                public void run() {
                    showProgressDialog(null);
                    try {
                        final List<BusinessApi2.Region> regions = BusinessApi2.getInstance().getRegionTree("G_MT_AREA");
                        // The dialog touches views, so it is built on defaultHandler's thread
                        // rather than on the download task.
                        defaultHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showAreaSelectionDialog(regions);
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
     * Highlights the labels of fields the stored registration flags. Each label's view tag is the
     * key passed to hasTag; matching labels turn orange and the rest keep their colour. With no
     * stored registration nothing changes.
     */
    private void setEditTagRed() {
        if (AppConfig.shoudanRegisterInfo == null) {
            return;
        }
        int[] tagIds = new int[8];
        tagIds[0] = getId("id_tag");
        tagIds[1] = getId("name_tag");
        tagIds[2] = getId("email_tag");
        tagIds[3] = getId("mer_name_tag");
        tagIds[4] = getId("mer_addr_tag");
        tagIds[5] = getId("bank_tag");
        tagIds[6] = getId("bank_account_tag");
        tagIds[7] = getId("account_name_tag");
        for (int tagId : tagIds) {
            if (AppConfig.shoudanRegisterInfo.hasTag((String) findViewById(tagId).getTag())) {
                ((TextView) findViewById(tagId)).setTextColor(getResources().getColor(getColor("fenvetix_orange")));
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a tip dialog. Values that
     * passed earlier checks are already written into registerInfo, so a rejected attempt can still
     * have updated some fields. The ID card type is set to "ID" on every call.
     */
    protected boolean isInputValid() {
        registerInfo.setIdCardType("ID");
        String idCardNo = id.getText().toString().trim();
        if (idCardNo.length() == 0 || !CommonUtils2.isValidIdCard(idCardNo)) {
            showInputTipsDialog("您未输入身份证号,或者输入不正确");
            return false;
        }
        registerInfo.setIdCardNo(idCardNo);

        String name = realName.getText().toString().trim();
        if (name.length() == 0) {
            showInputTipsDialog("您未输入真实姓名,或者输入不正确");
            return false;
        }
        registerInfo.setRealName(name);

        String mail = email.getText().toString().trim();
        if (mail.length() == 0 || !CommonUtils2.isValidEmail(mail)) {
            showInputTipsDialog("您未输入电子邮件,或者输入不正确");
            return false;
        }
        registerInfo.setEmail(mail);

        // Both flags must be true. They become true when a picked or captured photo is applied in
        // onActivityResult, when downloaded photos are shown by defaultHandler, or in
        // setUsrInfoUnEditable if the photos are already loaded.
        if (!isOneModified || !isAnotherModified) {
            showInputTipsDialog("您未提交身份证正反面");
            return false;
        }

        String businessName = mrchName.getText().toString().trim();
        if (businessName.length() == 0) {
            showInputTipsDialog("您未输入商户名,或者输入不正确");
            return false;
        }
        // 商户名按 GBK 字节计算长度
        try {
            // Decoding the GBK bytes as ISO8859_1 gives one char per byte, so the length equals
            // the GBK byte count. ASCII letters count 1 and common CJK characters count 2, so 32
            // CJK characters (64 bytes) pass and 33 (66 bytes) are rejected. If the encoding
            // throws, the check is skipped and the name is accepted.
            if (new String(businessName.getBytes("GBK"), "ISO8859_1").length() > 64) {
                showInputTipsDialog("商户名称过长");
                return false;
            }
        } catch (Exception e) {
        }
        registerInfo.setBusinessName(businessName);

        // Only an area equal to the empty string fails here; a null area passes this check.
        if ("".equals(registerInfo.getArea())) {
            showInputTipsDialog("请选择地区");
            return false;
        }

        String homeAddr = mrchAddress.getText().toString().trim();
        if ("".equals(homeAddr)) {
            showInputTipsDialog("您未输入经营地址,或者输入不正确");
            return false;
        }
        registerInfo.setHomeAddr(homeAddr);
        registerInfo.setAccountType(accountType);

        // The bank code comes from the bank picker (updateBankInfo), from the stored registration,
        // or from a BankInfo restored on a tab switch. The visible bank name alone does not
        // satisfy this check.
        if (registerInfo.getBankNo() == null || registerInfo.getBankNo().length() == 0) {
            showInputTipsDialog("未选择开户行");
            return false;
        }

        // The branch is checked by its visible text, but the code that is sent comes from the
        // BankInfo of the current account type. That code was set from the branch screen's result
        // or from the stored registration.
        String bankBranch = mOpenBankBranchEdit.getText().toString().trim();
        if (bankBranch == null || "".equals(bankBranch)) {
            showInputTipsDialog("未选择支行");
            return false;
        }
        if (INDIVIDUAL_ACCOUNT.equals(accountType)) {
            registerInfo.setSubBankCode(personBankInfo.bankBranchCode);
        } else {
            registerInfo.setSubBankCode(companyBankInfo.bankBranchCode);
        }

        // Spaces are removed before the length check, so "6222 0000" counts as 8 characters.
        // Accepted lengths are 1 to 32.
        String accountNo = bankAccountNo.getText().toString().trim().replace(" ", "");
        if (accountNo.length() == 0 || accountNo.length() > 32) {
            showInputTipsDialog("您未输入银行帐号,或者输入不正确");
            return false;
        }
        registerInfo.setAccountNo(accountNo);

        String accountName = bankAccountName.getText().toString().trim();
        if (accountName.length() == 0) {
            showInputTipsDialog("您未输入开户名,或者输入不正确");
            return false;
        }
        // For individual accounts the account name must equal the trimmed real name exactly.
        // Company accounts skip this check.
        if (INDIVIDUAL_ACCOUNT.equals(accountType) && !accountName.equals(name)) {
            showInputTipsDialog("真实姓名和开户姓名必须一致");
            return false;
        }
        registerInfo.setAccountName(accountName);
        return true;
    }

    /**
     * Created in a field initializer with the no-argument constructor, so it is bound to the
     * looper of the thread that constructs the activity. Background tasks post here to update
     * views.
     */
    private Handler defaultHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case MESSAGE_WHAT_RESULT_SUCCESS:
                    showToast("修改成功");
                    break;
                case MESSAGE_WHAT_ENABLE_BUTTON:
                    // registerThread sends this after every submit attempt, and postPicData also
                    // sends it when the upload throws.
                    enableView(registerComfirm);
                    break;
                case LOADING_ID_PIC_FINISHED:
                    // Handles the finish of getIdCardPicture. Each downloaded photo is scaled to
                    // the current size of its view and its flag set, so validation accepts stored
                    // photos without a new pick. A slot with no photo is made clickable so the
                    // user can supply one.
                    ImageView tempFront = (ImageView) findViewById(getId("shoudan_id_photo_front"));
                    if (photo1 != null) {
                        // With authStatus equal to "REJECT" the bitmap is scaled as it is;
                        // otherwise BitmapLoader.processBitmap runs on it first.
                        if (authStatus.equals("REJECT")) {
                            tempFront.setImageBitmap(Bitmap.createScaledBitmap(photo1, idPhotoFront.getWidth(),
                                    idPhotoFront.getHeight(), false));
                            isOneModified = true;
                        } else {
                            tempFront.setImageBitmap(Bitmap.createScaledBitmap(BitmapLoader.processBitmap(photo1), idPhotoFront.getWidth(),
                                    idPhotoFront.getHeight(), false));
                            isOneModified = true;
                        }
                    } else {
                        tempFront.setClickable(true);
                    }
                    ImageView tempBack = (ImageView) findViewById(getId("shoudan_id_photo_back"));
                    if (photo2 != null) {
                        if (authStatus.equals("REJECT")) {
                            tempBack.setImageBitmap(Bitmap.createScaledBitmap(photo2, idPhotoBack.getWidth(),
                                    idPhotoBack.getHeight(), false));
                            isAnotherModified = true;
                        } else {
                            tempBack.setImageBitmap(Bitmap.createScaledBitmap(BitmapLoader.processBitmap(photo2), idPhotoBack.getWidth(),
                                    idPhotoBack.getHeight(), false));
                            isAnotherModified = true;
                        }
                    } else {
                        tempBack.setClickable(true);
                    }
                    break;
            }
        }
    };
    private String authStatus = "REJECT";

    /**
     * The "trans_info" extra must be present, because its security param is read right away.
     * Listeners are attached before any stored data is applied, and the last step picks the cached
     * registration or a background fetch.
     */
    @Override
    protected void initUI() {
        initNavigation();
        setTitle("商户开通");
        paymentForCallTransInfo = (PaymentForCallTransInfo) getIntent().getSerializableExtra("trans_info");
        // Sets the business code on the payment object that startResgister later calls
        // onPaymentSuccess and retryPay on.
        fenvetixPayment.setBusinessCode(BusinessCode.DEVICE_BIND);
        registerInfo.setBankParam(paymentForCallTransInfo.getSecurityParam());
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 导航条
        ((TextView) findViewById(getId("fenvetix_cashier_id_titlebar_title"))).setText("商户开通");

        // 实名信息
        id = (EditText) findViewById(getId("idCardId"));
        realName = (EditText) findViewById(getId("realName"));
        email = (EditText) findViewById(getId("email"));

        id.addTextChangedListener(new SpaceTextWatcher());
        realName.addTextChangedListener(new SpaceTextWatcher());
        email.addTextChangedListener(new SpaceTextWatcher());

        // 身份证照片
        idPhotoFront = (ImageView) findViewById(getId("shoudan_id_photo_front"));
        idPhotoFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records which slot is being replaced before the picker opens. onActivityResult
                // reads clickIndex to route the returned image.
                clickIndex = PHOTO_1_CLICK_2;
                takePhotos();
            }
        });
        idPhotoBack = (ImageView) findViewById(getId("shoudan_id_photo_back"));
        idPhotoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickIndex = PHOTO_2_CLICK_2;
                takePhotos();
            }
        });

        // 商户
        mrchName = (EditText) findViewById(getId("businessName"));
        mrchName.addTextChangedListener(new SpaceTextWatcher());
        mrchAddress = (EditText) findViewById(getId("userAddress_homeAddr"));
        mrchAddress.addTextChangedListener(new SpaceTextWatcher());

        mOpenBankEdit = (TextView) findViewById(getId("bankName"));
        mOpenBankEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS, the same value onTouchEvent uses.
                // The keyboard is hidden before another screen opens.
                if (getCurrentFocus() != null && ((CorrectMerchantInfoActivity.this.getCurrentFocus().getWindowToken() != null)))
                    CorrectMerchantInfoActivity.this.imm.hideSoftInputFromWindow(CorrectMerchantInfoActivity.this.getCurrentFocus()
                            .getWindowToken(), 2);
                Intent intent;
                // Company and individual accounts open the bank list with different list
                // arguments, "18X_2" and "18X". The branch text is cleared at once because a
                // branch belongs to a bank; registerInfo's bank changes only if a bank is actually
                // picked.
                if (accountType.equals(COMPANY_ACCOUNT)) {
                    intent = CommonBankListActivity.getIntent(CorrectMerchantInfoActivity.this, "", "18X_2");
                } else {
                    intent = CommonBankListActivity.getIntent(CorrectMerchantInfoActivity.this, "", "18X");
                }
                startActivityForResult(intent, REQUEST_OPENBANK_LIST);
                mOpenBankBranchEdit.setText("");
            }
        });

        // 支行
        mOpenBankBranchEdit = (TextView) findViewById(getId("subBankCode"));
        mOpenBankBranchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CorrectMerchantInfoActivity.this.getCurrentFocus() != null
                        && CorrectMerchantInfoActivity.this.getCurrentFocus().getWindowToken() != null)
                    imm.hideSoftInputFromWindow(CorrectMerchantInfoActivity.this.getCurrentFocus().getWindowToken(), 2);
                // The branch screen needs a chosen bank. It receives the bank name and code from
                // registerInfo, not from the text view.
                String bankName = mOpenBankEdit.getText().toString().trim();
                if ((bankName != null) && (!"".equals(bankName))) {
                    Intent intent = new Intent(CorrectMerchantInfoActivity.this,
                            FenvetixRegisterBankBranchActivity.class);
                    intent.putExtra("bank_name", registerInfo.getBankName());
                    intent.putExtra("bank_code", registerInfo.getBankNo());
                    startActivityForResult(intent, QUERY_BANK_BRANCH_RESULT);
                } else {
                    showInputTipsDialog("未选择开户行");
                }
            }
        });


        // 银行卡
        bankAccountNo = (EditText) findViewById(getId("accountNo"));
        // Digit filter. Spaces are stripped first, and any edit that leaves a non-digit is undone
        // by restoring the text captured in beforeTextChanged; for example, typing "a" after "123"
        // gives "123a", the digit strip leaves "a", and "123" is put back. cursorIndex is read
        // once, when the watcher is created.
        bankAccountNo.addTextChangedListener(new TextWatcher() {
            String before;
            int cursorIndex = bankAccountNo.getSelectionEnd();

            public void afterTextChanged(Editable editable) {
                StringBuffer buffer = new StringBuffer(editable.toString());
                if (buffer.toString().contains(" ")) {
                    bankAccountNo.setText(buffer.toString().replace(" ", ""));
                    bankAccountNo.setSelection(cursorIndex);
                }
                String temp = "[\\d]";
                temp = Pattern.compile(temp).matcher(buffer).replaceAll("").trim();
                if (!"".equals(temp.trim())) {
                    bankAccountNo.setText(before);
                    bankAccountNo.setSelection(cursorIndex);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start,
                                          int count, int after) {
                before = sequence.toString();
            }

            public void onTextChanged(CharSequence sequence, int start,
                                      int before, int count) {
            }
        });
        bankAccountName = (EditText) findViewById(getId("accountName"));
        // A second watcher on the same field. Watchers run in the order they were added, so it
        // runs after the digit filter on every change.
        bankAccountNo.addTextChangedListener(new SpaceTextWatcher());
        bankAccountName.addTextChangedListener(new SpaceTextWatcher());


        // 提交确认按钮
        registerComfirm = (BtnWithTopLine) findViewById(getId("shoudan_register_comfirm"));
        registerComfirm.setBtnText("确定");
        registerComfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until registerThread posts MESSAGE_WHAT_ENABLE_BUTTON,
                // which blocks a second submit while one is running. onResume also re-enables it.
                if (isInputValid()) {
                    disableView(registerComfirm);
                    registerThread();
                }
            }
        });

        // 账户类型
        accountType = INDIVIDUAL_ACCOUNT;
        // Individual is the default account type; modifyModeInit may replace it with the stored
        // type.
        companyAccount = ((RadioButton) findViewById(getId("radio_enterprise_account")));
        individualAccount = ((RadioButton) findViewById(getId("radio_private_account")));
        companyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                companyAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_right_selected"));
                individualAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_left_normal"));
                // Leaving the individual tab: the visible fields are saved into personBankInfo
                // first, because initBankInfo then clears both the views and registerInfo's bank.
                // The company snapshot is restored after that. The branch code is not copied here;
                // it stays in the BankInfo where the branch result or the stored data put it.
                personBankInfo.bankName = mOpenBankEdit.getText().toString();
                personBankInfo.bankbranch = mOpenBankBranchEdit.getText().toString();
                personBankInfo.bankNo = registerInfo.getBankNo();
                personBankInfo.accountNo = bankAccountNo.getText().toString();
                personBankInfo.accountName = bankAccountName.getText().toString();
                initBankInfo();
                mOpenBankEdit.setText(companyBankInfo.bankName);
                bankAccountName.setText(companyBankInfo.accountName);
                bankAccountNo.setText(companyBankInfo.accountNo);
                mOpenBankBranchEdit.setText(companyBankInfo.bankbranch);
                registerInfo.setBankName(companyBankInfo.bankName);
                registerInfo.setBankNo(companyBankInfo.bankNo);
                accountType = COMPANY_ACCOUNT;
                // The selected tab is disabled so it cannot fire again and repeat the
                // save-clear-restore swap on itself.
                disableView(companyAccount);
                enableView(individualAccount);
            }
        });

        individualAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                companyAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_right_normal"));
                individualAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_left_selected"));

                // Mirror of the company switch: the company values are saved before the clear,
                // then the individual snapshot is restored.
                companyBankInfo.bankName = mOpenBankEdit.getText().toString();
                companyBankInfo.bankNo = registerInfo.getBankNo();
                companyBankInfo.accountNo = bankAccountNo.getText().toString();
                companyBankInfo.accountName = bankAccountName.getText().toString();
                companyBankInfo.bankbranch = mOpenBankBranchEdit.getText().toString();

                initBankInfo();
                mOpenBankEdit.setText(personBankInfo.bankName);
                bankAccountName.setText(personBankInfo.accountName);
                bankAccountNo.setText(personBankInfo.accountNo);
                mOpenBankBranchEdit.setText(personBankInfo.bankbranch);
                registerInfo.setBankName(personBankInfo.bankName);
                registerInfo.setBankNo(personBankInfo.bankNo);
                accountType = INDIVIDUAL_ACCOUNT;
                disableView(individualAccount);
                enableView(companyAccount);
            }
        });

        // 地区
        findViewById(getId("userAddress_province")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CorrectMerchantInfoActivity.this.getCurrentFocus() != null
                        && CorrectMerchantInfoActivity.this.getCurrentFocus().getWindowToken() != null)
                    imm.hideSoftInputFromWindow(CorrectMerchantInfoActivity.this.getCurrentFocus().getWindowToken(), 2);
                // Opens the region picker, downloading the region tree on the first use.
                getChina();
            }
        });

        // With a cached registration the form is filled and highlighted right away; otherwise it
        // is fetched and applied when it arrives.
        if (AppConfig.shoudanRegisterInfo != null) {
            modifyModeInit();
            setEditTagRed();
        } else {
            loadRegisterInfo();
        }
    }

    /**
     * The merchant's registration as the server keeps it: the form shows it, the fields the server
     * refused stay open to correct. Without one (nothing registered yet) the form stays empty.
     */
    private void loadRegisterInfo() {
        // getUserInfo runs on a TaskRegistry task. Only a successful result is cached in AppConfig
        // and applied, inside runOnUiThread because it touches views. A failed result or an
        // exception leaves the form as it is, and an exception is logged.
        TaskRegistry.startTask("merchantInfo", new Runnable() {
            @Override
            public void run() {
                try {
                    final ShoudanRegisterInfo info = BusinessApi2.getInstance().getUserInfo();
                    if (info.isSuccess()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                AppConfig.shoudanRegisterInfo = info;
                                modifyModeInit();
                                setEditTagRed();
                            }
                        });
                    }
                } catch (Exception e) {
                    CommonUtils2.logException(e);
                }
            }
        });
    }

    private void modifyModeInit() {
        // The local variable shadows the field; this.registerInfo is read below for the address
        // summary.
        ShoudanRegisterInfo registerInfo = AppConfig.shoudanRegisterInfo;
        if (registerInfo == null) {
            return;
        }
        // Adopting the stored object brings in its bank code, branch and account data, which
        // isInputValid needs to pass the bank check without a new pick.
        this.registerInfo = registerInfo;
        // The photo download runs on its own thread, and the fields below are filled before it
        // finishes. Its handler message sets photo1, photo2 and their flags later.
        getIdCardPicture(registerInfo.getPicPath1(), registerInfo.getPicPath2());
        // 实名信息
        id.setText(registerInfo.getIdCardNo());
        realName.setText(registerInfo.getRealName());
        email.setText(registerInfo.getEmail());

        // 地区
        ((TextView) findViewById(getId("userAddress_province"))).setText(this.registerInfo.getAddressSummary());

        // 商户
        mrchName.setText(registerInfo.getBusinessName());
        mrchAddress.setText(registerInfo.getHomeAddr());

        // 账户类型
        accountType = registerInfo.getAccountType();
        // A null or unrecognised type falls back to individual.
        if (accountType != null) {
            if (!accountType.equals(INDIVIDUAL_ACCOUNT)
                    && !accountType.equals(COMPANY_ACCOUNT))
                accountType = INDIVIDUAL_ACCOUNT;
        } else {
            accountType = INDIVIDUAL_ACCOUNT;
        }


        // Sets the tab backgrounds from accountType, the same way onResume does.
        if (accountType.equals(INDIVIDUAL_ACCOUNT)) {
            companyAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_right_normal"));
            individualAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_left_selected"));
            individualAccount.setChecked(true);
            disableView(individualAccount);
            enableView(companyAccount);
            // Only the BankInfo for the stored account type gets the stored branch code and name.
            // The other snapshot keeps its empty defaults until the user fills it.
            personBankInfo.bankBranchCode = registerInfo.getSubBankCode();
            personBankInfo.bankbranch = registerInfo.getBankBranch();
        } else {
            companyAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_right_selected"));
            individualAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_left_normal"));
            companyAccount.setChecked(true);
            disableView(companyAccount);
            enableView(individualAccount);
            companyBankInfo.bankBranchCode = registerInfo.getSubBankCode();
            companyBankInfo.bankbranch = registerInfo.getBankBranch();
        }
        // 开户行
        setOpenBackInfo(registerInfo.getBankName(), registerInfo.getBankNo());

        // 银行卡
        bankAccountNo.setText(registerInfo.getAccountNo());
        bankAccountName.setText(registerInfo.getAccountName());

        // 不同认证状态的回显处理
        if (!AppConfig.userInfoEditable) {
            setUsrInfoUnEditable();
        }
        // Auth states 1, 2 and 4 lock the merchant and bank fields; any other value leaves them
        // editable.
        if (AppConfig.authState == 2 || AppConfig.authState == 1 || AppConfig.authState == 4) {
            setMerchantInfoUnEdita();
        }
        mOpenBankBranchEdit.setText(registerInfo.getBankBranch());

        // tag 字段不可修改
        List<String> result = registerInfo.getReadOnlyFields();
        // The entry "accountType" locks both radio buttons. Every other entry is looked up as a
        // view id name and, if a view is found, made unclickable and unfocusable; unknown names
        // are skipped.
        if (result.contains("accountType")) {
            individualAccount.setClickable(false);
            individualAccount.setFocusable(false);
            companyAccount.setClickable(false);
            companyAccount.setFocusable(false);
        }
        for (String tag : result) {
            if (findViewById(getId(tag)) != null) {
                findViewById(getId(tag)).setClickable(false);
                findViewById(getId(tag)).setFocusable(false);
            }
        }
        // The adopted object gets the security param from this screen's intent, just as initUI set
        // it on the object that was replaced.
        registerInfo.setBankParam(paymentForCallTransInfo.getSecurityParam());
    }

    /**
     * Locks email, merchant name, merchant address, account type, account number, account name,
     * the bank picker and the region picker. The branch picker, ID number, real name and photos
     * are not touched here.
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

        findViewById(getId("bankName")).setClickable(false);
        findViewById(getId("userAddress_province")).setFocusable(false);
        findViewById(getId("userAddress_province")).setClickable(false);
    }

    /**
     * Treats each stored photo that is already loaded as supplied, so validation passes without a
     * new one being picked.
     */
    private void setUsrInfoUnEditable() {
        isOneModified = photo1 != null;
        isAnotherModified = photo2 != null;
        // Locks the photos, ID number and real name. If the stored photos arrive after this runs,
        // defaultHandler sets their flags when it shows them.
        idPhotoFront.setClickable(false);
        idPhotoBack.setClickable(false);
        id.setFocusable(false);
        realName.setFocusable(false);
    }

    /**
     * Only the bank name text is shown; the bank code is already in registerInfo.
     */
    private void setOpenBackInfo(String bankName, String bankNo) {
        mOpenBankEdit.setText(bankName);
    }

    /**
     * Re-enables the confirm button and redraws both tab backgrounds from accountType each time
     * the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        enableView(registerComfirm);
        if (accountType.equals(INDIVIDUAL_ACCOUNT)) {
            companyAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_right_normal"));
            individualAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_left_selected"));
        } else {
            companyAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_right_selected"));
            individualAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_left_normal"));
        }
        super.onResume();
    }

    /**
     * Runs on a TaskRegistry task: shows progress, uploads the photos, submits only if the upload
     * succeeded, then hides progress and re-enables the button through the handler in every case.
     */
    private void registerThread() {
        TaskRegistry.startTask("Register", new Runnable() {
            @Override
            public void run() {
                showProgressDialog("正在提交...");
                boolean postSuccess = postPicData();
                if (postSuccess) {
                    startResgister();
                }
                hideProgressDialog();
                defaultHandler.sendEmptyMessage(MESSAGE_WHAT_ENABLE_BUTTON);
            }
        });
    }

    /**
     * Runs on registerThread's background task. If the submit result is enabled, the
     * "securityParam" from its extra (null if there is no extra) goes to the payment object before
     * retryPay. The success toast message is sent after retryPay returns.
     */
    private void startResgister() {
        try {
            final PayInfo info = BusinessApi2.getInstance().submitOrder(registerInfo);
            if (info.isEnabled()) {
                String bankParam = null;
                if (info.getExtra() != null) {
                    bankParam = info.getExtra().optString("securityParam");
                }
                fenvetixPayment.onPaymentSuccess(bankParam);
                fenvetixPayment.setIfFinish(true);
                fenvetixPayment.retryPay(this, new BusinessListener() {
                    @Override
                    public void onBusinessFailed(BusinessCode code, String errorCode, String errorInfo) {
                        // A business failure shows the error text and exits; a timeout does the
                        // same with a fixed network message.
                        showMessageAndExit(errorInfo);
                    }

                    @Override
                    public void onBusinessSucceed(BusinessCode code, String status) {

                    }

                    @Override
                    public void onBusinessTimeout(BusinessCode code) {
                        showMessageAndExit("网络连接异常");
                    }

                    @Override
                    public void onInterrupted(BusinessCode code, int puttype, String triggerid) {
                        // An interruption shows the trigger id as a toast and closes this screen.
                        showToast(triggerid);
                        finish();
                    }
                }, bankParam);
                defaultHandler.sendEmptyMessage(MESSAGE_WHAT_RESULT_SUCCESS);
            } else {
                // When the result is not enabled, its name is shown as the error and the SDK
                // exits.
                showErrorMsgAndExitSdk(info.getName());
            }
        } catch (Exception e) {
            // Any exception during submit is logged and a generic network error is shown.
            CommonUtils2.logException(e);
            showErrorMessage("网络连接错误");
        }
    }

    /**
     * True when the slot holds a photo that validation accepts. onActivityResult, defaultHandler
     * and setUsrInfoUnEditable set them, and onActivityResult clears one when its photo is being
     * replaced.
     */
    private boolean isOneModified = false;
    private boolean isAnotherModified = false;
    private boolean isNeedUploadPic = false;
    /**
     * Request codes for the camera and gallery. They differ from the bank list code 99 and the
     * branch code 816, which onActivityResult also checks.
     */
    private final int REQ_CODE_CAMERA = 0;
    /**
     * States for clickIndex. START means no slot is waiting; the _2 values mean the front or back
     * slot waits for an image; the _1 values are promoted to _2 when the picker opens.
     */
    public static final int PHOTO_CLICK_START = 0;
    public static final int PHOTO_1_CLICK_1 = 1;
    public static final int PHOTO_2_CLICK_1 = 2;

    public static final int PHOTO_1_CLICK_2 = 3;
    public static final int PHOTO_2_CLICK_2 = 4;

    private int clickIndex = PHOTO_CLICK_START;

    private final int REQ_CODE_PICTURE = 1;
    /**
     * Hides the keyboard, then shows a list dialog with two choices: position 0 opens the gallery
     * and position 1 opens the camera.
     */
    private void takePhotos() {
        if (CorrectMerchantInfoActivity.this.getCurrentFocus() != null
                && CorrectMerchantInfoActivity.this.getCurrentFocus().getWindowToken() != null)
            imm.hideSoftInputFromWindow(CorrectMerchantInfoActivity.this.getCurrentFocus().getWindowToken(), 2);
        String[] str = { "用户相册", "拍照" };
        ListView view = new ListView(CorrectMerchantInfoActivity.this);
        view.setBackgroundColor(Color.WHITE);
        view.setAdapter(new ArrayAdapter(CorrectMerchantInfoActivity.this, ResourceHelper
                .getLayoutId(CorrectMerchantInfoActivity.this, "fenvetix_select_phone_number_item"),
                str));
        final CustomDialog builder = new CustomDialog(CorrectMerchantInfoActivity.this);
        builder.setTitle("请选择身份证照片来源");
        builder.setView(view);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
                                    long itemId) {
                switch (position) {
                    default:
                        break;
                    case 0: {
                        Intent intent = new Intent("android.intent.action.PICK", null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                        startActivityForResult(intent, REQ_CODE_PICTURE);
                        // The _1 to _2 promotion applies only when clickIndex holds a _1 value.
                        // The photo view listeners already set a _2 value, so after them it is
                        // left as it is.
                        if (clickIndex == PHOTO_1_CLICK_1) {
                            clickIndex = PHOTO_1_CLICK_2;
                        } else if (clickIndex == PHOTO_2_CLICK_1) {
                            clickIndex = PHOTO_2_CLICK_2;
                        }
                        break;
                    }
                    case 1: {
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        startActivityForResult(intent, REQ_CODE_CAMERA);
                        if (clickIndex == PHOTO_1_CLICK_1) {
                            clickIndex = PHOTO_1_CLICK_2;
                        } else if (clickIndex == PHOTO_2_CLICK_1) {
                            clickIndex = PHOTO_2_CLICK_2;
                        }
                        break;
                    }
                }
                // The dialog closes after either choice.
                builder.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    private final int POST_IMG_OK = 11;
    private final int POST_IMG_FINISH = 12;
    private final int ERROR_MSG = 13;

    /**
     * Shows a modal tip with one button that cancels it; used for every validation failure.
     */
    private void showInputTipsDialog(String s) {
        CustomDialog dialog = new CustomDialog(CorrectMerchantInfoActivity.this);
        dialog.setTitle("提示");
        dialog.setMessage(s);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The old bitmap for the target slot is dropped and its flag cleared before decoding.
            // If the new image then fails, the slot stays empty and validation asks for it again.
            if ((this.clickIndex == PHOTO_1_CLICK_2) && (this.photo1 != null)) {
                this.photo1 = null;
                this.isOneModified = false;
                System.gc();
            } else if ((this.clickIndex == PHOTO_2_CLICK_2) && (this.photo2 != null)) {
                this.photo2 = null;
                this.isAnotherModified = false;
                System.gc();
            }
            switch (requestCode) {
                case REQ_CODE_CAMERA: {

                    Bitmap photo = null;
                    try {
                        // The camera may return a bitmap in the "data" extra or a content URI;
                        // both are handled. A null intent throws, and the exception is logged.
                        Bundle extras = data.getExtras();
                        if (extras == null) {
                            Uri uri = data.getData();
                            photo = decodeBitmap(getContentResolver(), uri);
                        } else {
                            photo = (Bitmap) extras.get("data");
                        }
                        // After slot 1 takes the image, clickIndex goes back to START, so the slot
                        // 2 check below does not also take the same image.
                        if (this.clickIndex == PHOTO_1_CLICK_2) {
                            this.photo1 = photo;
                            photo = Bitmap.createScaledBitmap(this.photo1, this.idPhotoFront.getWidth(),
                                    this.idPhotoFront.getHeight(), false);
                            this.idPhotoFront.setImageBitmap(photo);
                            this.isOneModified = true;
                            System.gc();
                            this.idPhotoFront.setAdjustViewBounds(true);
                            this.clickIndex = PHOTO_CLICK_START;
                            photo = null;
                            System.gc();
                        }
                        if (this.clickIndex == PHOTO_2_CLICK_2) {
                            this.photo2 = photo;
                            System.gc();
                            photo = Bitmap.createScaledBitmap(this.photo2, this.idPhotoBack.getWidth(),
                                    this.idPhotoBack.getHeight(), false);
                            this.idPhotoBack.setImageBitmap(photo);
                            this.isAnotherModified = true;
                            this.idPhotoBack.setAdjustViewBounds(true);
                            this.clickIndex = PHOTO_CLICK_START;
                            photo = null;
                            System.gc();
                        }
                    } catch (Exception e) {
                        CommonUtils2.logException(e);
                    }
                    break;
                }
                case REQ_CODE_PICTURE: {
                    Uri uri;
                    Bitmap photo = null;
                    try {
                        uri = data.getData();
                        try {
                            ContentResolver contentResolver = getContentResolver();
                            String[] projection = {"_data"};
                            // managedQuery reads the "_data" path column so the file extension can
                            // be checked. If the provider returns no cursor, the URI is decoded
                            // without that check.
                            Cursor cursor = managedQuery(uri, projection, null, null, null);
                            if (cursor != null) {
                                int columnIndex = cursor.getColumnIndexOrThrow("_data");
                                cursor.moveToFirst();
                                String filePath = cursor.getString(columnIndex);
                                // Only files whose stored path ends in jpg, jpeg, png or webp, in
                                // any letter case, are decoded. Otherwise photo stays null, the
                                // scaling below throws, and the error is only printed.
                                String lowerPath = filePath.toLowerCase(Locale.US);
                                if (lowerPath.endsWith("jpg") || lowerPath.endsWith("jpeg")
                                        || lowerPath.endsWith("webp") || lowerPath.endsWith("png")) {
                                    photo = decodeBitmap(contentResolver, uri);
                                }
                            } else {
                                photo = decodeBitmap(getContentResolver(), uri);
                            }
                            // The displayed copy is scaled to the front view's current size for
                            // either slot.
                            Bitmap bitmap = Bitmap.createScaledBitmap(photo, this.idPhotoFront.getWidth(),
                                    this.idPhotoFront.getHeight(), false);
                            if (this.clickIndex == PHOTO_1_CLICK_2) {
                                this.photo1 = photo;
                                this.idPhotoFront.setImageBitmap(bitmap);
                                this.isOneModified = true;
                                System.gc();
                                this.idPhotoFront.setAdjustViewBounds(true);
                                this.clickIndex = PHOTO_CLICK_START;
                                bitmap = null;
                                System.gc();
                            }
                            if (this.clickIndex == PHOTO_2_CLICK_2) {
                                this.photo2 = photo;
                                this.idPhotoBack.setImageBitmap(bitmap);
                                this.isAnotherModified = true;
                                System.gc();
                                this.idPhotoBack.setAdjustViewBounds(true);
                                this.clickIndex = PHOTO_CLICK_START;
                                bitmap = null;
                                System.gc();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        CommonUtils2.logException(e);
                    }
                }
            }
        }

        // A bank pick is handled by its own result code, whatever the RESULT_OK branch above did.
        if ((requestCode == REQUEST_OPENBANK_LIST)
                && (CommonBankListActivity.RESULT_BANK_PICKED == resultCode)) {
            this.mOpenBankInfo = ((OpenBankInfo) data.getSerializableExtra("openBankInfo"));
            updateBankInfo();
        }

        if (requestCode == REQUEST_AREA_LIST) {
            System.out.println("地区选择");
        }

        // Of the extras read, only the branch name is shown and only the branch code is stored.
        // The code goes to the BankInfo of the current type, where "0" equals INDIVIDUAL_ACCOUNT.
        if (resultCode == QUERY_BANK_BRANCH_RESULT) {
            Bundle extras = data.getExtras();
            String provice_name = extras.getString("provice_name");
            String provice_code = extras.getString("provice_code");
            String area_name = extras.getString("area_name");
            String area_code = extras.getString("area_code");
            String bankBranch = extras.getString("bank_branch_name");
            String bankBranchCode = extras.getString("bank_branch_code");
            if ("0".equals(accountType)) {
                personBankInfo.bankBranchCode = bankBranchCode;
            } else {
                companyBankInfo.bankBranchCode = bankBranchCode;
            }
            mOpenBankBranchEdit.setText(bankBranch);
        }
    }

    /**
     * Picking a bank updates the shown name and registerInfo's bank name and code. It also clears
     * the branch text, since a branch belongs to the previous bank.
     */
    private void updateBankInfo() {
        mOpenBankEdit.setText(mOpenBankInfo.bankName);
        registerInfo.setBankName(this.mOpenBankInfo.bankName);
        registerInfo.setBankNo(this.mOpenBankInfo.bankNo);

        mOpenBankBranchEdit.setText("");
    }

    /**
     * Clears the bank views and registerInfo's bank. The two BankInfo snapshots are untouched, so
     * values saved before the call survive for the later restore.
     */
    private void initBankInfo() {
        mOpenBankInfo = null;
        mOpenBankEdit.setText("");
        mOpenBankBranchEdit.setText("");
        bankAccountNo.setText("");
        bankAccountName.setText("");
        registerInfo.setBankName("");
        registerInfo.setBankNo("");
    }

    /**
     * Two-pass decode. The first pass reads only the size (inJustDecodeBounds); the stream is
     * opened again because that pass consumed it. The second pass decodes with a power-of-two
     * sample size. An IOException returns null if it happens before the second decode.
     */
    private Bitmap decodeBitmap(ContentResolver resolver, Uri uri) {
        Bitmap result = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream inputStream = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            // Sample size example: a 4000x3000 image gives log(1256/4000)/log(0.5) ≈ 1.67, which
            // rounds to 2, so inSampleSize is 4 and the result is about 1000x750. A 2000-pixel
            // side gives 0.67, which rounds to 1, so the sample size is 2. Images at most 1256 on
            // both sides keep a size of 1.
            int k = 1256;
            int i = 1;
            // 按 2 的幂缩小采样, 使长边接近 1256
            if ((options.outHeight > k) || (options.outWidth > k)) {
                int j = (int) Math.round(Math.log((double) k / Math.max(options.outHeight, options.outWidth)) / Math.log(0.5D));
                i = (int) Math.pow(2.0D, j);
            }
            // Fresh options, so inJustDecodeBounds is false and the second pass decodes pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = i;
            inputStream = resolver.openInputStream(uri);
            Bitmap decoded = BitmapFactory.decodeStream(inputStream, null, options);
            result = decoded;
            inputStream.close();
        } catch (IOException e) {
            return result;
        }
        return result;
    }

    /**
     * In-memory variant of the same rule: the bitmap is compressed to JPEG at quality 100, its
     * size is read, and a power-of-two sample size is chosen against the 1256 limit. On
     * IOException the input bitmap is returned unchanged.
     */
    private Bitmap decodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream bos;
        InputStream in;
        Bitmap result;
        try {
            bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            in = new ByteArrayInputStream(bos.toByteArray());
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            int maxSize = 1256;
            int scale = 1;
            if (opts.outHeight > maxSize || opts.outWidth > maxSize) {
                int i = (int) Math.round(Math.log(maxSize / (double) Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5D));
                scale = (int) Math.pow(2, i);
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = scale;
            result = BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return bitmap;
        }
        try {
            bos.close();
            in.close();
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Runs on the registration task and needs both photo1 and photo2. Each is first limited to
     * BITMAP_SIZE, then compressed to JPEG at quality 100 and uploaded with the token, real name,
     * ID type, ID number and email. It returns true only for code "0000"; the streams are closed
     * in finally.
     */
    private boolean postPicData() {
        InputStream frontPhotoIS = null;
        InputStream backPhotoIS = null;
        ByteArrayOutputStream temp;

        try {
            BusinessApi api = BusinessApi.getInstance();
            Bitmap[] bitmaps = decodeBitmap(this.photo1, this.photo2);
            temp = new ByteArrayOutputStream();
            bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 100, temp);
            frontPhotoIS = new ByteArrayInputStream(temp.toByteArray());
            // For a ByteArrayInputStream, available() is the full remaining length, so this single
            // read fills the array with the whole JPEG.
            byte[] frontPhotoData = new byte[frontPhotoIS.available()];
            frontPhotoIS.read(frontPhotoData);

            temp = new ByteArrayOutputStream();
            bitmaps[1].compress(Bitmap.CompressFormat.JPEG, 100, temp);
            backPhotoIS = new ByteArrayInputStream(temp.toByteArray());
            byte[] backPhotoData = new byte[backPhotoIS.available()];
            backPhotoIS.read(backPhotoData);

            ApiResult apiResult = api.uploadIdCardImages(AppConfig.loginInfo.token, frontPhotoData, backPhotoData,
                    registerInfo.getRealName(), registerInfo.getIdCardType(), registerInfo.getIdCardNo(),
                    registerInfo.getEmail());
            // Any other code shows the server message, exits the SDK and makes the method return
            // false, so no order is submitted.
            if (!apiResult.code.equals("0000")) {
                showErrorMsgAndExitSdk(apiResult.message);
            } else {
                return true;
            }
        } catch (Exception e) {
            // On an exception the button is re-enabled here as well and a retry message is shown.
            defaultHandler.sendEmptyMessage(MESSAGE_WHAT_ENABLE_BUTTON);
            showErrorMessage("网络异常,请稍后重试");
        } finally {
            try {
                if (frontPhotoIS != null) {
                    frontPhotoIS.close();
                }
                if (backPhotoIS != null) {
                    backPhotoIS.close();
                }
            } catch (IOException e) {
                Log.e("postPicData", e.toString());
            }
        }
        return false;
    }

    /**
     * Upper bound in pixels for each uploaded image side; see decodeBitmap(Bitmap, Bitmap).
     */
    private static int BITMAP_SIZE = 600;

    /**
     * Each image is handled on its own. A bitmap kept as it is must be under 600 on both sides,
     * for example 500x400. One with either side at 600 or more is rescaled so its longer side is
     * exactly 600.
     */
    private Bitmap[] decodeBitmap(Bitmap bitmap1, Bitmap bitmap2) {
        Bitmap[] result = new Bitmap[2];
        int height1 = bitmap1.getHeight();
        int width1 = bitmap1.getWidth();
        int height2 = bitmap2.getHeight();
        int width2 = bitmap2.getWidth();
        if (height1 < BITMAP_SIZE && width1 < BITMAP_SIZE) {
            result[0] = bitmap1;
        } else {
            result[0]  = setBitmapSize(bitmap1, width1, height1, BITMAP_SIZE);
        }
        if (width2 < BITMAP_SIZE && height2 < BITMAP_SIZE) {
            result[1] = bitmap2;
        } else {
            result[1] = setBitmapSize(bitmap2, width2, height2, BITMAP_SIZE);
        }

        return result;
    }

    /**
     * Keeps the aspect ratio with the longer side at fixedSize. A 1200x800 bitmap becomes 600x400
     * (800/(1200/600)), and 800x1200 becomes 400x600. A square falls to the else branch and
     * becomes 600x600.
     */
    private Bitmap setBitmapSize(Bitmap bitmap1, int width, int height, int fixedSize) {
        if (width > height) {
            return Bitmap.createScaledBitmap(bitmap1, fixedSize, (int)(height / ((double)width / fixedSize)), false);
        } else {
            return Bitmap.createScaledBitmap(bitmap1, (int)(width / ((double)height / fixedSize)), fixedSize, false);
        }

    }

    /**
     * Runs on a plain thread with a progress dialog. Front and back are downloaded in separate try
     * blocks, so one failure does not stop the other. The finish message is still sent and shows
     * whatever loaded, and the progress dialog is hidden in finally.
     */
    private void getIdCardPicture(final String front, final String back) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BusinessApi api = BusinessApi.getInstance();
                    CorrectMerchantInfoActivity.this.showProgressDialog("正在载入身份证照片...");
                    try {
                        if (front != null && !"".equals(front)) {
                            InputStream stream = api.downloadIdCardImage(AppConfig.loginInfo.token, AppConfig.loginInfo.userId, front);
                            if (stream != null) {
                                // BitmapLoader.decodeStream is called with argument 2; each stream
                                // is closed after its decode.
                                photo1 = BitmapLoader.decodeStream(stream, 2);
                                stream.close();
                            }
                        }
                    } catch (Exception e) {
                        CommonUtils2.logException(e);
                    }
                    try {
                        if (back != null && !"".equals(back)) {
                            InputStream stream = api.downloadIdCardImage(AppConfig.loginInfo.token, AppConfig.loginInfo.userId, back);
                            if (stream != null) {
                                photo2 = BitmapLoader.decodeStream(stream, 2);
                                stream.close();
                            }
                        }
                    } catch (Exception e) {
                        CommonUtils2.logException(e);
                    }
                    CorrectMerchantInfoActivity.this.defaultHandler.sendEmptyMessage(LOADING_ID_PIC_FINISHED);
                } catch (Exception e) {
                    showErrorMessage(e);
                } finally {
                    CorrectMerchantInfoActivity.this.hideProgressDialog();
                }
            }
        }).start();
    }

    /**
     * A touch that reaches the activity hides the keyboard when a focused view has a window token.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_DOWN) && (getCurrentFocus() != null)) {
            if (getCurrentFocus().getWindowToken() != null) {
                this.imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Frees the full-size ID bitmaps before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (this.photo1 != null) {
            this.photo1.recycle();
        }
        if (this.photo2 != null) {
            this.photo2.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Disabled views are drawn pressed. The enabled check means a view already disabled keeps its
     * pressed state as it is.
     */
    @Override
    protected void disableView(View v) {
        if ((v != null) && (v.isEnabled())) {
            v.setEnabled(false);
            v.setPressed(true);
        }
    }

    /**
     * Reverses disableView only if the view is currently disabled.
     */
    @Override
    protected void enableView(View v) {
        if ((v != null) && (!v.isEnabled())) {
            v.setEnabled(true);
            v.setPressed(false);
        }
    }

    protected final int PUT_DATA_DIALOG_SHOW = 7;
    protected final int PUT_DATA_DIALOG_CANCEL = 8;

    /**
     * Snapshot of the individual account's bank fields, kept while the company tab is shown.
     */
    private BankInfo personBankInfo = new BankInfo();

    /**
     * Per-account-type bank data. Every field defaults to "", so restoring a type never filled in
     * sets empty text rather than null.
     */
    class BankInfo {
        public String bankName = "";
        public String bankNo = "";
        public String bankbranch = "";
        public String accountNo = "";
        public String accountName = "";
        public String bankBranchCode = "";
    }

    /**
     * Snapshot of the company account's bank fields, kept while the individual tab is shown.
     */
    private BankInfo companyBankInfo = new BankInfo();

    /**
     * Dialog builder with three cascading spinners for province, city and district.
     * selectionRegion holds the current choices, which the confirm button in
     * showAreaSelectionDialog reads.
     */
    private class SpinnerDialog extends AlertDialog.Builder {

        /**
         * provinceIndex and cityIndex remember the chosen positions so the next level's children
         * can be found in the region list.
         */
        private AreaInfo selectionRegion;
        private int provinceIndex;
        private int cityIndex;

        public AreaInfo getSelectionRegion() {
            return selectionRegion;
        }

        /**
         * One level of the chosen region; child links province to city and city to district.
         */
        public class AreaInfo {
            private String name;
            private String code;

            /**
             * Creates an empty child on first access, so callers can walk two levels down without
             * null checks.
             */
            public AreaInfo getChild() {
                if (child == null) {
                    child = new AreaInfo();
                }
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

            @Override
            public String toString() {
                return "AreaInfo{" +
                        "name='" + name + '\'' +
                        ", code='" + code + '\'' +
                        ", child=" + child +
                        '}';
            }

            /**
             * Appends the city and district names only when they are set. Province "A" with city
             * "B" and no district gives "A-B".
             */
            public String getInfo() {
                StringBuffer sb = new StringBuffer();
                sb.append(name);
                if (getChild().getName() != null) {
                    sb.append("-");
                    sb.append(child.getName());
                    if (child.getChild().getName() != null) {
                        sb.append("-");
                        sb.append(child.getChild().getName());
                    }
                }
                return sb.toString();
            }
        }

        private SpinnerDialog(Context context, List<BusinessApi2.Region> regions) {
            super(context);
            init(context, regions);
        }

        private void init(final Context context, final List<BusinessApi2.Region> regions) {
            setTitle("请点击选择");
            LayoutInflater inflater = LayoutInflater.from(context);
            final LinearLayout linearLayout = (LinearLayout) inflater.inflate(getLayout("fenvetix_spinner_dialog"), null);
            Spinner spinner = (Spinner) linearLayout.findViewById(getId("province"));
            final RegionAdapter dataAdapter = new RegionAdapter(context, regions);
            spinner.setAdapter(dataAdapter);
            // Each province pick starts a new AreaInfo and rebuilds the city spinner from that
            // province's children. The city and district chosen therefore always belong to the
            // selected province.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    BusinessApi2.Region region = (BusinessApi2.Region) adapterView.getItemAtPosition(i);
                    selectionRegion = new AreaInfo();
                    selectionRegion.setName(region.getName());
                    selectionRegion.setCode(region.getCode());
                    provinceIndex = i;
                    Spinner spinner2 = (Spinner) linearLayout.findViewById(getId("city"));
                    final RegionAdapter cityAdapter = new RegionAdapter(context, regions.get(provinceIndex).getChildren());
                    spinner2.setAdapter(cityAdapter);
                    // Each city pick stores the city and rebuilds the district spinner from the
                    // children at provinceIndex and cityIndex.
                    spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            BusinessApi2.Region region = (BusinessApi2.Region) adapterView.getItemAtPosition(i);
                            selectionRegion.getChild().setCode(region.getCode());
                            selectionRegion.getChild().setName(region.getName());
                            Spinner spinner3 = (Spinner) linearLayout.findViewById(getId("region"));
                            cityIndex = i;
                            final RegionAdapter regionAdapter = new RegionAdapter(context, regions.get(provinceIndex).getChildren().get(cityIndex).getChildren());
                            spinner3.setAdapter(regionAdapter);
                            spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    BusinessApi2.Region region = (BusinessApi2.Region) adapterView.getItemAtPosition(i);
                                    // The district pick fills the third level of the chain.
                                    selectionRegion.getChild().getChild().setCode(region.getCode());
                                    selectionRegion.getChild().getChild().setName(region.getName());
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            setView(linearLayout);
        }

        /**
         * Adapter over one level of the region tree. getItem returns the Region object that the
         * spinner listeners cast and read.
         */
        private class RegionAdapter extends BaseAdapter {

            private Context context;

            private List<BusinessApi2.Region> regionList;

            private RegionAdapter(Context context, List<BusinessApi2.Region> regionList) {
                this.context = context;
                this.regionList = regionList;
            }

            @Override
            public int getCount() {
                return regionList.size();
            }

            @Override
            public Object getItem(int i) {
                return regionList.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            /**
             * Reuses the recycled row view when the spinner supplies one, and shows only the
             * region name.
             */
            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(getLayout("fenvetix_region_list_item"), null);
                }
                TextView textView = (TextView) view.findViewById(getId("tv"));
                textView.setText(regionList.get(i).getName());
                return view;
            }
        }
    }

}
