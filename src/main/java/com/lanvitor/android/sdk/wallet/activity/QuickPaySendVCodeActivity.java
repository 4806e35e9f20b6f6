/*
 * Collects an SMS verification code to bind a bank card for quick pay. A caller serialises a
 * Params bundle into the Intent through start. On the first window focus, a 60-second countdown
 * starts on tv_send_sms, driven by SMSRunnable reposting itself through smsHandler. Pressing
 * resend clears the input, restarts the countdown and requests a new code, storing the new bind
 * number in the shared Params. The submit path then sends that bind number with the typed code to
 * captchaCheck. onStop drops pending ticks and onStart reposts an unfinished countdown, so the
 * remaining seconds pause while the screen is hidden.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.network.ServiceAccessor;
import com.lanvitor.android.sdk.wallet.network.response_data.BankInfoCheckDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.CaptchaCheckDTO;
import com.lanvitor.android.sdk.wallet.utils.BackStackHelper;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;
import com.lanvitor.android.sdk.wallet.utils.NetworkToastUtil;
import com.lanvitor.android.utils.ToastUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

public class QuickPaySendVCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The message code that smsHandler treats as a request to remove pending countdown ticks.
     */
    private static final int MSG_STOP_MESSAGE_VCODE = 0x001;
    private static final String KEY_PARAMS = "key_params";

    private EditText et_validate;
    private TextView tv_submit, tv_send_sms;
    private SMSRunnable smsRunnable;
    /**
     * Makes the countdown start automatically only on the first window focus, not each time focus
     * returns.
     */
    private boolean firstTime = true;//首次获取焦点时开始验证码倒计时
    /**
     * Read from the Intent in initView. sendMessageVCode overwrites its bind number, and the
     * submit request reads it afterwards.
     */
    private Params mParams;

    public static void start(BaseActivity fa, Params params) {
        Intent i = new Intent(fa, QuickPaySendVCodeActivity.class)
                .putExtra(KEY_PARAMS, params);
        fa.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_activity_send_vcode);
        initView();
    }

    private void initView() {
        // The activity must be launched through start, because mParams is used below without a
        // null check.
        mParams = (Params) getIntent().getSerializableExtra(KEY_PARAMS);
        et_validate = (EditText) findViewById(R.id.et_validate);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        et_validate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Submit is enabled only while the code field holds at least one character.
                if (et_validate.getText() == null || et_validate.getText().toString().equals("")) {
                    tv_submit.setEnabled(false);
                } else {
                    tv_submit.setEnabled(true);
                }
            }
        });

        ((TextView) findViewById(R.id.tv_tip)).setText("本次操作需要短信验证，验证码已发送至手机：" + formatTelephone(mParams.mMobile) + "，请按提示操作");
        tv_send_sms = (TextView) findViewById(R.id.tv_send_sms);
        tv_send_sms.setOnClickListener(this);
        // Hides the divider and the voice-code row, leaving SMS as the only visible way to get a
        // code.
        findViewById(R.id.divider).setVisibility(View.GONE);
        TextView tv_send_voice = (TextView) findViewById(R.id.tv_send_voice);
        tv_send_voice.setOnClickListener(this);
        ((ViewGroup) tv_send_voice.getParent()).setVisibility(View.GONE);
        // Holds the button through a weak reference, so a pending tick does not keep the TextView
        // alive.
        smsRunnable = new SMSRunnable(tv_send_sms);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeat taps, so a double tap cannot start two requests or two countdowns.
        if (CommonUtils.isFastDoubleClick(v)) {
            return;
        }
        int i = v.getId();
        if (i == R.id.tv_cancel) {
            CommonUtils.finishActivityWithAnim(this, R.anim.slide_right_out);

        } else if (i == R.id.tv_send_sms) {
            // Clears any earlier code; through the watcher this also disables submit until a new
            // code is typed.
            et_validate.setText("");
            sendMessageVCode();

        } else if (i == R.id.tv_submit) {
            // The new-bind flag is sent as 1 or 0, and an empty card id is sent as null.
            final LoadingDialog loadingDialog = new LoadingDialog(this);
            ServiceAccessor.getWalletSpayService()
                    .captchaCheck(
                            mParams.mBankCardNo, mParams.mUserRealName, mParams.mMobile,
                            mParams.mUserIdCardNo, mParams.mChannelCode,
                            et_validate.getText().toString(), mParams.mBindNo,
                            mParams.mIsNewBind ? 1 : 0,
                            TextUtils.isEmpty(mParams.mBankCardId) ? null : mParams.mBankCardId)
                    .enqueue(new Callback<StdResponse<CaptchaCheckDTO>>() {
                        @Override
                        public void onResponse(
                                Call<StdResponse<CaptchaCheckDTO>> call,
                                Response<StdResponse<CaptchaCheckDTO>> response) {
                            ToastUtil.show("绑定成功");
                            loadingDialog.dismiss();
                            // After the toast and dismissal, the return toward
                            // PayOrRechargeActivity is handed to BackStackHelper with this
                            // activity as the starting point.
                            BackStackHelper.getInstance()
                                    .target(PayOrRechargeActivity.class)
                                    .startFinishProcess(QuickPaySendVCodeActivity.this);
                        }

                        @Override
                        public void onFailure(Call<StdResponse<CaptchaCheckDTO>> call,
                                              Throwable throwable) {
                            loadingDialog.dismiss();
                            NetworkToastUtil.showMessage(throwable, "验证失败");
                        }
                    });

        }
    }

    private void sendMessageVCode() {
        // Greys the button and posts the first tick at once, so the countdown starts before the
        // network reply arrives.
        tv_send_sms.setBackgroundResource(R.drawable.bg_btn_dark_grey_5c);
        // 开始倒计时
        smsHandler.post(smsRunnable);

        // 重新请求验证码
        ServiceAccessor.getWalletSpayService()
                .bankInfoCheck(
                        mParams.mBankCardNo,
                        mParams.mUserRealName, mParams.mMobile, mParams.mUserIdCardNo,
                        mParams.mChannelCode)
                .enqueue(new Callback<StdResponse<BankInfoCheckDTO>>() {
                    @Override
                    public void onResponse(
                            Call<StdResponse<BankInfoCheckDTO>> call,
                            Response<StdResponse<BankInfoCheckDTO>> response) {
                        // 更新绑定号
                        mParams.mBindNo = response.body().getData().bindNo;
                    }

                    @Override
                    public void onFailure(Call<StdResponse<BankInfoCheckDTO>> call, Throwable t) {
                        NetworkToastUtil.showMessage(t, "");
                        // On failure, stops ticking and resets the button so the user can request
                        // again straight away.
                        smsHandler.removeCallbacks(smsRunnable);
                        smsRunnable.reset();
                    }
                });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Window focus arrives once the screen is shown, so the first countdown begins when it is
        // visible rather than in onCreate.
        if (hasFocus && firstTime) {
            firstTime = false;

            tv_send_sms.setBackgroundResource(R.drawable.bg_btn_dark_grey_5c);
            // 开始倒计时
            smsHandler.post(smsRunnable);
        }
    }

    private String formatTelephone(String mMobile) {
        // Masks the middle of the number. For example, 12345678901 (11 characters) becomes
        // 123****8901. Null, empty, or strings of 7 or fewer characters come back unchanged.
        if (mMobile != null && !mMobile.equals("") && mMobile.length() > 7) {
            int length = mMobile.length();
            return mMobile.subSequence(0, 3) + "****" + mMobile.subSequence(length - 4, length);
        }
        return mMobile;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard for whichever view holds focus when the screen pauses.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // time differs from stopTime only during a countdown, so this resumes a paused countdown
        // without starting a new one.
        if (smsRunnable != null && smsRunnable.time != smsRunnable.stopTime) {
            // 恢复未完成的倒计时
            smsHandler.post(smsRunnable);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A null token removes every pending tick and message, freezing the countdown at its
        // current value until onStart.
        smsHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Created during activity construction, so it is bound to that thread's looper, and every tick
     * runs there.
     */
    private final Handler smsHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MSG_STOP_MESSAGE_VCODE:
                    smsHandler.removeCallbacks(smsRunnable);
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    private class SMSRunnable implements Runnable {
        /**
         * Seconds left. stopTime captures this initial 60 as the value to reset to.
         */
        private int time = 60;
        private final int stopTime = time;//倒计时初始值，重置时恢复
        /**
         * Records that a countdown has ticked, so reset labels the button for resending rather
         * than a first send.
         */
        private boolean everRun = false;
        private WeakReference<TextView> smsTextView;

        SMSRunnable(TextView smsTextView) {
            this.smsTextView = new WeakReference<>(smsTextView);
        }

        @Override
        public void run() {
            // Each tick decrements, shows the seconds and reposts itself one second later. From
            // 60, the first tick shows 59s and makes the button unclickable. Once time reaches 0,
            // the next run resets instead of reposting.
            if (time > 0) {
                time--;
                TextView smsTextView = this.smsTextView.get();
                // If the view has been collected, the chain stops because nothing is reposted.
                if (smsTextView != null) {
                    smsTextView.setText(time + "s");

                    smsHandler.postDelayed(this, 1000);

                    if (time == stopTime - 1) {
                        smsTextView.setClickable(false);
                        everRun = true;
                    }
                }
            } else {
                reset();
            }
        }

        private void reset() {
            // Restoring 60 makes onStart see no unfinished countdown. It also re-enables the
            // button and restores its background.
            time = stopTime;
            TextView smsTextView = this.smsTextView.get();
            if (smsTextView != null) {
                smsTextView.setClickable(true);
                if (everRun) {
                    smsTextView.setText("重发短信验证码");
                } else {
                    smsTextView.setText("发送短信验证码");
                }
                smsTextView.setBackgroundResource(R.drawable.bg_brandcolor_5c);
            }
        }
    }

    /**
     * Serializable so it can travel as an Intent extra. The constructor and fields are
     * package-private, so only classes in this package can build or read one.
     */
    public static final class Params implements Serializable {
        /**
         * mMobile starts empty, but the constructor always overwrites it, so it can still be null.
         */
        String mBankCardNo, mChannelCode, mBindNo, mMobile = "", mUserRealName, mUserIdCardNo;
        boolean mIsNewBind;
        String mBankCardId;

        Params(String bankCardNo, String channelCode, String bindNo, String mobile,
               String userRealName, String userIdCardNo, boolean isNewBind, String bankCardId) {
            mBankCardNo = bankCardNo;
            mChannelCode = channelCode;
            mBindNo = bindNo;
            mMobile = mobile;
            mUserRealName = userRealName;
            mUserIdCardNo = userIdCardNo;
            mIsNewBind = isNewBind;
            mBankCardId = bankCardId;
        }
    }
}
