/*
 * Wraps one shared SwiperController as a process-wide singleton, picks the reader type at
 * construction (the one passed in, else the last saved default, else QV30E_USB), and registers
 * itself as the controller's EMV, state and keyboard listener. Callers start magnetic-stripe or IC
 * reads through the start methods, which first reset the shared SwiperInfo record. Controller
 * callbacks then fill that record with card medium, tracks, random number, PIN block and EMV data,
 * and pass each event on to at most one state listener, one PIN listener and one EMV callback.
 * Most controller calls swallow exceptions and fall back to false, "", null or UNKNOWN instead of
 * throwing. Once validateAndReadKsn succeeds, the KSN is kept here and in AppConfig, and the
 * reader type is saved to preferences so a later UNKNOWN initialization reuses it.
 */
package com.fenvetix.cashier.device.driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenvetix.android.swiper.ISwiperEmvListener;
import com.fenvetix.android.swiper.ISwiperKeyboardListener;
import com.fenvetix.android.swiper.ISwiperStateListener;
import com.fenvetix.android.swiper.SwiperBusType;
import com.fenvetix.android.swiper.SwiperController;
import com.fenvetix.android.swiper.SwiperControllerState;
import com.fenvetix.android.swiper.SwiperDecodeResult;
import com.fenvetix.android.swiper.SwiperType;
import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.crypto.CipherHelper;
import com.fenvetix.cashier.device.storage.DeviceInfo;
import com.fenvetix.cashier.device.storage.DeviceType;
import com.fenvetix.cashier.util.CommonUtils2;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷卡器Manager
 */
public class SwiperManager implements ISwiperEmvListener,
        ISwiperKeyboardListener, ISwiperStateListener {
    /**
     * 记录已经被连接过的刷卡器，这样下次就不必去选择。
     */
    private static final String SWIPER_KEY = "defaultSwiper";

    private static Context context;

    private SwiperController controller;

    /** 刷卡器实例 */
    private static SwiperManager instance;

    /**
     * Set through setConnected, and cleared here when the device is unplugged or when the EMV
     * error callback reports the connection-failure message.
     */
    private boolean connected;

    private DeviceInfo params;

    private SharedPreferences prefs;

    private SharedPreferences.Editor prefsEditor;

    private SwiperStateListener stateListener;

    private SwiperListener pinListener;

    private EmvCallback emvListener;

    /**
     * Starts as "" and is filled only by validateAndReadKsn or setKsn. It is upper-cased when read
     * from the device, copied into IC swipe records, and cleared on unplug.
     */
    private String ksn = "";

    private List<SwiperType> supportedTypes = new ArrayList<SwiperType>();

    /**
     * Records the type last passed successfully to controller.initialization, and is what
     * validateAndReadKsn saves as the default. getSwiperType asks the controller instead of
     * reading this field.
     */
    private SwiperType swiperType = SwiperType.UNKNOWN;

    /**
     * One record shared by every transaction: each start method resets it, and the decode, PIN and
     * EMV callbacks write into it.
     */
    private SwiperInfo swipeRecord;

    public boolean getConnected() {
        return connected;
    }

    public void setConnected(boolean isConnected) {
        this.connected = isConnected;
    }

    private SwiperManager(Context context) {
        swipeRecord = new SwiperInfo();
        this.context = context;
        // prefs must exist before initSwiper runs, because initSwiper may call getDefaultSwiper,
        // which reads the saved type from these preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        // The controller is fetched before initSwiper and the listener registrations, since all of
        // them dereference it.
        controller = SwiperController.getInstance(context);
        initSwiper(SwiperType.QV30E_USB);
        setDetectDeviceChange(true);
        controller.setSwiperEmvListener(this);
        controller.setSwiperStateListener(this);
        controller.setSwiperKeyboardListener(this);
    }

    /**
     * Same order as the default constructor, except that the requested type is passed on. Null or
     * UNKNOWN still falls back to the saved default.
     */
    private SwiperManager(Context context, SwiperType swiperType) {
        swipeRecord = new SwiperInfo();
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        controller = SwiperController.getInstance(context);
        initSwiper(swiperType);
        setDetectDeviceChange(true);
        controller.setSwiperEmvListener(this);
        controller.setSwiperStateListener(this);
        controller.setSwiperKeyboardListener(this);
    }

    /**
     * 获取交易信息
     *
     * @return 交易信息
     */
    public SwiperInfo getSwipeRecord() {
        return swipeRecord;
    }

    /**
     * 刷卡设备中间者信息
     *
     * @param swipeRecord 交易信息
     */
    public void setSwipeRecord(SwiperInfo swipeRecord) {
        this.swipeRecord = swipeRecord;
    }

    /**
     * Creates the DeviceInfo lazily and, for the audio reader, overwrites its type and name. When
     * the current type is UNKNOWN it returns null, even though params has been created and kept.
     */
    public DeviceInfo getParams() {
        if (params == null) {

            params = new DeviceInfo();
        }
        /* 音频刷卡器 设置参数 */
        if (getSwiperType() == SwiperType.QV30E) {// 音频刷卡器
            params.setType(DeviceType.AUDIO);
            params.setName(AppConfig.audioSwiperName);
        }

        if (getSwiperType() == SwiperType.UNKNOWN)
            return null;
        else
            return params;
    }

    public synchronized static SwiperManager getInstance(Context ctx) {
        if (instance == null) {
            // The context passed on the first call is the one that is kept; later calls ignore
            // their ctx argument.
            instance = new SwiperManager(ctx);// new Swiper
        }

        return instance;
    }

    /**
     * @param ctx
     * @param type 刷卡器类型
     */
    public synchronized static SwiperManager getInstance(Context ctx, SwiperType type) {
        // type only takes effect when this call creates the singleton. If an instance already
        // exists, it is returned with whatever type it was initialized with.
        if (instance == null) {
            instance = new SwiperManager(ctx, type);// new Swiper
        }

        return instance;
    }

    /**
     * 本类为一个单例，为方便单例类的destory设计
     *
     * @return 返回单例或示例为空的情况
     */
    public synchronized static SwiperManager peekInstance() {
        // Unlike getInstance, this never creates an instance, so callers can tear down without
        // building a controller.
        return instance;
    }

    public synchronized static void release() {
        if (instance != null) {
            // 释放 controller
            if (instance.controller != null) {
                // After destroying the controller, the singleton is dropped, so the next
                // getInstance builds a fresh manager and initializes the controller again.
                instance.controller.destory();
            }
        }
        instance = null;
    }

    /**
     * 连接指定的蓝牙刷卡器
     */
    public void setTargetDevice(DeviceInfo device) {
        setParams(device);
    }

    public void setParams(DeviceInfo params) {
        if (controller != null) {
            // params must be non-null whenever a controller exists, because its address is read
            // here before the field is assigned.
            controller.setConnectParams(new String[]{"btaddr:"
                    + params.getAddress()});
        }
        this.params = params;
    }

    /**
     * 判断刷卡器类型是否为蓝牙或USB
     */
    public boolean isBluetoothOrUsb() {
        SwiperType type = getSwiperType();
        return type == SwiperType.QV30E_BLUETOOTH
                || type == SwiperType.QV30E_USB;
    }

    /**
     * 判断刷卡器类型是否不是蓝牙
     */
    public boolean isNotBluetooth() {
        SwiperType type = getSwiperType();
        return type != SwiperType.QV30E_BLUETOOTH;
    }

    public List<SwiperType> getSupportedTypes() {
        return supportedTypes;
    }

    public SwiperController getController() {
        return controller;
    }

    public void setStateListener(SwiperStateListener listener) {
        this.stateListener = listener;
    }

    public void setPinListener(SwiperListener pinListener) {
        this.pinListener = pinListener;
    }

    public void setEmvListener(EmvCallback emvListener) {
        this.emvListener = emvListener;
    }

    public void bindStateListener(SwiperStateListener listener) {
        if (listener == null) {
            return;
        }
        // Binds only if no listener is set, or if the same listener is bound again. If listener A
        // is bound, binding B leaves A in place; use setStateListener to replace a listener
        // unconditionally.
        if (listener.equals(this.stateListener) || this.stateListener == null) {
            this.stateListener = listener;
        }
    }

    /**
     * 启动刷卡器
     *
     */
    public void startSwiper(String keyType) {
        // The record is reset even when there is no controller. Any running session is stopped
        // before the new one starts, and this variant enables only the magnetic-stripe module.
        swipeRecord.reset();
        if (controller != null) {
            stopSwiper();
            controller.startSwiper(keyType, new ModuleType[]{
                    ModuleType.COMMON_SWIPER});
        }
    }

    /**
     * 启动刷卡器
     *
     */
    public void startSwiperWithIc(String keyType) {
        swipeRecord.reset();
        if (controller != null) {
            stopSwiper();
            // Same as startSwiper, but enables both the magnetic-stripe and the IC card module, so
            // either medium can trigger the callbacks.
            controller.startSwiper(keyType, new ModuleType[]{
                    ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARD});
        }
    }

    /**
     * 设置刷卡方式
     */
    public void setStartMode(String payType) {
        // Only the Bluetooth reader receives the caller's payType at parameter index 1; every
        // other type gets the fixed value "1".
        if (getSwiperType() == SwiperType.QV30E_BLUETOOTH)
            setStartParameter(1, payType);
        else
            setStartParameter(1, "1");
    }

    /**
     * 是否取消emv流程
     *
     * @param b
     */
    public void cancelEmv(boolean b) {
        controller.cancelEmv(b);
    }

    /**
     * 同bindStateListener方法一对，删除监听。
     *
     * @param listener
     */
    public void removeStateListener(SwiperStateListener listener) {
        if (listener != null && listener.equals(this.stateListener)) {
            this.stateListener = null;
        }
    }

    public void removePinListener(SwiperListener listener) {
        if (listener != null && listener.equals(this.pinListener)) {
            this.pinListener = null;
        }
    }

    public void removeEmvListener(EmvCallback listener) {
        if (listener != null && listener.equals(this.emvListener)) {
            this.emvListener = null;
        }
    }

    public boolean initSwiper(SwiperType swiperType) {
        // Null or UNKNOWN means "use the saved default". If nothing usable is saved, the code
        // falls back to QV30E_USB; for example, an empty preference store yields QV30E_USB.
        if (swiperType == SwiperType.UNKNOWN || swiperType == null) {
            // 默认使用刷卡器
            SwiperType swiper = getDefaultSwiper();
            swiperType = (swiper == null || swiper == SwiperType.UNKNOWN) ? SwiperType.QV30E_USB
                    : swiper;
        }
        boolean success = false;
        // Any exception, including one from a null controller, leaves the swiperType field
        // unchanged and makes the method return false.
        try {
            controller.initialization(swiperType);
            this.swiperType = swiperType;
            Log.e("SwiperController ", controller.getSwiperType().toString());
            success = true;
        } catch (Exception e) {
        }
        return success;
    }

    public boolean isSwiperValid() {
        boolean validateSwiperType = false;
        try {
            validateSwiperType = controller.validateSwiperType();
        } catch (Exception e) {
        }
        return validateSwiperType;
    }

    /**
     * 验证swiper是否可用
     */
    public boolean validateAndReadKsn() {
        boolean result = false;

        try {
            // On success, the KSN is read from the validation result, upper-cased when not null,
            // published to AppConfig.swiperId, and the current type is saved as the default for
            // later UNKNOWN initializations.
            result = controller.validateSwiperType();
            if (result) {
                ksn = controller.getKsnByValidateResult();
                if (ksn != null)
                    ksn = ksn.toUpperCase();
                AppConfig.swiperId = ksn;

                saveDefaultSwiper(swiperType);
            }
        } catch (Exception e) {
        }

        return result;
    }

    public boolean isReady() {
        if (controller == null)
            return false;

        // A USB reader counts as ready without asking the device. Other types count as ready only
        // when readKsn returns a non-empty id, and readKsn returns "" whenever reading fails.
        if (getSwiperType() == SwiperType.QV30E_USB) {
            return true;
        } else {
            // POS是否连接
            String psamId = readKsn();
            return psamId != null && psamId.length() != 0;
        }
    }

    public void cancelPinInput() {
        // Both cancels are sent only when the controller reports a device present; otherwise the
        // call does nothing.
        if (controller != null && controller.isDevicePresent())
            controller.cancelPininput();
    }

    /**
     * 取消刷卡,或切换卡片介质判断
     */
    public void cancelCardRead() {
        if (controller != null && controller.isDevicePresent())
            controller.cancelCardRead();
    }

    /**
     * 是否设置的刷卡器类型和当前刷卡类型相同。
     */
    public boolean isSwiperTypeMatched() {
        return controller != null && controller.isSwiperTypeMatched();
    }

    public String getKsn() {
        return this.ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    /**
     * 开始读取卡信息
     */
    public void startCardRead() {
        // Unlike startSwiper, this neither stops a running session first nor selects modules. An
        // exception, including one from a null controller, is swallowed, but the record has
        // already been reset.
        try {
            swipeRecord.reset();
            controller.startSwiper();
        } catch (Exception e) {
        }
    }

    /**
     * 启动刷卡器
     *
     * @param keyType
     */
    public void startSwiperSimple(String keyType) {
        try {
            swipeRecord.reset();
            controller.startSwiper(keyType);
        } catch (Exception e) {
        }
    }

    public void startPinInput() {
        try {
            controller.startInputPIN();
        } catch (Exception e) {
        }
    }

    public void setStartParameter(int keyIndex, Object value) {
        try {
            controller.setStartParameter(keyIndex, value);
        } catch (Exception e) {
        }
    }

    public void stopSwiper() {
        try {
            controller.stopSwiper();
        } catch (Exception e) {
        }
    }

    public void deleteSwiper() {
        if (controller != null) {
            controller.deleteSwiper();
        }
    }

    /**
     * 设备是否存在
     */
    public boolean isDevicePresent() {
        return controller != null && controller.isDevicePresent();
    }

    public boolean isPhysicalDevicePresent(SwiperBusType type) {
        return controller != null && controller.isPhysicalDevicePresent(type);
    }

    /**
     * 获取刷卡器当前状态
     */
    public SwiperControllerState getSwiperState() {
        // Returns null when the controller throws or is null, so callers must handle null as well
        // as real states.
        try {
            return controller.getSwiperState();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 动态修改自动检测刷卡器插拔标志位
     *
     * @param detectDeviceChange
     */
    public void setDetectDeviceChange(boolean detectDeviceChange) {
        try {
            controller.setDetectDeviceChange(detectDeviceChange);
        } catch (Exception e) {
        }
    }

    /**
     * 返回刷卡器插拔状态
     */
    public boolean isDeviceChangeDetected() {
        return controller != null && controller.detectDeviceChange();
    }

    /**
     * 读取刷卡器编号，出错时返回空字符串
     *
     * @return 刷卡器编号
     */
    public String readKsn() {
        try {
            return controller.getSwiperKsn();
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * 保存默认刷卡器
     */
    public void saveDefaultSwiper(SwiperType value) {
        // commit writes synchronously. The stored value is the type's id, which getDefaultSwiper
        // maps back through the controller's supported-type map.
        prefsEditor.putString(SWIPER_KEY, value.getId());
        prefsEditor.commit();
    }

    /**
     * 获取默认刷卡器
     */
    public SwiperType getDefaultSwiper() {
        // An unsaved key yields UNKNOWN's id. An id missing from the controller's map, or a null
        // controller, also ends as UNKNOWN, never null.
        String id = prefs.getString(SWIPER_KEY, SwiperType.UNKNOWN.getId());
        SwiperType swiperType = null;
        if (controller != null)
            swiperType = (SwiperType) controller.getSupportedSwiperMap()
                    .get(id);
        return swiperType == null ? SwiperType.UNKNOWN : swiperType;
    }

    /**
     * 获取使用的刷卡器类型
     */
    public SwiperType getSwiperType() {
        try {
            return controller.getSwiperType();
        } catch (Exception e) {
        }
        return SwiperType.UNKNOWN;
    }

    /**
     * 重置屏幕
     */
    public void resetScreen() {
        try {
            controller.resetScreen();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDevicePlugged(SwiperController swiperController) {

        if (stateListener != null)
            stateListener.onDevicePlugged();
    }

    @Override
    public void onDeviceUnplugged(SwiperController swiperController) {
        // A non-empty KSN is kept in AppConfig.lastKsn before being cleared, so the previous
        // reader id survives the unplug; an empty KSN leaves lastKsn as it was.
        connected = false;
        if (!CommonUtils2.isEmpty(ksn)) {
            AppConfig.lastKsn = ksn;
        }
        ksn = "";
        if (stateListener != null)
            stateListener.onDeviceUnplugged();
    }

    @Override
    public void onNoDeviceDetected(SwiperController swiperController) {
        if (stateListener != null)
            stateListener.onNoDeviceDetected();
    }

    @Override
    public void onWaitingForCardSwipe(SwiperController swiperController) {
        if (stateListener != null)
            stateListener.onWaitingForCardSwipe();
    }

    @Override
    public void onCardSwipeDetected(SwiperController swiperController) {
        if (stateListener != null)
            stateListener.onCardSwipeDetected();
    }

    @Override
    public void onDecodingStart(SwiperController swiperController) {
        if (stateListener != null)
            stateListener.onDecodingStart();
    }

    @Override
    public void onDecodeError(SwiperController swiperController,
                              SwiperDecodeResult swiperDecodeResult) {
        if (stateListener != null)
            stateListener.onDecodeError(swiperDecodeResult);
    }

    @Override
    public void onError(SwiperController swiperController, int code, String error) {
        if (stateListener != null)
            stateListener.onError(code, error);
    }

    @Override
    public void onInterrupted(SwiperController swiperController) {
        if (stateListener != null)
            stateListener.onInterrupted();
    }

    @Override
    public void onTimeout(SwiperController swiperController) {
        if (stateListener != null)
            stateListener.onTimeout();
    }

    @Override
    public void onDecodeCompleted(SwiperController swiperController,
                                  String formatID, String ksn, String pinBlockString, int maskedCardLength,
                                  int encTrackLength, int encScrambledTracksLength, String trackRandomNumber,
                                  String maskedCardPan, String expiryDate, String cardHolderName) {

        // Medium MSC with posEmc "0" marks a magnetic-stripe read; onRequestOnline writes ICCard
        // with "1" for chip reads.
        swipeRecord.setCardType(SwiperInfo.CardMedium.MSC);
        swipeRecord.setPosEmc("0");
        swipeRecord.setKsn(ksn);

        // The string is split on "@". One part means the whole string is the encrypted tracks and
        // track 1 is empty. Otherwise part 0 is track 1 and part 1 the encrypted tracks, and
        // further parts are dropped. For example, "T1@ENC" gives track1 "T1" and encTracks "ENC",
        // while "ENC@" splits to one part and stores "ENC@" whole.
        String[] array = pinBlockString.split("@");
        if (array.length == 1) {
            swipeRecord.setEncTracks(pinBlockString);
            swipeRecord.setTrack1("");
        } else {
            swipeRecord.setTrack1(array[0]);
            swipeRecord.setEncTracks(array[1]);
        }

        swipeRecord.setRnd(trackRandomNumber);
        // The card number is formatted first, then every '*' mask character is turned into 'X'.
        swipeRecord
                .setMaskedPan(CommonUtils2.formatCardNo(maskedCardPan).replace("*", "X"));

        if (stateListener != null)
            stateListener.onDecodeCompleted(formatID, ksn, pinBlockString,
                    maskedCardLength, encTrackLength, encScrambledTracksLength,
                    trackRandomNumber, maskedCardPan, expiryDate,
                    cardHolderName);
    }

    @Override
    public void onPhysicalDeviceInserted(SwiperController swiperController,
                                         SwiperBusType swiperBusType) {
        if (stateListener != null)
            stateListener.onPhysicalDeviceInserted(swiperBusType);
    }

    @Override
    public void onPhysicalDeviceRemoved(SwiperController swiperController,
                                        SwiperBusType swiperBusType) {
        if (stateListener != null)
            stateListener.onPhysicalDeviceRemoved(swiperBusType);
    }

    @Override
    public void onResetScreenCompleted(SwiperController swiperController) {

    }

    @Override
    public void onPinInputCompleted(SwiperController swiperController,
                                    String pinRandomNumber, String pinBlockString,
                                    int replyCode) {
        // A replyCode of 0 stores an empty PIN. Any other code stores the PIN block after
        // conversion by the CipherHelper instance, upper-cased.
        if (replyCode == 0)
            swipeRecord.setPin("");
        else
            swipeRecord
                    .setPin(CipherHelper.getInstance(2)
                            .convert(pinBlockString).toUpperCase());

        // This overwrites the track random number stored by onDecodeCompleted, so after PIN entry
        // the record holds the PIN's random number.
        swipeRecord.setRnd(pinRandomNumber);

        if (pinListener != null)
            pinListener.onCardSwiped(swiperController, pinRandomNumber,
                    pinBlockString, replyCode);
    }

    @Override
    public void onWaitingForPinEnter(SwiperController swiperController) {
        if (pinListener != null)
            pinListener.onSwiperConnected(swiperController);
    }

    /**
     * 二次发卡
     */
    public void doSecondIssuance(SecondIssuanceRequest request) {
        if (controller != null) {
            controller.doSecondIssuance(request);
        }
    }

    @Override
    public void onRequestSelectApplication(final EmvTransInfo emvTransInfo) {
        if (emvListener != null) {
            emvListener.onTransactionInfo(emvTransInfo);
        }
    }

    @Override
    public void onRequestTransferConfirm(EmvTransInfo emvTransInfo) {
        if (emvListener != null) {
            emvListener.onOnlineRequest(emvTransInfo);
        }
    }

    @Override
    public void onRequestPinEntry(EmvTransInfo emvTransInfo) {
        if (emvListener != null) {
            emvListener.onScriptResult(emvTransInfo);
        }
    }

    @Override
    public void onRequestOnline(EmvTransInfo emvTransInfo) {
        Log.e("onRequestOnline ", "SwiperManager");

        // Fills the record for a chip read: the current KSN field, empty encrypted tracks and
        // random number, and the card number from the EMV data as is, without the formatting and
        // X-masking used for magnetic stripe.
        swipeRecord.setEmvTransInfo(emvTransInfo);
        swipeRecord.setKsn(ksn);
        swipeRecord.setEncTracks("");
        swipeRecord.setRnd("");
        swipeRecord.setMaskedPan(emvTransInfo.getCardNo());
        swipeRecord.setCardType(SwiperInfo.CardMedium.ICCard);
        swipeRecord.setPosEmc("1");

        if (emvListener != null) {
            emvListener.onDecision(emvTransInfo);
        }
    }

    @Override
    public void onEmvFinished(boolean arg0, EmvTransInfo transInfo) {
        // The boolean from the controller is stored as the record's TC value and also passed on to
        // the EMV callback.
        swipeRecord.setEmvTransInfo(transInfo);
        swipeRecord.setTcValue(arg0);

        if (emvListener != null) {
            emvListener.onCardReadResult(arg0, transInfo);
        }
    }

    @Override
    public void onFallback(EmvTransInfo emvTransInfo) {
        if (emvListener != null) {
            emvListener.onComplete(emvTransInfo);
        }
    }

    @Override
    public void onError(String arg0) {
        if (emvListener != null) {
            emvListener.onError(arg0);
        }
        // The EMV callback always receives the error first. Only the exact connection-failure
        // message also marks the manager disconnected and stops the swiper.
        if ("设备连接失败!".equals(arg0)) {
            setConnected(false);
            stopSwiper();
        }
    }


}
