/*
 * Drives a card reader over Bluetooth or the audio port through MESeriesDriver. connectDevice
 * opens one Device, and each operation takes a standard module from it, such as the card reader,
 * swiper, EMV, QPBOC, PIN input, security or device manager. Card reading, PIN entry and second
 * issuance run on worker threads and report back by posting Runnable notifiers to the Handler made
 * in the constructor, which call ReaderCallback. Threads share errorMessage, decodeError and
 * decodeData, which are written just before the matching notifier is posted. putParam must run
 * before each startReadCard, since readCard reads and clears those settings.
 */
package com.fenvetix.cardreader;

import android.content.Context;
import android.os.Handler;

import com.cswiper.driver.CSwiperController;
import com.newland.me.MESeriesDriver;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.manage.DeviceManager;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.security.SecurityModule;
import com.newland.mtype.module.common.swiper.ReadSwiperResult;
import com.newland.mtype.module.common.swiper.SwipRespCode;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.common.swiper.TradeShowMsg;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读卡控制器
 */
public final class CardReaderController {

	private DeviceLogger logger = DeviceLoggerFactory
			.getLogger(CardReaderController.class);

	/**
	 * Used as the timeout, in seconds, for openCardReader, startQPBOC and
	 * startPinInputWithNonBlock.
	 */
	private static final Integer DEFAULT_TIMEOUT_SECONDS = 60;
	/**
	 * Checked with find() by the args constructor and parseBtAddress; once it matches, the stored
	 * address is the argument with the length of "btaddr:" cut from its front.
	 */
	private static final Pattern BT_ADDR_PATTERN = Pattern
			.compile("btaddr:([A-Za-z0-9\\-\\:])");
	/**
	 * Keys into params, written by putParam and read once by readCard; putParam requires Strings
	 * for keys 1 to 3, Integers for 4 and 5 and a Boolean for 6.
	 */
	private static final Integer KEY_PRIMARY_MSG = 1;
	private static final Integer KEY_SECONDARY_MSG = 2;
	private static final Integer KEY_FULLSCREEN_MSG = 3;
	private static final Integer KEY_TRANS_TYPE = 4;
	private static final Integer KEY_TRANS_MODE = 5;
	private static final Integer KEY_FORCE_ONLINE = 6;

	/**
	 * Chooses which connection parameters connectDevice builds.
	 */
	public enum ConnectionType {
		BLUETOOTH, AUDIO
	}

	/**
	 * connState becomes STATE_CONNECTED only after driver.connect returns, and goes back to
	 * STATE_DISCONNECTED on a failed connect or in disconnectDevice; isConnected reads it.
	 */
	public enum ConnectionState {
		STATE_CONNECTED, STATE_DISCONNECTED
	}

	/**
	 * readCard sets STATE_RECORDING while waiting for a card and STATE_DECODING after a swipe has
	 * been read; resetState returns it to STATE_IDLE.
	 */
	public enum ReaderState {
		STATE_IDLE(1),
		/** 等待设备 */
		STATE_WAITING_FOR_DEVICE(2),
		/** 刷卡状态 */
		STATE_RECORDING(3),
		/** 解码中 */
		STATE_DECODING(4);

		private int code;

		private ReaderState(int code) {
			this.code = code;
		}
	}

	/**
	 * Handed to onDecodeError through the decodeError field; readCard sets DECODE_SWIPE_FAIL for
	 * each failed swipe check.
	 */
	public enum DecodeError {
		/** 刷卡数据错误 */
		DECODE_SWIPE_FAIL(1),
		/** CRC 校验错误 */
		DECODE_CRC_ERROR(2),
		/** 通讯错误 */
		DECODE_COMM_ERROR(3),
		/** 未知错误 */
		DECODE_UNKNOWN_ERROR(4);

		private int code;

		private DecodeError(int code) {
			this.code = code;
		}
	}

	// 读卡主控制器(新大陆设备)
	private DeviceDriver driver = new MESeriesDriver();

	// 连接对象
	private Device device;
	// 连接状态
	private ConnectionState connState = ConnectionState.STATE_DISCONNECTED;
	// 蓝牙地址
	private String btAddress = null;
	/**
	 * Pending transaction settings; readCard copies the trade-type keys into fields and then
	 * clears the map, so every read needs fresh putParam calls.
	 */
	private Map<Integer, Object> params = new HashMap<Integer, Object>();
	private Context context;
	private ReaderState readerState = ReaderState.STATE_IDLE;
	/**
	 * True while a contact IC (EMV) read is in progress; a user cancel during PIN entry then also
	 * cancels the EMV flow.
	 */
	private Boolean emvActive = false;
	/**
	 * Set each time readCard starts a contact IC read and kept afterwards; cancelEmv and
	 * SecondIssuanceThread act on the most recent one.
	 */
	private EmvTransController emvController;
	/**
	 * Read by errorNotifier when it runs, not when it is posted, so it must be written before each
	 * post.
	 */
	private String errorMessage;
	/**
	 * Shared by the swipe path and the PIN path; each builds a new DecodeResult before posting its
	 * completion notifier, which reads it on the handler thread.
	 */
	private DecodeResult decodeData;
	private DecodeError decodeError;
	/**
	 * resetState interrupts and clears each of these worker threads.
	 */
	private Thread swipeThread;
	private Thread pinThread;
	private Thread secondIssuanceThread;

	private ReaderCallback callback;
	private EmvCallback emvCallback;
	// configurations
	private Integer transType;
	/**
	 * Copied out of params by readCard and kept between reads; the contact and contactless paths
	 * refuse to start while any of the three is null.
	 */
	private Integer transMode;
	private Boolean forceOnline;
	/**
	 * Service code and expiry date of the last accepted swipe; decodeCompletedNotifier passes the
	 * service code on and then clears both.
	 */
	private String lastServiceCode;
	private String lastExpiryDate;

	private ConnectionType type;
	/**
	 * Every notifier is posted here, so ReaderCallback methods run on the thread that owns this
	 * Handler's Looper.
	 */
	private Handler handler;

	// 连接断开监听(新大陆设备)
	private class BlueToothDeviceEventListener implements
			DeviceEventListener<ConnectionCloseEvent> {

		/**
		 * Returning null leaves the driver to choose the thread that delivers the close event.
		 */
		@Override
		public Handler getUIHandler() {
			return null;
		}

		@Override
		public void onEvent(ConnectionCloseEvent event, Handler arg1) {
			// Posts the disconnect callback first and then tears down on the driver's thread,
			// interrupting workers, destroying the device and marking the state disconnected.
			handler.post(disconnectedNotifier);
			disconnectDevice();
		}
	}

	/**
	 * 读卡事件类,所有事件的回调方法都在此类中.
	 */
	public interface ReaderCallback {
		/**
		 * 等待外设接入
		 */
		void onWaitingForDevice();

		/**
		 * 检测到外设接入
		 */
		void onDevicePlugged();

		/**
		 * 外设断开连接
		 */
		void onDeviceDisconnected();

		/**
		 * 已连接外接设备
		 */
		void onDeviceConnected();

		/**
		 * 外设拔出
		 */
		void onDeviceUnplugged();

		/**
		 * 等待用户刷卡
		 */
		void onWaitingForCardSwipe();

		/**
		 * 等待用户输密码
		 */
		void onWaitingForPinEnter();

		/**
		 * 出错回调
		 */
		void onError(String errorMessage);

		/**
		 * 操作被用户取消
		 */
		void onInterrupted();

		/**
		 * 超时回调
		 */
		void onTimeout();

		/**
		 * 刷卡成功回调
		 */
		void onDecodeCompleted(String reserved, String encryptedTrack1,
				String encryptedTrack2And3, int track1Length, int track2Length,
				int track3Length, String ksn, String encryptedPin,
				String randomNumber, String serviceCode);

		/**
		 * 密码输入完成
		 */
		void onPinInputCompleted(String ksn, String encryptedPin, int len);

		/**
		 * 连接不上设备
		 */
		void onNoDeviceDetected();

		/**
		 * 读卡失败
		 */
		void onDecodeError(DecodeError error);

		/**
		 * 正在解码
		 */
		void onDecodingStart();

		/**
		 * 检测到已刷卡
		 */
		void onCardSwipeDetected();
	}

	/**
	 * Receives the events the EMV controller listener in readCard forwards, and the result of
	 * startQPBOC for contactless cards.
	 */
	public interface EmvCallback {
		void onEmvFinished(boolean arg0, EmvTransInfo arg1) throws Exception;

		void onRequestOnline(EmvTransInfo arg0) throws Exception;;

		void onQPBOCFinished(EmvTransInfo info);

		void onFallback(EmvTransInfo info) throws Exception;
	}

	/**
	 * Uses BLUETOOTH with no address, so connectDevice posts the set-address error until
	 * parseBtAddress supplies one.
	 */
	public CardReaderController(Context context, ReaderCallback callback,
								EmvCallback emvCallback) throws Exception {
		this.context = context;
		this.callback = callback;
		this.emvCallback = emvCallback;
		// new Handler() binds to the Looper of the constructing thread, so the constructor must
		// run on a thread with a Looper, normally the UI thread.
		handler = new Handler();
		decodeData = null;
		type = ConnectionType.BLUETOOTH;// 默认是蓝牙
		params.clear();
	}

	/**
	 * 读卡控制器构造方法
	 *
	 * @param context
	 *            上下文
	 * @param callback
	 *            读卡回调接口
	 * @param emvCallback
	 *            EMV回调接口
	 * @param connType
	 *            连接类型,audio或者bluetooth
	 * @throws Exception
	 */
	public CardReaderController(Context context, ReaderCallback callback,
								EmvCallback emvCallback, ConnectionType connType) throws Exception {
		this.context = context;
		this.callback = callback;
		this.emvCallback = emvCallback;
		type = connType;
		handler = new Handler();
		decodeData = null;
		params.clear();
	}

	/**
	 * Needs exactly one argument of the form "btaddr:..."; a wrong count or format throws
	 * IllegalArgumentException before any field is set.
	 */
	public CardReaderController(Context context, String[] args,
								ReaderCallback callback, EmvCallback emvCallback) throws Exception {
		if (args.length != 1) {
			throw new IllegalArgumentException("params length should be 1!");
		}
		if (!BT_ADDR_PATTERN.matcher(args[0]).find()) {
			throw new IllegalArgumentException("illegal format:" + args[0]);
		}

		this.btAddress = args[0].substring("btaddr:".length());
		this.context = context;
		this.callback = callback;
		this.emvCallback = emvCallback;
		handler = new Handler();
		decodeData = null;
		type = ConnectionType.BLUETOOTH;// 默认是蓝牙
		params.clear();
	}

	/**
	 * Each notifier checks callback for null, so a controller built with a null ReaderCallback
	 * still runs and simply drops the events.
	 */
	private Runnable devicePluggedNotifier = new Runnable() {

		@Override
		public void run() {
			if (callback != null) {
				callback.onDevicePlugged();
			}
		}
	};

	private Runnable deviceConnectedNotifier = new Runnable() {

		@Override
		public void run() {
			if (callback != null) {
				callback.onDeviceConnected();
			}
		}
	};

	private Runnable waitingDeviceNotifier = new Runnable() {

		@Override
		public void run() {
			if (callback != null) {
				callback.onWaitingForDevice();
			}
		}
	};

	private Runnable deviceUnpluggedNotifier = new Runnable() {

		@Override
		public void run() {
			if (callback != null) {
				callback.onDeviceUnplugged();
			}
		}
	};

	private Runnable waitingCardNotifier = new Runnable() {

		@Override
		public void run() {
			if (callback != null) {
				callback.onWaitingForCardSwipe();
			}
		}
	};

	private Runnable waitingPinNotifier = new Runnable() {

		@Override
		public void run() {
			if (callback != null) {
				callback.onWaitingForPinEnter();
			}
		}
	};

	private Runnable errorNotifier = new Runnable() {

		@Override
		public void run() {
			if (callback != null) {
				callback.onError(errorMessage);
			}
		}
	};

	private Runnable interruptedNotifier = new Runnable() {

		@Override
		public void run() {
			if (callback != null) {
				callback.onInterrupted();
			}
		}
	};

	private Runnable timeoutNotifier = new Runnable() {

		@Override
		public void run() {
			if (callback != null) {
				callback.onTimeout();
			}
		}
	};

	/**
	 * Maps the swipe fields by position: reserved is empty, encryptedTrack1 gets the KSN hex,
	 * encryptedTrack2And3 gets the first-track hex, "@", then the second/third-track hex; the
	 * three lengths follow, ksn gets the random-number hex, encryptedPin the masked PAN,
	 * randomNumber the validate date and serviceCode the last service code.
	 */
	private Runnable decodeCompletedNotifier = new Runnable() {

		@Override
		public void run() {
			if (callback != null) {
				callback.onDecodeCompleted("", decodeData.getTrack1(),
						decodeData.getTrack3() + "@" + decodeData.getTrack2(),
						decodeData.getTrack1Length(),
						decodeData.getTrack2Length(),
						decodeData.getTrack3Length(),
						decodeData.getEncryptedTrack1(),
						decodeData.getEncryptedTrack2(),
						decodeData.getEncryptedTrack3(), lastServiceCode);
				// Cleared after delivery so that each completion carries only the values of its
				// own swipe.
				lastServiceCode = null;
				lastExpiryDate = null;
			}
		}
	};

	/**
	 * The ksn argument receives the random-number hex (stored as encryptedTrack1), encryptedPin
	 * receives the encrypted PIN hex (stored through setKsn), and len receives the entered length.
	 */
	private Runnable pinInputCompletedNotifier = new Runnable() {

		@Override
		public void run() {
			if (callback != null) {
				callback.onPinInputCompleted(decodeData.getEncryptedTrack1(),
						decodeData.getKsn(), decodeData.getPinLength());
			}
		}
	};

	private Runnable decodeErrorNotifier = new Runnable() {

		@Override
		public void run() {
			if (callback != null) {
				callback.onDecodeError(decodeError);
			}
		}
	};

	private Runnable decodingStartNotifier = new Runnable() {

		@Override
		public void run() {
			if (callback != null) {
				callback.onDecodingStart();
			}
		}
	};

	private Runnable cardSwipeNotifier = new Runnable() {

		@Override
		public void run() {
			if (callback != null) {
				callback.onCardSwipeDetected();
			}
		}
	};

	private Runnable noDeviceNotifier = new Runnable() {

		@Override
		public void run() {
			if (callback != null) {
				callback.onNoDeviceDetected();
			}
		}
	};

	private Runnable disconnectedNotifier = new Runnable() {

		@Override
		public void run() {
			if (callback != null) {
				callback.onDeviceDisconnected();
			}
		}
	};

	/**
	 * Passed only as the audio-port connection listener; each driver event posts the matching
	 * notifier, while onDeviceReady and onReceivedData do nothing.
	 */
	private class CSwiperListener implements CSwiperController.CSwiperStateChangedListener {

		@Override
		public void onDecodeError(CSwiperController.DecodeResult arg0) {
			handler.post(decodeErrorNotifier);
		}

		@Override
		public void onDevicePlugged() {
			handler.post(devicePluggedNotifier);
		}

		@Override
		public void onDeviceUnplugged() {
			handler.post(deviceUnpluggedNotifier);
		}

		@Override
		public void onError(int arg0, String arg1) {
			handler.post(errorNotifier);
		}

		@Override
		public void onInterrupted() {
			handler.post(interruptedNotifier);
		}

		@Override
		public void onNoDeviceDetected() {
			handler.post(noDeviceNotifier);
		}

		@Override
		public void onTimeout(int timeoutValue) {
			handler.post(timeoutNotifier);
		}

		@Override
		public void onWaitingForDevice() {
			handler.post(waitingDeviceNotifier);
		}

		@Override
		public void onDeviceReady() {
		}

		@Override
		public void onReceivedData(byte[] arg0, int setStatus) {
		}
	}

	/**
	 * Blocks its worker thread. It checks the amount, opens the reader for the given slots and
	 * waits for the slot that got a card, then handles a magnetic swipe, a contact EMV card or a
	 * contactless QPBOC card. Each outcome is reported by a posted notifier rather than a return
	 * value.
	 */
	private void readCard(String amount, ModuleType[] slots) {
		emvActive = false;
		BigDecimal decimalAmount = null;
		String errMsg = null;
		// A null or blank amount leaves decimalAmount null, and the reader opens without an
		// amount.
		if (amount != null && !amount.trim().equals("")) {
			// Allows a non-negative amount with no leading zero and at most two decimals: "12.5"
			// and "0.99" pass, while "012" and "1.234" post the amount error.
			Pattern p = Pattern.compile("^([1-9]\\d*|0)(\\.\\d{1,2})?$");
			boolean matches = p.matcher(amount).matches();
			if (matches) {
				decimalAmount = new BigDecimal(amount.trim());
			} else {
				errMsg = "金额输入有误!";
				errorMessage = errMsg;
				handler.post(errorNotifier);
				return;
			}
		}

		// Relies on device set by connectDevice, which startReadCard calls before this method.
		CardReader cardReader = (CardReader) device
				.getStandardModule(ModuleType.COMMON_CARDREADER);
		if (cardReader == null) {
			errMsg = "开启读卡器失败!";
			errorMessage = errMsg;
			handler.post(errorNotifier);
			return;
		}
		readerState = ReaderState.STATE_RECORDING;
		handler.post(waitingCardNotifier);
		// The driver delivers the reader event to this listener on its own thread; awaitEvent
		// below parks this thread until it arrives.
		BlockingEventListener<OpenCardReaderEvent> listener = new BlockingEventListener();
		TradeShowMsg tradeShowMsg = null;
		String primaryMsg = null;
		String secondaryMsg = null;
		String fullScreenMsg = null;
		// With no params set, the else branch at the end posts the transaction-info-not-set error,
		// and no reader is opened.
		if (!params.isEmpty()) {
			Set<Integer> keySet = params.keySet();
			Integer[] arr = new Integer[keySet.size()];
			keySet.toArray(arr);
			// Both message keys write primaryMsg, and the codes "1", "2" and "3" become the
			// receipt, void and balance-inquiry labels; whichever key is visited last decides
			// tradeShowMsg.
			for (Integer key : arr) {
				if (key == KEY_PRIMARY_MSG || key == KEY_SECONDARY_MSG) {
					primaryMsg = (String) params.get(key);
					if (primaryMsg.equals("1")) {
						primaryMsg = "收款";
					} else if (primaryMsg.equals("2")) {
						primaryMsg = "交易撤销";
					} else if (primaryMsg.equals("3")) {
						primaryMsg = "余额查询";
					}
					tradeShowMsg = TradeShowMsg.DEFAULT_MSG;
				} else if (key == KEY_FULLSCREEN_MSG) {
					fullScreenMsg = (String) params.get(key);
					tradeShowMsg = TradeShowMsg.FULLSCREEN_MSG;
				}
			}
			transType = (Integer) params.get(KEY_TRANS_TYPE);
			transMode = (Integer) params.get(KEY_TRANS_MODE);
			forceOnline = (Boolean) params.get(KEY_FORCE_ONLINE);
			// Cleared once read, while transType, transMode and forceOnline keep their values in
			// fields for the IC paths below.
			params.clear();
			try {
				cardReader.openCardReader(slots, DEFAULT_TIMEOUT_SECONDS,
						TimeUnit.SECONDS, tradeShowMsg, primaryMsg,
						decimalAmount, fullScreenMsg, listener);
				listener.awaitEvent();
			} catch (Exception e) {
				cardReader.cancelCardRead();
				// resetState interrupts the swipe thread, which surfaces here as
				// InterruptedException from awaitEvent and is reported as onInterrupted.
				if (e instanceof ProcessTimeoutException) {
					handler.post(timeoutNotifier);
					return;
				} else if (e instanceof InterruptedException) {
					handler.post(interruptedNotifier);
					return;
				}
				errMsg = "打开读卡器失败!";
				errorMessage = errMsg;
				handler.post(errorNotifier);
				return;
			}
			OpenCardReaderEvent event = listener.event;
			if (event == null) {
				errMsg = "打开读卡器失败!";
				errorMessage = errMsg;
				handler.post(errorNotifier);
				return;
			} else {
				// Only a timeout is reported here; other exceptions go on to the opened-reader
				// check below.
				if (event.getException() != null) {
					if (event.getException() instanceof ProcessTimeoutException) {
						handler.post(timeoutNotifier);
						return;
					}
				}

				ModuleType[] openedReaders = event.getOpenedCardReaders();
				// A user cancel, or no opened reader, is reported as interrupted rather than as an
				// error.
				if (event.isUserCanceled() || openedReaders == null
						|| openedReaders.length <= 0) {
					handler.post(interruptedNotifier);
					return;
				}

				if (event.isSuccess()) {
					this.handler.post(this.cardSwipeNotifier);
					Swiper swiper;
					ReadSwiperResult swipeCardInfoResult;
					// Only the first opened slot is handled, even if the event lists more than
					// one.
					switch (openedReaders[0]) {
						case COMMON_SWIPER:
							swiper = (Swiper) device
									.getStandardModule(ModuleType.COMMON_SWIPER);
							try {
								swipeCardInfoResult = swiper
										.readTrack(new SwiperReadModel[] { SwiperReadModel.READ_FIRST_TRACK,
												SwiperReadModel.READ_SECOND_TRACK,
												SwiperReadModel.READ_THIRD_TRACK},
												new byte[] {0x00, 0x00, 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00});
							} catch (Exception e) {
								if (e instanceof ProcessTimeoutException) {
									handler.post(timeoutNotifier);
									return;
								}
								errMsg = "读取磁条卡信息失败!";
								errorMessage = errMsg;
								handler.post(errorNotifier);
								return;
							}
							// Entered only after readTrack returns, so the decoding callback comes
							// after onCardSwipeDetected.
							readerState = ReaderState.STATE_DECODING;
							this.handler.post(this.decodingStartNotifier);
							if (swipeCardInfoResult.getResultCode() != SwipRespCode.SUCCESS) {

								decodeError = DecodeError.DECODE_SWIPE_FAIL;
								this.handler.post(this.decodeErrorNotifier);
								return;
							}
							//判断PAN(卡号)是否包含非法字符
							String pan = swipeCardInfoResult.getPan().replace("E", "0").replace("F","0");
							String patternString = ("[0-9]*");
							Pattern p = Pattern.compile(patternString);
							Matcher m = p.matcher(pan);
							if(m.matches() == false){//非法

								decodeError = DecodeError.DECODE_SWIPE_FAIL;
								this.handler.post(this.decodeErrorNotifier);
								return;
							}
							//判断secondTrackLen(二磁道信息长度)是否在19--37之间
							if(swipeCardInfoResult.getSecondTrackLen() < 19 || swipeCardInfoResult.getSecondTrackLen() > 37){

								decodeError = DecodeError.DECODE_SWIPE_FAIL;
								this.handler.post(this.decodeErrorNotifier);
								return;
							}
							//判断secondThirdTrackData(二三磁道信息)长度是否大于等于16
							if(swipeCardInfoResult.getSecondThirdTrackData().length < 16){

								decodeError = DecodeError.DECODE_SWIPE_FAIL;
								this.handler.post(this.decodeErrorNotifier);
								return;
							}
							//判断服务码和有效期是否只含数字
							if(!p.matcher(swipeCardInfoResult.getServiceCode()).matches() || !p.matcher(swipeCardInfoResult.getExpiryDate()).matches()){

								decodeError = DecodeError.DECODE_SWIPE_FAIL;
								this.handler.post(this.decodeErrorNotifier);
								return;
							}

							// Stores the KSN hex (or null) as track1, the second/third-track hex
							// as track2 and the first-track hex (or "") as track3;
							// decodeCompletedNotifier relies on this layout.
							this.decodeData = new DecodeResult();
							this.decodeData.setTrack1((swipeCardInfoResult.getKsn() != null) ? ISOUtils.hexString(swipeCardInfoResult.getKsn()) : null);
							this.decodeData.setTrack2(ISOUtils.hexString(swipeCardInfoResult.getSecondThirdTrackData()));
							this.decodeData.setTrack3((swipeCardInfoResult.getFirstTrackData() != null) ? ISOUtils.hexString(swipeCardInfoResult.getFirstTrackData()): "");
							this.decodeData.setTrack1Length(swipeCardInfoResult.getFistTrackLen());		// 一磁道长度
							this.decodeData.setTrack2Length(swipeCardInfoResult.getSecondTrackLen());		// 二磁道长度
							this.decodeData.setTrack3Length(swipeCardInfoResult.getThirdTrackLen());		// 三磁道长度
							this.decodeData.setEncryptedTrack1(ISOUtils.hexString(swipeCardInfoResult.getRandom()));
							
							// The PAN passed on has E shown as "*" and F removed, so
							// "1234EEEE5678F" becomes "1234****5678".
							String pan1 = swipeCardInfoResult.getPan();
							if(null != pan1){	//卡号过滤非法字符
								pan1 = pan1.replace("E", "*").replace("F", "");
							}
							this.decodeData.setEncryptedTrack2(pan1);			// 卡号
							this.decodeData.setEncryptedTrack3(swipeCardInfoResult.getValidateDate());
							this.lastServiceCode = swipeCardInfoResult.getServiceCode();	// 服务码
							this.lastExpiryDate = swipeCardInfoResult.getExpiryDate();		// 有效期
							handler.post(decodeCompletedNotifier);
							return;
						// Sets emvActive so that a PIN cancel also cancels EMV; the listener
						// forwards online requests, fallback and finish to emvCallback and errors
						// to onError, while application selection, PIN entry and transfer
						// confirmation do nothing.
						case COMMON_ICCARD:
							emvActive = true;
							com.newland.me.emv.ContactEmvModule emvModule = (com.newland.me.emv.ContactEmvModule) device
									.getStandardModule(ModuleType.COMMON_EMV);
							emvController = emvModule
									.getEmvTransController(new EmvControllerListener() {
										@Override
										public void onRequestSelectApplication(
												EmvTransController arg0, EmvTransInfo arg1)
												throws Exception {

										}

										@Override
										public void onRequestPinEntry(
												EmvTransController arg0, EmvTransInfo arg1)
												throws Exception {

										}

										@Override
										public void onRequestTransferConfirm(
												EmvTransController arg0, EmvTransInfo arg1)
												throws Exception {

										}

										@Override
										public void onRequestOnline(EmvTransController arg0,
																	EmvTransInfo arg1) throws Exception {
											if (emvCallback != null) {
												emvCallback.onRequestOnline(arg1);
											}
										}

										@Override
										public void onError(EmvTransController arg0,
															Exception arg1) {

											if (arg1 != null) {
												errorMessage = arg1.getMessage();
												handler.post(errorNotifier);
											}
										}

										@Override
										public void onFallback(EmvTransInfo arg0)
												throws Exception {
											if (emvCallback != null) {
												emvCallback.onFallback(arg0);
											}
										}

										@Override
										public void onEmvFinished(boolean arg0,
																  EmvTransInfo arg1) throws Exception {
											if (emvCallback != null) {
												emvCallback.onEmvFinished(arg0, arg1);
											}
										}
									});
							// Checked after the controller has been built and stored, so a missing
							// setting posts an error without starting EMV.
							if (transType == null || transMode == null
									|| forceOnline == null) {
								errMsg = "ic卡交易请先设置交易类型!";
								errorMessage = errMsg;
								handler.post(errorNotifier);
								return;
							}
							// startEmv returns here; the outcome then arrives through the listener
							// methods above.
							emvController.startEmv(transType.intValue(),
									transMode.intValue(), decimalAmount,
									forceOnline.booleanValue());
							return;
						case COMMON_NCCARD:
							if (transType == null || transMode == null
									|| forceOnline == null) {
								errMsg = "ic卡交易请先设置交易类型!";
								errorMessage = errMsg;
								handler.post(errorNotifier);
								return;
							}
							// getQpbocModule calls connectDevice again, which returns at once
							// while the device is connected.
							QPBOCModule qpbocModule = getQpbocModule();
							// startQPBOC returns the result directly, and onQPBOCFinished is then
							// called on this worker thread, not through the handler.
							EmvTransInfo transInfo = qpbocModule.startQPBOC(
									transType.intValue(), transMode.intValue(),
									decimalAmount, DEFAULT_TIMEOUT_SECONDS,
									TimeUnit.SECONDS);
							if (this.emvCallback != null)
								this.emvCallback.onQPBOCFinished(transInfo);
							return;
						default:
							errMsg = "不支持的刷卡类型!";
							errorMessage = errMsg;
							handler.post(errorNotifier);
							return;
					}
				}
			}
			// Reached when the event reports neither cancel nor success.
			errMsg = "打开读卡器失败!";
			errorMessage = errMsg;
			handler.post(errorNotifier);
			return;
		} else {
			errMsg = "交易信息未设置!";
			errorMessage = errMsg;
			handler.post(errorNotifier);
			return;
		}
	}

	/**
	 * resetState stops the workers and resets the device first; the nested finally blocks clear
	 * device and mark the state disconnected even if resetting or destroying throws.
	 */
	private void disconnectDevice() {
		synchronized (connState) {
			try {
				resetState();
			} catch (Exception e) {
				logger.info("stopCSwiper failed", e);
			} finally {
				try {
					if (this.device != null && this.device.isAlive())
						this.device.destroy();
				} catch (Exception e) {
					logger.info("failed to destroy bt device!", e);
				} finally {
					this.device = null;
					this.connState = ConnectionState.STATE_DISCONNECTED;
				}
			}
		}
	}

	// 阻塞等待设备事件的监听器
	private class BlockingEventListener<T extends DeviceEvent> implements
			DeviceEventListener<T> {
		/**
		 * Guards received so that the notify in onEvent and the wait in awaitEvent are ordered.
		 */
		private final Object lock = new Object();
		private boolean received = false;
		private T event;

		/**
		 * When the event has already arrived, received is true and this returns without waiting;
		 * it has no timeout of its own and relies on the reader's timeout or an interrupt.
		 */
		void awaitEvent() throws InterruptedException {
			synchronized (lock) {
				if (!received) {
					lock.wait();
				}
			}
		}

		@Override
		public void onEvent(T event, Handler handler) {
			// Stored before the flag is set, so readCard reads listener.event only after
			// awaitEvent has returned.
			this.event = event;
			synchronized (lock) {
				received = true;
				lock.notify();
			}
		}

		@Override
		public Handler getUIHandler() {
			return null;
		}
	}

	/**
	 * Does nothing while connected, so every operation can call it first. AUDIO builds audio-port
	 * parameters with CSwiperListener; BLUETOOTH uses btAddress and allows an unpaired connection.
	 * On success it marks the state connected and posts onDeviceConnected; on any failure it logs,
	 * marks the state disconnected and rethrows.
	 */
	private void connectDevice() throws Exception {
		synchronized (connState) {
			if (ConnectionState.STATE_DISCONNECTED != connState) {
				logger.info("illegal bt state to connect!" + connState);
				return;
			}

			try {
				DeviceConnParams devicePort = null;
				// 解析连接类的的参数(新大陆)
				switch (type) {
					case AUDIO:
						devicePort = new AudioPortV100ConnParams(new CSwiperListener());
						break;
					case BLUETOOTH:
						// A missing address posts the set-address error before the connection
						// attempt is made.
						if (btAddress == null) {
							errorMessage = "请先设置蓝牙地址";
							handler.post(errorNotifier);
						}

						devicePort = new BlueToothV100ConnParams(btAddress);
						((BlueToothV100ConnParams) devicePort)
								.setUsingInsecure(true);// 没有配对也连接
						break;
					default:
						throw new RuntimeException("错误的连接方式");
				}

				// 连接并传入上面的类型参数
				device = driver.connect(context, devicePort,
						new BlueToothDeviceEventListener());

				logger.debug("connect to bt device success!" + btAddress);
				connState = ConnectionState.STATE_CONNECTED;
				try {
					handler.post(deviceConnectedNotifier);
				} catch (Exception e) {
					logger.error("notify onDeviceConnected event failed!", e);
				}

			} catch (Throwable e) {
				logger.error("connect to bt device failed!", e);
				connState = ConnectionState.STATE_DISCONNECTED;
				// Checked exceptions and Errors are rethrown unchanged; the Throwable catch only
				// adds logging and resets the state.
				if (e instanceof Exception) {
					throw (Exception) e;
				}
				if (e instanceof Error) {
					throw (Error) e;
				}
			}
		}
	}

	/**
	 * On a connect failure it posts the connection error and returns null.
	 */
	private QPBOCModule getQpbocModule() {
		try {
			connectDevice();
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = "设备连接失败!";
			this.handler.post(this.errorNotifier);
			return null;
		}
		return (QPBOCModule) this.device
				.getStandardModule(ModuleType.COMMON_NCCARD);
	}

	private com.newland.me.emv.ContactEmvModule getEmvModule() throws Exception {
		try {
			connectDevice();
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = "设备连接失败!";
			this.handler.post(this.errorNotifier);
			return null;
		}
		return (com.newland.me.emv.ContactEmvModule) this.device
				.getStandardModule(ModuleType.COMMON_EMV);
	}

	/**
	 * A connect failure only posts the connection error; the caller carries on afterwards.
	 */
	private void ensureConnected() {
		try {
			connectDevice();
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = "设备连接失败!";
			this.handler.post(this.errorNotifier);
		}
	}

	public void disconnect() {
		disconnectDevice();
	}

	/**
	 * Connects, then adds the AID through the contact EMV module; getEmvModule's own connect call
	 * does nothing while connected.
	 */
	public void addAid(AIDConfig aidConfig) throws Exception {
		ensureConnected();
		com.newland.me.emv.ContactEmvModule emvModule = this.getEmvModule();
		emvModule.addAID(aidConfig);
	}

	/**
	 * Runs on its own thread; resetState interrupts it.
	 */
	public void startSecondIssuance(SecondIssuanceRequest request)
			throws Exception {
		secondIssuanceThread = new SecondIssuanceThread(request);
		secondIssuanceThread.start();
	}

	/**
	 * Each call starts a new thread, and the field keeps only the latest, so resetState interrupts
	 * just that one. A connect failure posts the connection error and skips the read.
	 */
	public void startReadCard(final String amount, final ModuleType[] types) {
		swipeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					connectDevice();
				} catch (Exception e) {
					e.printStackTrace();
					errorMessage = "设备连接失败!";
					handler.post(errorNotifier);
					return;
				}
				try {
					readCard(amount, types);
				} catch (Exception e) {
					if (e instanceof InterruptedException) {
						handler.post(interruptedNotifier);
						return;
					}
					// Any other exception from readCard is reported as a read failure with the
					// exception's message appended.
					errorMessage = "读卡失败 " + e.getMessage();
					handler.post(errorNotifier);
				}
			}
		});
		swipeThread.start();
	}

	public void setEnabled(boolean enabled) {
		throw new UnsupportedOperationException(
				"not support this application yet!");
	}

	public void clearCaPublicKeys(byte[] rid) throws Exception {
		ensureConnected();
		com.newland.me.emv.ContactEmvModule emvModule = this.getEmvModule();
		emvModule.clearAllCAPublicKey(rid);
	}

	public void deleteCaPublicKey(byte[] rid, int index) throws Exception {
		ensureConnected();
		com.newland.me.emv.ContactEmvModule emvModule = this.getEmvModule();
		emvModule.deleteCAPublicKey(rid, index);
	}

	public void addCaPublicKey(byte[] rid, CAPublicKey publicKey)
			throws Exception {
		ensureConnected();
		com.newland.me.emv.ContactEmvModule emvModule = this.getEmvModule();
		emvModule.addCAPublicKey(rid, publicKey);
	}

	/**
	 * Rejects a value of the wrong type for the known tags, returning false and storing nothing,
	 * so putParam(4, "1") fails and putParam(4, 1) succeeds; any other tag is stored with any
	 * value.
	 */
	public boolean putParam(int tag, Object value) {
		if ((tag == KEY_PRIMARY_MSG || tag == KEY_SECONDARY_MSG || tag == KEY_FULLSCREEN_MSG)
				&& !(value instanceof String)) {
			return false;
		}

		if ((tag == KEY_TRANS_TYPE || tag == KEY_TRANS_MODE)
				&& !(value instanceof Integer)) {
			return false;
		}

		if (tag == KEY_FORCE_ONLINE && !(value instanceof Boolean)) {
			return false;
		}
		params.put(tag, value);
		return true;
	}

	/**
	 * A wrong array length throws, while a bad format only logs and returns false, leaving the
	 * previous address in place.
	 */
	public boolean parseBtAddress(String[] adresses) {
		if (adresses.length != 1) {
			throw new IllegalArgumentException("params length should be 1!");
		}
		if (!BT_ADDR_PATTERN.matcher(adresses[0]).find()) {
			logger.error("illegal format:" + adresses[0]);
			return false;
		}

		this.btAddress = adresses[0].substring("btaddr:".length());
		return true;
	}

	/**
	 * Acts on the controller from the last contact IC read; without one, or when cancelEmv throws,
	 * it posts an error instead of throwing.
	 */
	public void cancelEmv(boolean isCardIn) {
		ensureConnected();
		if (emvController == null) {
			this.errorMessage = "EmvTransController is null!";
			this.handler.post(this.errorNotifier);
			return;
		}
		try {
			emvController.cancelEmv(isCardIn);
		} catch (Exception e) {
			this.errorMessage = "cancelEmv failed!" + e.getMessage();
			this.handler.post(this.errorNotifier);
		}
	}

	public void deleteAid(byte[] aid) throws Exception {
		ensureConnected();
		com.newland.me.emv.ContactEmvModule emvModule = this.getEmvModule();
		emvModule.deleteAID(aid);
	}

	public boolean isSupported() {
		throw new UnsupportedOperationException(
				"not support this application yet!");
	}

	public void clearAllAids() throws Exception {
		ensureConnected();
		com.newland.me.emv.ContactEmvModule emvModule = this.getEmvModule();
		emvModule.clearAllAID();
	}

	/**
	 * Connects first so that resetState can also send the device-manager reset to a live device.
	 */
	public void reset() {
		ensureConnected();
		resetState();
	}

	/**
	 * Reads the KSN from the security module's device info after connecting.
	 */
	public String getKsn() {
		ensureConnected();
		SecurityModule securityModule = (SecurityModule) device
				.getStandardModule(ModuleType.COMMON_SECURITY);
		return securityModule.getDeviceInfo().getKsn();
	}

	/**
	 * Interrupts and drops each worker thread, returns to STATE_IDLE and clears emvActive, then
	 * sends a reset to the device manager while the device is alive; a failed reset is only
	 * logged.
	 */
	public void resetState() {
		if (this.swipeThread != null) {
			this.swipeThread.interrupt();
			this.swipeThread = null;
		}
		if (this.pinThread != null) {
			this.pinThread.interrupt();
			this.pinThread = null;
		}
		if (secondIssuanceThread != null) {
			secondIssuanceThread.interrupt();
			secondIssuanceThread = null;
		}
		readerState = ReaderState.STATE_IDLE;
		emvActive = false;
		if (this.device != null && this.device.isAlive()) {
			try {
				((DeviceManager)this.device.getStandardModule(ModuleType.COMMON_DEVICEMANAGER)).reset();
			} catch (Exception e) {
				logger.debug("reset command is unuseful!");
			}
		}
	}

	/**
	 * Runs connect and PIN entry on a worker thread; resetState interrupts it.
	 */
	public void startPinInputThread() {
		this.pinThread = new PinInputThread();
		this.pinThread.start();
	}

	/**
	 * Posts the waiting-for-PIN callback, then starts non-blocking input; the result arrives later
	 * in the listener below.
	 */
	private void startPinInput() {
		this.handler.post(this.waitingPinNotifier);
		PinInput pinInput = (PinInput) device
				.getStandardModule(ModuleType.COMMON_PININPUT);
		try {
			pinInput.startPinInputWithNonBlock(12, DEFAULT_TIMEOUT_SECONDS,
					TimeUnit.SECONDS, new DeviceEventListener() {

						@Override
						public void onEvent(DeviceEvent deviceEvent,
											Handler handler) {
							handlePinInputEvent((PinInputEvent) deviceEvent,
									handler);
						}

						private void handlePinInputEvent(PinInputEvent event,
														Handler uiHandler) {
							try {
								// A user cancel during a contact IC read also cancels the EMV
								// controller before onInterrupted is posted.
								if (event.isUserCanceled()) {
									if (emvActive) {
										emvController.cancelEmv();
									}
									handler.post(interruptedNotifier);
									return;
								}

								if (event.isSuccess()) {
									// A new DecodeResult replaces any swipe data: random-number
									// hex goes into encryptedTrack1 and encrypted PIN hex into the
									// ksn slot, which pinInputCompletedNotifier reads.
									decodeData = new DecodeResult();
									byte[] randomNum = event.getRandomNum();
									byte[] encrypPin = event.getEncrypPin();
									decodeData.setEncryptedTrack1(
											ISOUtils.hexString(randomNum));
									decodeData.setKsn(ISOUtils.hexString(encrypPin));
									decodeData.setPinLength(event.getInputLen());
									handler.post(pinInputCompletedNotifier);
								} else {
									// A timeout posts onTimeout, while other exceptions or a
									// failed flag post the PIN error; if none of these holds,
									// nothing is reported.
									if (event.getException() != null) {
										if (event.getException() instanceof ProcessTimeoutException) {
											handler.post(timeoutNotifier);
											return;
										}
										errorMessage = "密码输入失败!";
										handler.post(errorNotifier);
										return;
									} else if (event.isFailed()) {
										errorMessage = "密码输入失败!";
										handler.post(errorNotifier);
										return;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
						}

						@Override
						public Handler getUIHandler() {
							return null;
						}
					});
		} catch (Exception e) {
			if (e instanceof ProcessTimeoutException) {
				this.handler.post(this.timeoutNotifier);
			} else {
				this.errorMessage = "密码输入失败!";
				this.handler.post(this.errorNotifier);
			}
		}
	}

	/**
	 * Connects first, then cancels input on the PIN module.
	 */
	public void cancelPinInput() {
		ensureConnected();
		PinInput pinInput = (PinInput) device
				.getStandardModule(ModuleType.COMMON_PININPUT);
		pinInput.cancelPinInput();
	}

	public void cancelCardRead() {
		ensureConnected();
		((CardReader) this.device.getStandardModule(ModuleType.COMMON_CARDREADER)).cancelCardRead();
	}

	/**
	 * Uses the controller from the last contact IC read, and connects before calling
	 * secondIssuance; any exception is posted as an error.
	 */
	private class SecondIssuanceThread extends Thread {
		private SecondIssuanceRequest secondIssuanceRequest;

		public SecondIssuanceThread(SecondIssuanceRequest request) {
			this.secondIssuanceRequest = request;
		}

		@Override
		public void run() {
			if (emvController == null) {
				errorMessage = "EmvTransController is null!";
				handler.post(errorNotifier);
			}
			try {
				connectDevice();
				emvController.secondIssuance(secondIssuanceRequest);
			} catch (Exception e) {
				errorMessage = "pboc second issuance failed!" + e.getMessage();
				handler.post(errorNotifier);
			}
		}
	}

	/**
	 * Failures from either connecting or starting input are reported as the same PIN-input error.
	 */
	private class PinInputThread extends Thread {
		@Override
		public void run() {
			try {
				connectDevice();
				startPinInput();
			} catch (Exception e) {
				errorMessage = "pin输入失败!";
				handler.post(errorNotifier);
			}
		}
	}

	public boolean isConnected() {
		return ConnectionState.STATE_CONNECTED == connState;
	}

	/**
	 * Same as getKsn, which connects first.
	 */
	public String fetchKsn() {
		return getKsn();
	}
}
