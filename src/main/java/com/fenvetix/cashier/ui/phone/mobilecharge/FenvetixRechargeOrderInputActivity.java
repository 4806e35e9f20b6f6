/*
 * Collects the mobile number to recharge and passes it, with blanks removed, to
 * RechargeSelectAmountActivity together with the channel number and callback URL. The number
 * starts as the owner's phone and can be replaced by a pick from the history screen, by a
 * contact-book pick, or by typing. The isFromHistory and isFromPhoneBook flags remember where the
 * current text came from. When the user edits a picked number, isInputValid reveals a second entry
 * field and asks for the number again before it lets the flow go on. Back handling first offers
 * the key to the number-input handler and only then returns to the caller.
 */
package com.fenvetix.cashier.ui.phone.mobilecharge;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;
import com.fenvetix.cashier.ui.component.CommonNumberInputHandler;
import com.fenvetix.cashier.ui.component.ContactBookHandler;
import com.fenvetix.cashier.ui.component.PhoneNumberInputWatcher;

public class FenvetixRechargeOrderInputActivity extends BaseActivity {

    private BtnWithTopLine nextStepButton;
    private EditText phoneEdit;
    private ImageButton phoneImg;//联系人图标
    private View layoutAgain;
    private EditText editPhoneAgain;

    private CommonNumberInputHandler commonNumberInputHandler;
    private ContactBookHandler contactBookHandler;

    private boolean isFromPhoneBook = false;
    private boolean isFromHistory = false;
    private String phone = "";
    private String channelNo = "";//渠道编号
    private String callbackUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system soft keyboard stays hidden whenever this window gains focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(this.getLayout("fenvetix_activity_shoudan_mobile_recharge_order_input"));
        this.initUI();
    }

    @Override
    protected void initUI() {
        this.initNavigation();
        setTitle("手机充值");
        this.navigationBar.setActionBtnText("历史");
        this.navigationBar.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FenvetixRechargeOrderInputActivity.this, FenvetixRechargeHistoryActivity.class);
                // onActivityResult reads request code 1988 as a history pick and any other
                // successful result as a contact-book pick.
                startActivityForResult(intent, 1988);
            }
        });

        nextStepButton = (BtnWithTopLine) this.findViewById(this.getId("btn_next"));
        phoneEdit = (EditText) this.findViewById(this.getId("edit_phone"));
        phoneEdit.addTextChangedListener(new PhoneNumberInputWatcher());
        phoneImg = (ImageButton) this.findViewById(this.getId("img_btn_u"));
        phoneImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom keyboard is closed before the contact book opens on top of this
                // screen.
                commonNumberInputHandler.hideKeyBoard();
                ContactBookHandler.onContactBookClick(FenvetixRechargeOrderInputActivity.this);
            }
        });
        layoutAgain = this.findViewById(this.getId("layout_again"));
        editPhoneAgain = (EditText) this.findViewById(this.getId("edit_phoneagain"));
        editPhoneAgain.addTextChangedListener(new PhoneNumberInputWatcher());
        // The 13-character limit applies only to the confirmation field; isInputValid strips
        // blanks before it compares the two fields.
        InputFilter.LengthFilter[] fArray = {new InputFilter.LengthFilter(13)};
        editPhoneAgain.setFilters(fArray);
        this.nextStepButton.setBtnText("下一步");
        this.nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonNumberInputHandler.hideKeyBoard();
                nextStep();
            }
        });

        // The click listeners above dereference this field, so it must be assigned before the user
        // can tap anything. The second handler, for the confirmation field, is not stored, so
        // hideKeyBoard and back handling go only through this one.
        commonNumberInputHandler = new CommonNumberInputHandler(FenvetixRechargeOrderInputActivity.this, this.getId("id_input_scroll"),
                phoneEdit, true);
        new CommonNumberInputHandler(FenvetixRechargeOrderInputActivity.this, this.getId("id_input_scroll"),
                editPhoneAgain, true);
        // Runs last, after phoneEdit and layoutAgain are bound, because it writes to both.
        initOwnersPhone();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The input handler gets the back key first, for example to close its keyboard. If it
            // does not consume the key, the activity returns to the caller and then takes default
            // back handling, which ends in onBackPressed.
            if (commonNumberInputHandler.onKeyDown(keyCode, event)) {
                return true;
            } else {
                CommonUtils2.backToCaller(this, channelNo, callbackUrl);
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void nextStep() {
        if (this.isInputValid()) {
            Intent intent = new Intent(this, RechargeSelectAmountActivity.class);
            intent.putExtra("phoneNumber", CommonUtils2.removeBlank(phoneEdit.getText().toString()));
            intent.putExtra("channelNo", channelNo);
            intent.putExtra("callbackUrl", callbackUrl);
            this.startActivity(intent);
        }
    }

    protected boolean isInputValid() {
        // Blanks are removed and the result trimmed, so "138 0013 8000" becomes "13800138000"
        // before any comparison.
        String phone = CommonUtils2.removeBlank(this.phoneEdit.getText().toString()).trim();
        String checkPhoneNo = CommonUtils2.removeBlank(this.editPhoneAgain.getText().toString()).trim();

        // Set when a source mismatch has just revealed the confirmation field. The method then
        // returns false without the other checks, so the user first gets a chance to retype.
        boolean hasShow = false;
        if (isFromPhoneBook) {
            if (!CommonUtils2.isEmpty(phone)) {
                // contactBookHandler is non-null here because isFromPhoneBook is set true only in
                // onActivityResult, right after the handler is created.
                if (!contactBookHandler.numberFromPhoneBook.equals(phone)) {
                    visibleView();
                    this.editPhoneAgain.setText("");
                    this.showToast("您手动输入了手机号码，请再次输入以确认");
                    isFromPhoneBook = false;
                    hasShow = true;
                }
            }
        }

        if (isFromHistory) {
            if (!CommonUtils2.isEmpty(phone)) {
                // The field this.phone holds the number placed by a history pick or by
                // initOwnersPhone. The local variable phone shadows it and holds what is typed
                // now.
                if (!this.phone.equals(phone)) {
                    visibleView();
                    this.editPhoneAgain.setText("");
                    this.showToast("您手动输入了手机号码，请再次输入以确认");
                    // Both flags are cleared, so the next tap skips the source checks and goes to
                    // the normal checks. Those now include the confirmation, because layoutAgain
                    // is visible.
                    isFromPhoneBook = false;
                    isFromHistory = false;
                    hasShow = true;
                }
            }
        }

        if (!hasShow) {
            if (CommonUtils2.isEmpty(phone)) {
                this.showToast("请输入手机号");
                return false;
            } else if (!CommonUtils2.isMobileNumber(CommonUtils2.removeBlank(phone))) {
                this.showToast("请输入的11位有效手机号");
                return false;
            } else if (layoutAgain.getVisibility() == View.VISIBLE) {
                if (CommonUtils2.isEmpty(checkPhoneNo)) {
                    this.showToast("请再次输入手机号");
                    return false;
                } else if (!checkPhoneNo.equals(phone)) {
                    this.showToast("两次输入的手机号不一致");
                    return false;
                }
            }
        }

        // Reached with true only when there was no source mismatch and every check above passed.
        return !hasShow;
    }

    //设置本人手机号
    private void initOwnersPhone() {
        // The owner's number counts as a history pick, so editing it later also triggers the
        // confirmation step.
        isFromHistory = true;
        isFromPhoneBook = false;
        goneView();
        phone = AppConfig.TransType.ownerPhone;//本人手机号
        phoneEdit.setText(phone);
        phoneEdit.setSelection(phoneEdit.getText().toString().length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1988) {
                isFromHistory = true;
                isFromPhoneBook = false;
                goneView();
                // The history screen must return a "phone" extra. It is remembered in the field so
                // isInputValid can detect later edits.
                phone = data.getStringExtra("phone");
                phoneEdit.setText(phone);
                phoneEdit.setSelection(phoneEdit.getText().toString().length());
            } else {
                goneView();
                isFromHistory = false;
                isFromPhoneBook = true;
                // ContactBookHandler fills phoneEdit from the returned data and keeps
                // numberFromPhoneBook for the comparison in isInputValid.
                contactBookHandler = new ContactBookHandler(FenvetixRechargeOrderInputActivity.this, phoneEdit, data);
                contactBookHandler.setPhoneNumberToEditText();
                phoneEdit.setSelection(phoneEdit.getText().toString().length());
            }
        }
    }

    private void visibleView() {
        layoutAgain.setVisibility(View.VISIBLE);
    }

    private void goneView() {
        layoutAgain.setVisibility(View.GONE);
    }

    @Override
    protected void onNavigationBackPressed() {
        usrCancel();
    }

    @Override
    public void onBackPressed() {
        this.usrCancel();
    }
}
