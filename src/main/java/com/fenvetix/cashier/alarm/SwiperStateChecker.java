/*
 * Checks on a background thread whether the card reader can be used for a transaction, and reports
 * the outcome to a SwiperStateListener on the handler's thread. run works through the steps in
 * order. It checks the login, then takes a shortcut when the reader is already connected. Next it
 * makes sure a bound reader id is present, asking the handler thread to initialise the reader and
 * blocking until that is done. Last it queries the server through checkSwiperState, which stores
 * its result in AppConfig.swiperStatus; run maps that status to success, failure or launching the
 * opening screen. The worker thread records failure details in fields and then sends a message,
 * and handleMessage reads those fields and calls the listener.
 */
package com.fenvetix.cashier.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.fenvetix.android.swiper.SwiperType;
import com.fenvetix.cashier.network.api.BusinessApi;
import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.device.KeyLoader;
import com.fenvetix.cashier.device.KeyStore2;
import com.fenvetix.cashier.device.driver.CardReaderStatus;
import com.fenvetix.cashier.device.driver.SwiperManager;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.ui.phone.common.OpenSwiperActivity;
import com.fenvetix.cashier.util.CommonUtils2;

import org.json.JSONObject;

public class SwiperStateChecker implements Handler.Callback, Runnable {

    /**
     * Reason passed to onFailure; FAILED_CAUSE_STATE_NOTUSE is the cause for which run also sets
     * result to the CardReaderStatus that produced it.
     */
    public enum FailureCause {
        FAILED_CAUSE_NOT_LOGGED_IN, /*未登录*/
        FAILED_CAUSE_SWIPER_NOT_MATCH, /*刷卡器与当前账户不匹配*/
        FAILED_CAUSE_GET_SWIPER_STATE_FAIL, /*获取刷卡器状态失败*/
        FAILED_CAUSE_STATE_NOTUSE, /*不可用状态*/
        FAILED_CAUSE_UNTOUCHABLE /* 刷卡器连接失败 */
    }

    /**
     * Message codes sent from the worker thread to handleMessage; any other what value is not
     * handled and returns false.
     */
    private static final int MSG_DONE = 1;
    private static final int MSG_FAILED = 2;
    private static final int MSG_OPEN_SWIPER = 5; /* 打开刷卡器 */
    private static final int MSG_CHECK_COMPLETE = 6;

    private Context context;
    private SwiperManager swiperManager;
    private SwiperStateListener listener;
    private Handler handler;
    /**
     * Monitor shared by run and handleMessage for the MSG_OPEN_SWIPER handshake: the worker waits
     * on it until the handler thread has initialised the reader.
     */
    private final Object lock;
    /**
     * failureCause, result, stateMessage and error are written by the worker thread just before
     * MSG_FAILED and read in handleMessage; nothing resets them between runs of the same checker.
     */
    private FailureCause failureCause;
    private String threadKey;
    private Object result;
    private String stateMessage;
    private Exception error;

    public SwiperStateChecker(Context context, String threadKey,
                              SwiperStateListener listener) {
        this.swiperManager = SwiperManager.getInstance(context);
        // Handler(Callback) binds to the Looper of the constructing thread, so the checker must be
        // built on a thread that has a Looper, and every listener callback runs on that thread.
        this.handler = new Handler(this);
        this.lock = new Object();
        this.threadKey = threadKey;
        this.listener = listener;
        this.context = context;
    }

    /**
     * 创建并启动一个刷卡器状态唯一检测器
     */
    public static SwiperStateChecker create(Context context, String threadKey,
                                            SwiperStateListener listener) {
        // The registry wraps the checker in a new Thread; if a live thread is already registered
        // under threadKey, nothing is started and the checker is still returned.
        SwiperStateChecker checker = new SwiperStateChecker(context, threadKey, listener);
        TaskRegistry.startTask(threadKey, checker);
        return checker;
    }

    public void start() {
        // Each call starts run on a fresh thread, so the same checker can run again once the
        // previous thread under threadKey has terminated; the registry's boolean result is
        // ignored.
        TaskRegistry.startTask(threadKey, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DONE:
                if (listener != null) {
                    listener.onSuccess();
                }
                return true;

            case MSG_FAILED:
                if (listener != null) {
                    listener.onFailure(failureCause, result, stateMessage, error);
                }
                return true;

            case MSG_OPEN_SWIPER:
                this.swiperManager
                        .initSwiper((SwiperType) null);
                // The worker still holds this lock until it enters lock.wait(), so this block
                // cannot notify before the wait has begun and the wakeup is never lost.
                synchronized (lock) {
                    lock.notifyAll(); // 通知工作线程继续业务流程
                }
                return true;

            case MSG_CHECK_COMPLETE:
                this.listener.onCheckStarted();
                return true;
        }

        return false;
    }

    @Override
    public void run() {
        // onPrepare is posted rather than called because run executes on the worker thread; it is
        // queued ahead of every message sent below, so the listener sees it first.
        if (context != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPrepare();
                }
            });
        }

        // 未登录
        if (!CommonUtils2.isLoggedIn()) {
            this.failureCause = SwiperStateChecker.FailureCause.FAILED_CAUSE_NOT_LOGGED_IN;
            this.handler.sendEmptyMessage(MSG_FAILED);
            return;
        }

        // 检查刷卡器目前连接状态，若是已经和刷卡器打开，则不需要再检查状态，直接返回
        if (this.swiperManager.getConnected()) {
            if (this.swiperManager.isReady()) {
                this.handler.sendEmptyMessage(MSG_DONE);
            } else { //刷卡器连接断掉
                this.failureCause = SwiperStateChecker.FailureCause.FAILED_CAUSE_UNTOUCHABLE;
                this.handler.sendEmptyMessage(MSG_FAILED);
            }
            return;
        }

        // BEGIN 检查是否匹配是否可用
        if (!this.swiperManager.isSwiperTypeMatched()) {
            synchronized (lock) {
                this.handler.sendEmptyMessage(SwiperStateChecker.MSG_OPEN_SWIPER);
                try {
                    lock.wait();
                } catch (InterruptedException ignore) {
                }
            } // 否则继续

            // 如果当前连上的刷卡器和用户绑定的不一致，清空此刷卡器记录
            this.swiperManager.validateAndReadKsn();
            if (CommonUtils2.isEmpty(AppConfig.swiperId)) {
                this.failureCause = SwiperStateChecker.FailureCause.FAILED_CAUSE_SWIPER_NOT_MATCH;
                this.handler.sendEmptyMessage(SwiperStateChecker.MSG_FAILED);
                return;
            }
        } else {
            // With a matching type the KSN is read only when no reader id is recorded yet.
            if (CommonUtils2.isEmpty(AppConfig.swiperId)) {
                // 如果当前连上的刷卡器和用户绑定的不一致，清空此刷卡器记录
                this.swiperManager.validateAndReadKsn();
                if (CommonUtils2.isEmpty(AppConfig.swiperId)) {
                    this.failureCause = SwiperStateChecker.FailureCause.FAILED_CAUSE_SWIPER_NOT_MATCH;
                    this.handler.sendEmptyMessage(SwiperStateChecker.MSG_FAILED);
                    return;
                }
            }
        }

        // Reached only with a non-empty AppConfig.swiperId, which checkSwiperState sends to the
        // server.
        this.handler.sendEmptyMessage(MSG_CHECK_COMPLETE);

        // END 以上代码用于保障流程中用到的刷卡器一定是和用户绑定的刷卡器

        try {
            // Any exception from the blocking server call or from key loading becomes
            // FAILED_CAUSE_GET_SWIPER_STATE_FAIL, with the exception passed on as error; the
            // returned text is kept as the message for a later onFailure.
            this.stateMessage = checkSwiperState(context);
        } catch (Exception e) {
            error = e;
            this.failureCause = SwiperStateChecker.FailureCause.FAILED_CAUSE_GET_SWIPER_STATE_FAIL;
            this.handler.sendEmptyMessage(SwiperStateChecker.MSG_FAILED);
            return;
        }

        // 检查刷卡器状态
        switch (AppConfig.swiperStatus) {
            case enable: /* 开通状态，可以进行交易 */
                this.swiperManager.setConnected(true);
                this.handler.sendEmptyMessage(SwiperStateChecker.MSG_DONE);
                break;

            case disable: /* 未开通 */
                // This case posts no message, so the listener gets neither onSuccess nor onFailure
                // from this run; context must be an Activity here, and OpenSwiperActivity is
                // started on its UI thread with request code 101.
                Activity activity = (Activity) context;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(context,
                                OpenSwiperActivity.class);
                        ((Activity) context).startActivityForResult(intent,
                                101);
                    }
                });

                break;

            case conflict:
            case unusable:
            case imsiError:
                this.failureCause = SwiperStateChecker.FailureCause.FAILED_CAUSE_STATE_NOTUSE;
                // result carries the exact CardReaderStatus so the listener can tell conflict,
                // unusable and imsiError apart.
                this.result = AppConfig.swiperStatus;
                this.handler.sendEmptyMessage(SwiperStateChecker.MSG_FAILED);
                break;
        }
    }

    /**
     * 阻塞调用,请在异步线程中调用.
     *
     * @return 错误信息
     */
    public static String checkSwiperState(Context context) throws Exception {
        // state stays empty unless the server answers with code 0000, and an empty state falls
        // through to the final else, so any other response yields unusable.
        String state = "";
        String message = "";

        String mobileNumber = CommonUtils2.DeviceInfo.getMobileNumber(context);
        String iCCID = "";
        try {
            // getSimSerialNumber can throw, for example without phone-state permission; iCCID then
            // stays empty and is sent as it is.
            iCCID = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
        } catch (Exception e) { // no SIM card, or its serial may not be read
        }
        String ksn = CommonUtils2.DeviceInfo.getKsn();
        String imsi = CommonUtils2.DeviceInfo.getImsi();
        String factory = CommonUtils2.DeviceInfo.getFactory();

        ApiResult apiResult =
                BusinessApi.getInstance().checkUserDeviceInfo(AppConfig.swiperId, mobileNumber, iCCID, ksn, imsi, factory);
        if ("0000".equals(apiResult.code)) {
            JSONObject object = (JSONObject) (apiResult.payload);
            AppConfig.loginName = object.optString("loginName");
            state = object.optString("state");
            if ("-1".equals(state)) {
                object.optString("msg");
            }
        }

        // Maps the server state to AppConfig.swiperStatus: -2 gives conflict, -1 imsiError, 0
        // disable, 1 enable once a PIK is available for the reader, anything else unusable.
        if ("-2".equals(state)) {
            AppConfig.swiperStatus = CardReaderStatus.conflict;
        } else if ("-1".equals(state)) {
            AppConfig.swiperStatus = CardReaderStatus.imsiError;
        } else if ("0".equals(state)) {
            AppConfig.swiperStatus = CardReaderStatus.disable;
        } else if ("1".equals(state)) {
            // Example: state 1 with no PIK stored for the reader triggers a blocking key load; on
            // success the reader id is also recorded for the DEFAULT transaction type, and on
            // failure the loader's text becomes the returned message and the status becomes
            // unusable.
            if (!KeyStore2.containsPik(AppConfig.swiperId)) {
				StringBuilder result = new StringBuilder();
				boolean loadSuccess = KeyLoader.getInstance()
                        .loadKeysSyncFor(AppConfig.swiperId, result);
				if(loadSuccess) {
					AppConfig.swiperStatus = CardReaderStatus.enable;
					AppConfig.swiperIdByTransType
                            .put(AppConfig.TransType.DEFAULT,
                                    AppConfig.swiperId);
				} else {
					message = result.toString();
					AppConfig.swiperStatus = CardReaderStatus.unusable;
				}
			} else {
                AppConfig.swiperStatus = CardReaderStatus.enable;
            }
        } else {
            AppConfig.swiperStatus = CardReaderStatus.unusable;
        }
        // Empty in every case except a failed key load.
        return message;
    }
}
