/*
 * Runs a card-reader payment on a phone, driven by the PaymentForCallTransInfo in the "trans_info"
 * intent extra. initUI reads that extra, fills the confirm list and creates one
 * SwiperManagerHandler with this activity as its listener. Reader events arrive in onProcessEvent,
 * which updates the prompt and tip image; DEVICE_PLUGGED starts device validation, and
 * onValidateDeviceSucceed then starts the swipe. The payment callbacks retarget the incoming
 * intent to the next screen, or show the failure panel with a re-swipe button. initUI must run
 * before any callback, because the views and transInfo it sets are used everywhere else.
 */
package com.fenvetix.cashier.ui.phone;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.device.driver.SwiperInfo;
import com.fenvetix.cashier.device.driver.SwiperManager;
import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.network.api.BusinessApi;
import com.fenvetix.cashier.swiper.connect.ProcessEventType;
import com.fenvetix.cashier.swiper.connect.SwiperManagerHandler;
import com.fenvetix.cashier.swiper.connect.SwipeConnectController;
import com.fenvetix.cashier.ui.FenvetixBaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;
import com.fenvetix.cashier.ui.component.VerticalListView;

import org.json.JSONObject;

/**
 * Screen that connects the card reader, runs the swipe and PIN steps, and hands the result to the
 * signature or result screen. It implements the swiper callbacks declared by FenvetixBaseActivity.
 */
public class CommonPaymentActivity extends FenvetixBaseActivity {
    /**
     * showSwipeView and showErrorView toggle swipeLayout and errorView as a pair, so only one of
     * the swipe panel and the failure panel is visible.
     */
    protected LinearLayout swipeLayout;
    protected LinearLayout errorView;
    protected ProgressBar progressBar;
    protected TextView tips;
    protected TextView prompt;
    protected TextView bottomTips;
    protected TextView errorMsg;
    protected TextView secTitle;
    protected ImageView tipsImage;
    protected VerticalListView confirmInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(getClass().getName(), " onCreateAction" + getIntent().getAction() + getIntent().getPackage() + getIntent().toString());
        super.onCreate(savedInstanceState);
        // The layout, ids, colors and drawables are all looked up by resource name strings through
        // getLayout, getId, getColor and getDrawable.
        setContentView(getLayout("fenvetix_phone_activity_validate"));
        initUI();
    }

    @Override
    protected void initUI() {
        initNavigation();
        // The "trans_info" extra is required: the next lines dereference transInfo without a null
        // check.
        transInfo = (PaymentForCallTransInfo) getIntent().getSerializableExtra("trans_info");
        confirmInfo = (VerticalListView) findViewById(getId("confirm_info"));
        Log.e(getClass().getName(), "MerNo = " + transInfo.getMerNo());
        // This needs confirmInfo, so the findViewById just above must come first.
        updateConfirmInfo();

        prompt = (TextView) findViewById(getId("prompt"));
        prompt.setText("请连接您的刷卡器");
        bottomTips = (TextView) findViewById(getId("bottom_tips"));
        errorMsg = (TextView) findViewById(getId("failed_reason"));
        errorView = (LinearLayout) findViewById(getId("failed_layout"));
        swipeLayout = (LinearLayout) findViewById(getId("image_layout"));
        progressBar = (ProgressBar) findViewById(getId("progress_bar"));
        tipsImage = (ImageView) findViewById(getId("tips_image"));
        secTitle = (TextView) findViewById(getId("sec_title"));
        showNavigationBack();

        ((BtnWithTopLine) findViewById(getId("re_swip"))).setBtnText("重新" + transInfo.getRepayName());
        ((BtnWithTopLine) findViewById(getId("goback_app"))).setBtnText("返回");
        findViewById(getId("re_swip")).setOnClickListener(reswipeClick);
        findViewById(getId("goback_app")).setOnClickListener(backClick);
        // Creating the swiper handler here means reader events can reach the callbacks below once
        // initUI finishes.
        initSwiper();
        setTitle(transInfo.getTransTitle());
    }

    protected void updateConfirmInfo() {
        // Clearing first keeps rows from doubling when this runs again after
        // onValidateTransInfoSucceed replaces transInfo.
        confirmInfo.removeAllViews();
        confirmInfo.addList(this,transInfo.getConfirmInfo(),true,getResources().getColor(getColor("fenvetix_white")));
    }

    protected void setProgressVisibility(boolean isVisible) {
        if (isVisible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the bar's space, so the prompt layout does not
            // shift when the spinner hides.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    protected void updatePrompt(String text) {
        prompt.setText(text);
    }

    private void updateTipPic(String drawableStr) {
        tipsImage.setImageDrawable(getResources().getDrawable(getDrawable(drawableStr)));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The early return makes this idempotent, so the calls from initUI and
     * onValidateTransInfoSucceed produce one handler and one listener registration.
     */
    public void initSwiper() {
        if (swiperManagerHandler != null) {
            return;
        }
        swiperManagerHandler = new SwiperManagerHandler(this, SwipeConnectController.class);
        swiperManagerHandler.setListener(this);
    }

    @Override
    protected void reSwipe() {
        // Restarts the swipe with the current transInfo; the re_swip button on the failure panel
        // calls this.
        startSwiper();
    }

    @Override
    protected void reInputPin() {
        // Needs swiperManagerHandler to exist, which initSwiper guarantees once initUI has run.
        swiperManagerHandler.restartPinInput();
    }

    @Override
    public void onNotifyFinish(String tips) {
        finish();
    }

    @Override
    public void notifyFinish() {
        finish();
    }

    @Override
    public void onPaymentSucceed(PaymentForCallTransInfo paymentInfo) {
        hideProgressDialog();
        // The callback may arrive off the main thread, so the screen switch is posted with
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reusing getIntent() and changing only its target class passes on every original
                // extra, including "trans_info" and "param".
                Intent intent = getIntent();
                // If isSignatureNeeded() is true the user goes to BillSignatureActivity; otherwise
                // straight to ConfirmResultActivity.
                if (transInfo.isSignatureNeeded()) {
                    intent.setClass(CommonPaymentActivity.this, BillSignatureActivity.class);
                } else {
                    intent.setClass(CommonPaymentActivity.this, ConfirmResultActivity.class);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onPaymentFailed(PaymentForCallTransInfo paymentInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                // The user stays on this screen and sees transInfo.errMsg, with "重新…" to retry and
                // "返回" to leave.
                showErrorView();
            }
        });

    }

    @Override
    public void onPaymentTimeout(PaymentForCallTransInfo paymentInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                Intent intent = getIntent();
                // A timeout skips the error panel; ConfirmResultActivity chooses its title and
                // icon from resultCode.
                intent.setClass(CommonPaymentActivity.this, ConfirmResultActivity.class);
                startActivity(intent);
            }
        });

    }

    protected void showErrorView() {
        // The message is read at call time, so it reflects whatever errMsg the payment flow last
        // set.
        errorMsg.setText(transInfo.errMsg);
        errorView.setVisibility(View.VISIBLE);
        swipeLayout.setVisibility(View.GONE);
    }

    protected void showSwipeView() {
        errorView.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProcessEvent(final ProcessEventType event, SwiperInfo swipeInfo) {
        // The base handling runs before the screen-specific prompt and image updates.
        super.onProcessEvent(event, swipeInfo);
        switch (event) {
            case SEARCHING:
                updatePrompt("正在搜索蓝牙设备");
                break;
            case DEVICE_PLUGGED:
                updatePrompt("检测刷卡器连接……");
                // Validation runs against the SwiperManager singleton; its success path,
                // onValidateDeviceSucceed, is what starts the swipe.
                validateSwiperDevice(SwiperManager.getInstance(me));
                break;
            case DEVICE_UNPLUGGED:
                updatePrompt("断开连接");
                updateTipPic("fenvetix_connect");
                break;
            case VALIDATION_START:
                updatePrompt("正在验证您的设备");
                break;
            case RND_ERROR:
                updatePrompt("密码输入错误,请重新刷卡交易");
                break;
            case SIGN_UP_FAILED:
                updatePrompt("设备验证未通过");
                break;
            case SIGN_UP_SUCCESS:
                updatePrompt("设备验证通过");
                break;
            case WAITING_FOR_CARD_SWIPE:
                // When the card is awaited, the failure panel and spinner are hidden because the
                // next step is the user's.
                showSwipeView();
                setProgressVisibility(false);
                updatePrompt("请用刷卡器刷卡/插卡……");
                updateTipPic("fenvetix_swipe_both");
                break;
            case WAITING_FOR_PIN_INPUT:
                // The masked card number from the reader is stored on transInfo before the PIN
                // prompt.
                transInfo.setPaymentCardNo(swipeInfo.getMaskedPan());
                updateTipPic("fenvetix_input_pin");
                updatePrompt("请用刷卡器输入密码并按确认键……");
                break;
            case SWIPE_TIMEOUT:
                updatePrompt("刷卡超时");
                break;
            case PIN_INPUT_COMPLETE:
                updatePrompt("正在交易……");
                break;
            case PIN_INPUT_TIMEOUT:
                updatePrompt("密码输入超时");
                break;
            // Other event types leave the prompt as it is; only the base handler acts on them.
            default:
                break;
        }
    }

//  请求后台验证交易参数
    private void validateTransData() {
        // The "param" extra is sent when present; otherwise defaultParam is sent.
        final String para = getIntent().getStringExtra("param");
        runOnBackThread("validate params", new Runnable() {
            @Override
            public void run() {
                try {
                    // The dialog covers the request, and the finally block hides it on success and
                    // on failure.
                    showProgressDialog("正在验证商户信息");
                    ApiResult requestResult = BusinessApi.getInstance().payBusiness(para != null ? para : defaultParam);
                    // Only code "0000" counts as success. Other codes are thrown as
                    // IllegalStateException carrying the server message, so the one catch block
                    // reports both server rejections and request errors through
                    // onValidateTransInfoFailed on the UI thread.
                    if ("0000".equals(requestResult.code)) {
                        JSONObject data = (JSONObject) requestResult.payload;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    } else {
                        throw new IllegalStateException(requestResult.message);
                    }
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onValidateTransInfoFailed(e);
                        }
                    });
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    @Override
    public void onConnectionState(SwipeConnectController.ConnectionState connectionState) {
        super.onConnectionState(connectionState);
    }

    @Override
    public void onValidateTransInfoSucceed(PaymentForCallTransInfo info) {
        // This is safe to repeat because initSwiper returns early when a handler exists.
        initSwiper();
        transInfo = info;
        // These values go into static AppConfig fields, so they are shared process-wide with any
        // code that reads AppConfig.
        AppConfig.TransType.userToken = transInfo.getUserToken();
        AppConfig.TransType.userId = transInfo.getUserId();
        AppConfig.TransType.phoneNumber = transInfo.getPhoneNumber();
        AppConfig.minCode = transInfo.getMinCode();
        // Redraws the confirm rows from the newly received info.
        updateConfirmInfo();
    }

    @Override
    public void onValidateTransInfoFailed(Exception e) {
        showErrorMessage(e);
    }

    @Override
    public void onValidateDeviceSucceed() {
        super.onValidateDeviceSucceed();
        // A validated device starts the swipe; the only other path is reSwipe.
        startSwiper();
    }

    protected void startSwiper() {
        // The transaction type name and amount are read from transInfo at call time, so a replaced
        // transInfo takes effect on the next swipe.
        swiperManagerHandler.startSwipe(transInfo.getTransTypeName(), transInfo.getSwipeAmount());
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onNavigationBackPressed() {
        super.onNavigationBackPressed();
    }

    @Override
    public void onMscProcessEnd(SwiperInfo swipeInfo) {
        super.onMscProcessEnd(swipeInfo);
        // After the base handling, both this and onRequestUploadIC55 show the same in-progress
        // prompt.
        updatePrompt("正在交易……");
    }

    @Override
    public void onRequestUploadIC55(SwiperInfo swipeInfo) {
        super.onRequestUploadIC55(swipeInfo);
        updatePrompt("正在交易……");
    }

    protected void showProgressDialog() {
        // Calls the one-argument overload with a null message.
        showProgressDialog(null);
    }

    private View.OnClickListener reswipeClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            reSwipe();
        }
    };

    private View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            onBackPressed();
        }
    };

    /**
     * Fallback request payload for payBusiness, used when the intent has no "param" extra; it is
     * sent exactly as written.
     */
    private final String defaultParam ="eydjaGFyc2V0JzondXRmLTgnLCdjaGFubmVsQ29kZSc6J1Q0MDAwMDAxJywndmVyc2lvbkNvZGUn " +
"OicxJywncGFyYW1zJzoncWl4bm9UdmRSazdZaTZ4NTJ0bGV4cVowSzgzR0pKdytzQVh1cFh4OFVs " +
"T3hQSkZRZ0w2R0p3QTBjQ1kvRTAycHFLNUlXVU5NNzhqVg0KUzVaV1NSa1FZTmE3OVljei8rS0M3 " +
"eEx1K0JjT2Qxd0lIbzQzZlBkdHhJK2xzSVBrclBpeHp2NVlOZjdyNS9jTHFPU0VDM2J6UFc0QQ0K " +
"aTJDL24vekVKSTQ3UExEOHZzMXI3THlubVBvNG9GejRWUFNuemhEWjFlcHBwaVJOU3Zrb2x1WGox " +
"ZFpXWnVWQW9YbVUxaW1WdWJqKw0KS21Ud1RJdm15OTZQblpINC80VGxNMWxaUTdEMHdEYU45ZW9E " +
"bHJLWXUvclpRVzlUejUycE1PK0R1Mjl1UDJmWjgvZS81SEtpQjZvRA0KTXp2MjBEcWZuQ3ZiWGRn " +
"SmJ2VVpBVlVVLzFwQ2x5Vko4ZWk3dDZRc3RxcWJvSnlrWmtGNWo2bkk4a1RZSmxzRnNIelNIMzUv " +
"UXZVdQ0KSGtPOGtubE1mNkw3ZFRzc2VJTlNrRFBHZ21IWTY0UlRJeUViRlYyUXlRS3dkeFI1dk1R " +
"RVpqZTRValdjMzJzUzZVT09XelloZ0N0MA0KRjNZN240OThydk5FMCtVWWRoY2pnZXUyVTVBWDR5 " +
"M1VnRk1lNys5WVl2eUF5OTJSN09rQVQyMFAnLCdzaWduJzonUlZoUnBzVGpqN2J1bTlmTklzeW5G " +
"K21sVTVNS1k5czBPMEVhbVNDV0MzK3ZpaFA1bzAwY3AwQ2JlS01ZVDZJNE9GRjZYYWh6aWh6Yw0K " +
"UEVHNXBVNlJKOFMwcFZWNm04eGdoUEhVcVpWZmFPaXlYTjBxSUwwd0JjS3pQOUNmNVcyTjZ2a1N1 " +
"SmhhQTdjVkplZEhUUnZqNitiZA0KYU1TVTRyQzVxVnNaZVZQdTdkZz0nfQ=";
}
