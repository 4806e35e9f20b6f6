/*
 * Runs a full-screen popup where the user types a six-digit pay password twice, then hands the
 * first entry to an OnSubmitListener when both entries match. The grid listener stores the first
 * complete entry in firstPwd, clears the grid, shows a disabled submit button and changes the
 * prompt. A second complete entry enables submit, and onClick either submits or shows a mismatch
 * dialog that resets the popup to first-entry state. The cancel icon closes at once only when
 * nothing would be lost; otherwise it asks for confirmation first. Every dismiss hides the
 * keyboard and notifies the dismiss listener before the window closes.
 */
package com.lanvitor.android.sdk.wallet.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;
import com.lanvitor.android.sdk.wallet.utils.StringUtils;
import com.lanvitor.android.sdk.wallet.widgets.gridpasswordview.GridPasswordView;

public class PayPasswordSetPopWindow extends PopupWindow implements View.OnClickListener {

    private final String TAG = "PayPasswordSetPopWindow";
    protected Context mContext;
    protected View thisView;
    /**
     * True while waiting for the first six digits. It turns false once they are captured, and only
     * the mismatch dialog sets it back to true.
     */
    boolean isFirst = true;
    ConfirmDialog confirmDialog;
    ConfirmDialog cancleDialog;
    /**
     * Holds the first complete entry; submit compares the second entry against it.
     */
    String firstPwd;
    GridPasswordView gpvNormalTwice;
    private Runnable mCancelRunnable;
    private TextView tv_info;
    OnDismissListener mOnDismissListener;
    private OnSubmitListener mOnSubmitListener;
    /**
     * Holds the resource id set by setPromptInfo. A value of 0 means none was set, so a reset
     * falls back to startPromtText, the layout's own prompt captured in initView.
     */
    private int startPromtInfo;
    private CharSequence startPromtText;
    /**
     * When true, the cancel icon always asks for confirmation, even if nothing was typed.
     */
    private boolean hasPrePage;

    /**
     * Holds the message for the cancel confirmation; setTitle can switch it to the modify-password
     * wording.
     */
    private int cancleWinMsg = R.string.giveup_set_password;

    /**
     * The parent view supplies the context and is later the anchor for showAtLocation. Both
     * dialogs are created once here and reused on every show.
     */
    public PayPasswordSetPopWindow(View parentView) {
        super(parentView.getContext());
        mContext = parentView.getContext();
        confirmDialog = new ConfirmDialog(mContext);
        cancleDialog = new ConfirmDialog(mContext);
        this.parentView = parentView;

        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.white));

        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        // Makes the window resize when the soft keyboard opens, so the grid stays above it.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setAnimationStyle(R.style.RLAnimation);

        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);

        thisView = mLayoutInflater.inflate(R.layout.walletsdk_popwindow_pay_password, null);
        this.setContentView(thisView);
        initView();

    }

    /**
     * The runnable runs after the popup is closed through cancel, whether directly or after
     * confirming. It does not run on submit.
     */
    public  void setCancelRunnable(Runnable runnable){
        this.mCancelRunnable = runnable;
    }

    /**
     * 输入错误提示框
     */
    public void showConfimDialog(String title) {
        String confirm = mContext.getResources().getString(R.string.confirm);
        confirmDialog.setMessage(title);
        // Confirming the mismatch puts the popup back to first-entry state. It hides submit,
        // clears the grid, sets isFirst, restores the first prompt and refocuses the grid;
        // firstPwd is overwritten by the next complete entry.
        confirmDialog.setRightButton(confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmDialog.dismiss();
                thisView.findViewById(R.id.tv_submit).setVisibility(View.GONE);
                gpvNormalTwice.clearPassword();
                isFirst = true;
                // For example, after setPromptInfo(R.string.x) the prompt R.string.x is restored
                // here; if setPromptInfo was never called, the layout's original text is restored.
                if (startPromtInfo != 0) {
                    tv_info.setText(startPromtInfo);
                } else {
                    tv_info.setText(startPromtText);
                }
                forceInputViewGetFocus();
            }
        });
        confirmDialog.show();

    }

    /**
     * 取消时提示的dialog
     */
    private void showCanclePopWinDialog(String title) {
        cancleDialog.setMessage(title);
        // Choosing "否" keeps the popup open and clears only the grid. isFirst and firstPwd stay as
        // they were, so the user carries on at the same stage.
        cancleDialog.setLeftButton("否", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancleDialog.dismiss();
                gpvNormalTwice.clearPassword();
                forceInputViewGetFocus();

            }
        }).setRightButton("是", new View.OnClickListener() {
            // Choosing "是" closes the popup through dismiss(), which hides the keyboard and
            // notifies the dismiss listener, and then runs the cancel runnable.
            @Override
            public void onClick(View v) {
                cancleDialog.dismiss();
                dismiss();
                if(mCancelRunnable != null)
                    mCancelRunnable.run();
            }
        });
        cancleDialog.show();
    }

    public void setOnDismissListener(OnDismissListener mOnDismissListener) {
        this.mOnDismissListener = mOnDismissListener;
    }


    /**
     * Installs the two-stage flow on the grid, and only a length of exactly 6 acts. For example,
     * typing 123456 stores it, clears the grid and shows submit disabled; typing 654321 next
     * enables submit, and the comparison happens only on click.
     */
    void onPwdChangedTest() {
        gpvNormalTwice .setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw) {
                if (psw.length() == 6 && isFirst) {
                    gpvNormalTwice.clearPassword();
                    isFirst = false;
                    firstPwd = psw;
                    thisView.findViewById(R.id.tv_submit).setVisibility(View.VISIBLE);
                    thisView.findViewById(R.id.tv_submit).setEnabled(false);
                    tv_info.setText(R.string.reinput_pay_password_info);
                } else if (psw.length() == 6 && !isFirst) {
                    thisView.findViewById(R.id.tv_submit).setEnabled(true);
                }
            }

            @Override
            public void onMaxLength(String psw) {

            }

        });
    }


    /**
     * Any exception from showAtLocation is swallowed, and the focus request is scheduled either
     * way.
     */
    public void show() {
        try {
            showAtLocation(parentView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
        }
        forceInputViewGetFocus();
    }

    protected View parentView;

    /**
     * The focus request is posted on thisView with a 200 ms delay rather than run at once. This
     * puts it after the show or dialog dismissal currently being handled.
     */
    private void forceInputViewGetFocus() {
        thisView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gpvNormalTwice.forceInputViewGetFocus();
            }
        }, 200);
    }


    public void setOnSubmitListener(OnSubmitListener l) {
        mOnSubmitListener = l;
    }

    /**
     * The keyboard is hidden first, while the grid still has a window token. The listener is
     * notified before super.dismiss(), and any exception from super.dismiss() is swallowed.
     */
    @Override
    public void dismiss() {
        hideKeyBoard();
        if (mOnDismissListener != null) {
            mOnDismissListener.onDissmiss();
        }
        try {
            super.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Hides the keyboard only when the grid is attached to a window; a null token skips it.
     */
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (gpvNormalTwice.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(gpvNormalTwice.getWindowToken(), 0);
        }
    }

    /**
     * Must run before any setter, because it caches gpvNormalTwice and tv_info. startPromtText is
     * read here, before setPromptInfo can overwrite tv_info.
     */
    private void initView() {
        thisView.findViewById(R.id.tv_submit).setOnClickListener(this);
        thisView.findViewById(R.id.iv_cancel).setOnClickListener(this);
        gpvNormalTwice = (GridPasswordView) thisView.findViewById(R.id.gpvNormalTwice);
        tv_info = (TextView) thisView.findViewById(R.id.tv_info);
        startPromtText = tv_info.getText();
        thisView.findViewById(R.id.tv_submit).setOnClickListener(this);
        onPwdChangedTest();
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // Returns early when CommonUtils.isFastDoubleClick reports true for this view.
        if (CommonUtils.isFastDoubleClick(v)) {
            return;
        }

        if (id == R.id.iv_cancel) {
            // Confirmation is needed when there is a previous page, the first entry is done, or
            // the grid holds text. For example, on a fresh popup with nothing typed and hasPrePage
            // false, it closes at once and the runnable runs.
            if (hasPrePage || !isFirst || !StringUtils.isBlank(gpvNormalTwice.getPassWord())) {
                showCanclePopWinDialog(mContext.getResources().getString(cancleWinMsg));
            } else {
                dismiss();
                if(mCancelRunnable != null)mCancelRunnable.run();
            }

        } else if (id == R.id.tv_submit) {
            // On a match the listener receives firstPwd, but the popup stays open; closing it is
            // left to the caller.
            if (gpvNormalTwice.getPassWord().equals(firstPwd)) {
                if (mOnSubmitListener != null) {
                    mOnSubmitListener.onSubmit(firstPwd);
                }
            } else {
                showConfimDialog(mContext.getResources().getString(R.string.twice_input_not_same));
            }
        }


    }

    public interface OnDismissListener {
        void onDissmiss();
    }

    public interface OnSubmitListener {
        void onSubmit(String psw);
    }

    /**
     * Only R.string.modify_pay_password changes the cancel message; any other title leaves
     * cancleWinMsg as it was.
     */
    public void setTitle(int title) {
        TextView textView = (TextView) thisView.findViewById(R.id.tv_title);
        textView.setText(title);
        if(title==R.string.modify_pay_password){
            this.cancleWinMsg = R.string.giveup_modify_password;
        }
    }

    /**
     * The prompt is both shown and remembered, so the mismatch reset restores it.
     */
    public void setPromptInfo(int info) {
        TextView textView = (TextView) thisView.findViewById(R.id.tv_info);
        textView.setText(info);
        startPromtInfo = info;
    }

    /**
     * 设置提交按钮文字
     */
    public void setSubmitButtonText(int resId) {
        TextView textView = (TextView) thisView.findViewById(R.id.tv_submit);
        textView.setText(resId);
    }

    public void setHasPrePage(boolean b){
        this.hasPrePage = b;
    }


}
