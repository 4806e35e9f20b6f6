package com.fenvetix.cashier.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvetix.cashier.device.driver.SwiperInfo;
import com.fenvetix.cashier.device.driver.SwiperManager;
import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.swiper.connect.ProcessEventType;
import com.fenvetix.cashier.swiper.connect.SwipeConnectController;
import com.fenvetix.cashier.swiper.connect.SwipeEventListener;
import com.fenvetix.cashier.swiper.connect.SwiperManagerHandler;

/**
 * A screen that pays with the card reader. The subclass makes swiperManagerHandler; each time
 * the screen shows, the reader is checked (checkConnection), and once it is validated the read
 * starts (onValidateDeviceSucceed). The card's data reaches startPayment, and the subclass ends
 * the transaction with handTransResult, which reports it by transInfo.resultCode.
 */
public abstract class FenvetixBaseActivity extends BaseActivity implements SwipeEventListener,
        SwipeConnectController.ConnectionListener {
    protected Context me = this;
    protected PaymentForCallTransInfo transInfo;
    protected SwiperManagerHandler swiperManagerHandler;
    /** Set by screens that are a flow's first screen: leaving them ends the flow. */
    protected boolean isEntranceActivity;
    protected boolean isActivityAlive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActivityAlive = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. connect() returns at once if the reader is validated or being
        // checked, so this does not restart a read.
        checkConnection();
    }

    /** Finds and validates the reader unless that is done or under way. */
    protected void checkConnection() {
        // Null until the subclass makes it; calls before then do nothing.
        if (swiperManagerHandler != null) {
            swiperManagerHandler.connect();
        }
    }

    /** A reader was plugged in: it is validated before the read starts. */
    protected void validateSwiperDevice(SwiperManager swiperManager) {
        checkConnection();
    }

    public void onValidateDeviceSucceed() {
    }

    public void onValidateTransInfoSucceed(PaymentForCallTransInfo info) {
    }

    public void onValidateTransInfoFailed(Exception e) {
    }

    /** Sends the card's data to the server; the subclass's business. */
    public void startPayment(SwiperInfo swiperInfo) {
    }

    protected abstract void reSwipe();

    protected abstract void reInputPin();

    public abstract void onPaymentSucceed(PaymentForCallTransInfo paymentInfo);

    public abstract void onPaymentFailed(PaymentForCallTransInfo paymentInfo);

    public abstract void onPaymentTimeout(PaymentForCallTransInfo paymentInfo);

    /**
     * Reports the transaction by transInfo.resultCode (1 success, -1 failure, 0 unknown) on the
     * main thread, after a chip card has heard the verdict.
     */
    protected void handTransResult() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (swiperManagerHandler != null) {
                    // The verdict reaches the chip card before the screen hears the outcome. Only
                    // resultCode 1 counts as approved.
                    swiperManagerHandler.completeIcTransaction(transInfo.resultCode == 1);
                }
                switch (transInfo.resultCode) {
                    case 1:
                        onPaymentSucceed(transInfo);
                        break;
                    case -1:
                        onPaymentFailed(transInfo);
                        break;
                    // Any code other than 1 and -1, including 0, is treated as a timeout.
                    default:
                        onPaymentTimeout(transInfo);
                        break;
                }
            }
        });
    }

    // ---- SwipeEventListener

    public void onProcessEvent(ProcessEventType event, SwiperInfo info) {
        if (event == ProcessEventType.SWIPE_TIMEOUT || event == ProcessEventType.PIN_INPUT_TIMEOUT) {
            // transInfo must be set before the read starts, because a timeout writes errMsg into
            // it.
            transInfo.errMsg = event == ProcessEventType.SWIPE_TIMEOUT ? "刷卡超时" : "密码输入超时";
            onPaymentFailed(transInfo);
        }
    }

    /** A swiped card with its PIN: pay. */
    public void onMscProcessEnd(SwiperInfo info) {
        startPayment(info);
    }

    /** A chip card with its PIN: pay. */
    public void onRequestUploadIC55(SwiperInfo info) {
        startPayment(info);
    }

    /** The chip card's transaction certificate, after the server's verdict. */
    public void requestUploadTc(SwiperInfo info) {
    }

    public void onNotifyFinish(String description) {
        // Every end message closes the screen; the description is not shown here.
        finish();
    }

    // ---- SwipeConnectController.ConnectionListener

    public void onConnectionState(SwipeConnectController.ConnectionState state) {
    }

    public void notifyFinish() {
        // The controller finishing, for example without a reader, also closes the screen.
        finish();
    }

    public void swipeTypeValidated() {
        onValidateDeviceSucceed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reader was bound to the user (OpenSwiperActivity): validate it again.
        if (requestCode == SwipeConnectController.REQUEST_CODE && resultCode == Activity.RESULT_OK
                && swiperManagerHandler != null) {
            // recheck() clears validated, so the newly bound reader is checked again and the read
            // then starts.
            swiperManagerHandler.recheck();
        }
    }

    @Override
    protected void onDestroy() {
        isActivityAlive = false;
        // Released before the screen is torn down. The handler's listener becomes null, so posted
        // events no longer reach this screen.
        if (swiperManagerHandler != null) {
            swiperManagerHandler.release();
        }
        super.onDestroy();
    }
}
