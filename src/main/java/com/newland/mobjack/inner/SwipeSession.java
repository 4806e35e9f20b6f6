/*
 * Interprets frames decoded from the audio reader and turns them into state changes and posted
 * tasks on an AudioCSwiper. onPacket dispatches each frame on its command byte at index 3: 58 and
 * 59 carry an eight-byte info field, 90 an error, 93 a full swipe and 94 a failed swipe. Outcomes
 * are stored in fields, the reader is stopped, and a task from the swiper is posted to the Handler
 * created in the constructor, so that task runs on the constructing thread's looper. Timed steps
 * go through the swiper's HeadsetMonitor: startSession arms a 45 s abort, sendInitCommand arms a 2
 * s resend, and a 93 frame cancels the pending action.
 */
package com.newland.mobjack.inner;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import com.fenvetix.cswiper.CSwiperReader;

final class SwipeSession {
	/**
	 * Set by onError just before recordTask is posted.
	 */
	ErrorCode error;
	/**
	 * Set by onDecodeResult just before idleTask is posted.
	 */
	CSwiperReader.DecodeError decodeResult;
	private Context context;
	private Handler handler;
	/**
	 * Counts bad packets in onPacket; on the fourth one an empty frame is queued and the count
	 * goes back to 0.
	 */
	int retryCount;
	final AudioCSwiper swiper;
	/**
	 * Info text from the last 58 or 59 frame; while it is empty, onDecodeResult drops results if
	 * the swiper is waiting for a card.
	 */
	String cardInfo;
	int keyIndex;
	SwipeResult result;
	byte[] pendingData;
	/**
	 * Set once a 58 or 59 frame is handled, which stops sendInitCommand from sending again.
	 */
	boolean dataReceived;

	public SwipeSession(AudioCSwiper paramAudioCSwiper, Context paramContext) {
		this.swiper = paramAudioCSwiper;
		this.cardInfo = "";
		this.keyIndex = 0;
		this.result = null;
		this.pendingData = null;
		this.dataReceived = false;
		this.retryCount = 0;
		this.context = paramContext;
		this.handler = new Handler();
	}

	/**
	 * Always reads the eight bytes from start onward, whatever end is, so b needs at least start+8
	 * bytes; (frame, 5, 8) reads bytes 5 to 12.
	 */
	private String formatBytes(byte[] b, int start, int end) {
		return String.format(
				"",
				new Object[] { Byte.valueOf(b[(start++)]),
						Byte.valueOf(b[(start++)]),
						Byte.valueOf(b[(start++)]),
						Byte.valueOf(b[(start++)]),
						Byte.valueOf(b[(start++)]),
						Byte.valueOf(b[(start++)]),
						Byte.valueOf(b[(start++)]),
						Byte.valueOf(b[(start++)]) });
	}

	/**
	 * what selects the HeadsetMonitor action; a duration of zero or below cancels any pending one.
	 */
	private void startTimer(int what, long duration) {
		this.swiper.plugDetector.schedule(what, duration);
	}

	private void handleCardData(byte[] cardData) {
		System.out.println("");
		if ((cardData == null) || (cardData.length < 4)) {
			return;
		}
		String cardInfoStr = "";
		switch (cardData[3]) {
		case 58:
			// A 58 or 59 frame that is too short still falls through below, marking data received
			// with empty info.
			if (cardData.length < 15) {
				break;
			}
			byte rawKeyIndex = cardData[4];
			// Keeps the low six bits, e.g. 0x6A gives 42.
			this.keyIndex = (cardData[4] & 0x3F);
			cardInfoStr = String.format(
					"",
					new Object[] { Byte.valueOf(cardData[5]),
							Byte.valueOf(cardData[6]),
							Byte.valueOf(cardData[7]),
							Byte.valueOf(cardData[8]),
							Byte.valueOf(cardData[9]),
							Byte.valueOf(cardData[10]),
							Byte.valueOf(cardData[11]),
							Byte.valueOf(cardData[12]) });
			System.out.println("" + (int) rawKeyIndex + ""
					+ cardInfoStr);
			System.out.println("SDK:3.1.8");
			break;
		case 59:
			if (cardData.length < 27) {
				break;
			}
			cardInfoStr = String.format(
					"",
					new Object[] { Byte.valueOf(cardData[17]),
							Byte.valueOf(cardData[18]),
							Byte.valueOf(cardData[19]),
							Byte.valueOf(cardData[20]),
							Byte.valueOf(cardData[21]),
							Byte.valueOf(cardData[22]),
							Byte.valueOf(cardData[23]),
							Byte.valueOf(cardData[24]) });
			break;
		default:
			return;
		}
		this.dataReceived = true;
		this.cardInfo = cardInfoStr;
		this.swiper.fallbackKsn = cardInfoStr;
		// In readerState 0 the info is only stored; otherwise the reader restarts recording, or
		// stops if it is waiting for a card.
		if (this.swiper.readerState == 0) {
			return;
		}
		if (!this.swiper.waitForCard) {
			startRecording();
		} else {
			this.swiper.stopCSwiper();
		}
	}

	public void setWaitingState() {
		this.swiper.cswiperState = CSwiperReader.CSwiperState.STATE_WAITING_FOR_DEVICE;
		this.handler.post(this.swiper.pollTask);
	}

	public void scheduleTimeout(long paramLong) {
		// Action 3, so sendInitCommand runs once paramLong ms have passed.
		this.swiper.session.startTimer(3, paramLong);
	}

	protected void onDecodeResult(
			CSwiperReader.DecodeError decodeError) {
		if ((this.swiper.waitForCard) && ("".equals(this.cardInfo))) {
			return;
		}
		this.decodeResult = decodeError;
		this.handler.post(this.swiper.idleTask);
	}

	public void onResult(SwipeResult paramSwipeResult) {
		this.swiper.stopCSwiper();
		this.result = paramSwipeResult;
		this.handler.post(this.swiper.finishTask);
	}

	public void onError(ErrorCode errorCode) {
		this.swiper.stopCSwiper();
		// The passed object's code is overwritten: -3 stays, anything above -4 becomes -2, and for
		// -4 or below it becomes -3 when fromCode gives an empty message and -1 otherwise.
		// Example: 5 becomes -2.
		if (errorCode == null) {
			errorCode = new ErrorCode(-1, "unknown error");
		} else if (errorCode.code != -3) {
			if (errorCode.code > -4) {
				errorCode.code = -2;
			} else if ("".equals(ErrorCode
					.fromCode((byte) errorCode.code).message)) {
				errorCode.code = -3;
			} else {
				errorCode.code = -1;
			}
		}
		this.error = errorCode;
		this.handler.post(this.swiper.recordTask);
	}

	public void onPacket(DecodeResult packet) {
		// A bad status is ignored while waiting for a card; otherwise it is counted through
		// retryCount.
		if (packet.getStatus() != 0) {
			if (!this.swiper.waitForCard) {
				packet.getStatus();
				if (packet.status != 0) {
					this.retryCount += 1;
					if (this.retryCount > 3) {
						this.swiper.modeSwitcher.queueFrame(new byte[0]);
					} else {
						return;
					}
				}
				this.retryCount = 0;
			}
			return;
		}
		byte [] frame = null;

		// Frames are handled in order until the first null one, frames shorter than 5 bytes are
		// skipped, and unknown command bytes do nothing.
		for (int i = 0; i < packet.getFrameCount(); i++) {
			frame = packet.getFrame(i);
			if (frame == null) {
				break;
			}
			if (frame.length < 5) {
				continue;
			}
			switch (frame[3]) {
			case 58:
			case 59:
				if (frame[3] == 58) {
					int keyIndex = frame[4] & 0x3F;
					// Key index 40 to 45 ends handling of the whole packet, not just this frame.
					if ((keyIndex >= 40) && (keyIndex <= 45)) {
						return;
					}
				}
				this.swiper.cancelTimeout();
				// some models, and mode 1 while not waiting for a card, need an empty frame first
				if ((Build.MODEL.equalsIgnoreCase("")) ||
						(Build.MODEL.equalsIgnoreCase("")) ||
						((packet.mode == 1) && (!this.swiper.waitForCard))) {
					this.swiper.modeSwitcher.queueFrame(new byte[0]);
					try {
					Thread.sleep(200);
					} catch (InterruptedException e) {
					e.printStackTrace();
					}
				}
				handleCardData(frame);
				break;
			case 90:
				notifyBusy();
				this.swiper.cswiperState = CSwiperReader.CSwiperState.STATE_DECODING;
				this.handler.post(this.swiper.keyTask);
				// A value of 33 in byte 4 counts as a failed swipe; any other value goes through
				// ErrorCode.fromCode to onError.
				if (frame[4] == 33) {
					onDecodeResult(CSwiperReader.DecodeError.DECODE_SWIPE_FAIL);
					break;
				}
				onError(ErrorCode.fromCode(frame[4]));
				break;
			case 93:
				notifyBusy();
				this.swiper.cswiperState = CSwiperReader.CSwiperState.STATE_DECODING;
				this.handler.post(this.swiper.keyTask);
				this.result = new SwipeResult();
				startTimer(2, -1L);
				int dataIndex = 0;
				int cardNoLength = 0;
				int disLength = 0;
				int length = 0;
				byte[] rawData = null;
				// The fixed fields run to byte 28, followed by two length bytes, so at least 31
				// bytes are needed.
				if (frame.length < 31) {
					this.onError(ErrorCode.COMMUNICATION_ERROR);
					return;
				}
				String serial = formatBytes(frame, 5, 8);
				String cardNo = String.format("", new Object[] {
						Byte.valueOf(frame[13]), Byte.valueOf(frame[14]),
						Byte.valueOf(frame[15]), Byte.valueOf(frame[16]),
						Byte.valueOf(frame[17]), Byte.valueOf(frame[18]),
						Byte.valueOf(frame[19]), Byte.valueOf(frame[20]) });
				// When the field at bytes 13 to 20 reads all F, the one at 21 to 28 is used
				// instead, and the variable data starts at 29 rather than 21.
				if ("FFFFFFFFFFFFFFFF".equals(cardNo)) {
					cardNo = String.format("", new Object[] {
							Byte.valueOf(frame[21]), Byte.valueOf(frame[22]),
							Byte.valueOf(frame[23]), Byte.valueOf(frame[24]),
							Byte.valueOf(frame[25]), Byte.valueOf(frame[26]),
							Byte.valueOf(frame[27]), Byte.valueOf(frame[28]) });
					dataIndex = 29;
				} else {
					dataIndex = 21;
				}
				this.result.setCardNumber(cardNo);

				disLength = frame[dataIndex++] & 0xFF;
				cardNoLength = frame[dataIndex++] & 0xFF;
				// The declared length is big-endian in bytes 1 and 2, plus 5; bytes 0x00 0x30 give
				// 53, which must not exceed the frame length.
				length = (frame[1] & 0xFF) << 8 | frame[2] & 0xFF;

				length += 5;
				if (length > frame.length) {
					this.onError(ErrorCode.COMMUNICATION_ERROR);
					return;
				}
				this.result.setCardLength(disLength);

				try {
					// Turns the digit count into a byte count after the four last digits, e.g. 10
					// reads (10-4)/2 = 3 bytes before the two last-digit bytes.
					cardNoLength -= 4;
					cardNoLength /= 2;
					StringBuffer cardno = new StringBuffer();
					for (int i1 = 0; i1 < cardNoLength; i1++)
						cardno.append(String.format("",
								new Object[] { Byte.valueOf(frame[(dataIndex++)]) }));
					if (cardno.toString().length() == 8)
						this.result.setFront(cardno.toString().substring(0, 6));
					else
						this.result.setFront(cardno.toString());
						this.result.setLast4(String.format(
							"",
							new Object[] { Byte.valueOf(frame[(dataIndex++)]),
									Byte.valueOf(frame[(dataIndex++)]) }));
					this.result.setExpiryDate(String.format(
							"",
							new Object[] { Byte.valueOf(frame[(dataIndex++)]),
									Byte.valueOf(frame[(dataIndex++)]) }));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// At least five bytes must remain within the declared length: three status bytes
				// plus the two trailing bytes.
				if (dataIndex + 5 > length) {
					this.onError(ErrorCode.COMMUNICATION_ERROR);
					return;
				}
				int readFlag = frame[dataIndex++] & 0xFF;
				int statusByte = frame[dataIndex++] & 0xFF;
				int checkByte = frame[dataIndex++] & 0xFF;
				if ((checkByte == 255) || (statusByte == 255)) {
					onDecodeResult(CSwiperReader.DecodeError.DECODE_SWIPE_FAIL);
					return;
				}
				// The raw data ends two bytes before the declared length: length 53 with dataIndex
				// 40 gives 11 bytes.
				rawData = new byte[length - dataIndex - 2];
				System.arraycopy(frame, dataIndex, rawData, 0, rawData.length);
				if (this.result == null) {
					this.result = new SwipeResult();
				}
				this.result.setType(32);
				this.result.setRawData(rawData);
				this.result.setSerialNo(serial);
				this.result.setReadFlag(readFlag);
				this.result.setStatusByte(statusByte);
				this.result.setCheckByte(checkByte);
				onResult(this.result);
				break;
			case 94:
				notifyBusy();
				this.swiper.cswiperState = CSwiperReader.CSwiperState.STATE_DECODING;
				this.handler.post(this.swiper.keyTask);
				onDecodeResult(CSwiperReader.DecodeError.DECODE_SWIPE_FAIL);
				break;
			}
		}
	}

	public void startSession() {
		this.result = null;
		this.handler.post(this.swiper.sleepTask);
		// Action 1, so notifyAborted runs after 45 s unless the action is rescheduled or cancelled
		// first.
		this.swiper.plugDetector
				.schedule(1, 45000L);
	}

	public void sendInitCommand() {
		// Counter shared on the swiper; each send arms a 2 s timeout that calls back here, so up
		// to three init frames go out 2 s apart and the fourth call reports failure.
		this.swiper.retryCount += 1;
		if (!this.dataReceived) {
			if (this.swiper.retryCount > 3) {
				notifyFailure();
				return;
			}
			int temp = this.swiper.retryCount;
			// the second byte of the init command depends on the phone model
			if ((Build.MODEL.equalsIgnoreCase(""))
					|| (Build.MODEL.equalsIgnoreCase(""))
					|| (Build.MODEL.equalsIgnoreCase(""))
					|| (Build.MODEL.equalsIgnoreCase(""))
					|| (Build.MODEL.equalsIgnoreCase("K-Touch T789"))
					|| (Build.MODEL.equalsIgnoreCase("K-Touch S5t"))
					|| (Build.MODEL.equalsIgnoreCase("8085"))
					|| (Build.MODEL.equalsIgnoreCase("8720"))
					|| (Build.MODEL.equalsIgnoreCase(""))
					|| (Build.MODEL.equalsIgnoreCase(""))
					|| (Build.MODEL.equalsIgnoreCase("8185"))
					|| (Build.MODEL.equalsIgnoreCase(""))
					|| (Build.MODEL.equalsIgnoreCase("Coolpad8198T"))
					|| (Build.MODEL.equalsIgnoreCase("Coolpad8908"))) {
				this.swiper.modeSwitcher.queueFrame(new byte[] { 61, 1 });
			} else if ((Build.MODEL.equalsIgnoreCase(""))
					|| (Build.MODEL.equalsIgnoreCase(""))) {
				this.swiper.modeSwitcher.queueFrame(new byte[] { 61, 8 });
			} else {
				this.swiper.modeSwitcher
						.queueFrame(new byte[] { 61, 0 });
			}
			this.swiper.retryCount = temp;
			scheduleTimeout(2000L);
		}
	}

	public void notifyReady() {
		if (!this.swiper.deviceChangeEnabled) {
			return;
		}
		// Tasks here, in reset and in notifyFailure are only posted while deviceChangeEnabled is
		// set, although the reader is stopped either way.
		this.handler.post(this.swiper.cardTask);
	}

	public void reset() {
		this.swiper.fallbackKsn = "";
		this.swiper.pendingStart = false;
		this.swiper.stopCSwiper();
		if (!this.swiper.deviceChangeEnabled) {
			return;
		}
		// wakeTask is posted before errorTask, so it runs first on the handler.
		this.handler.post(this.swiper.wakeTask);
		this.handler.post(this.swiper.errorTask);
	}

	public void startRecording() {
		// readerState 1 makes handleCardData act on later info frames instead of just storing
		// them.
		this.swiper.readerState = 1;
		this.swiper.cswiperState = CSwiperReader.CSwiperState.STATE_RECORDING;
		startSession();
	}

	public void notifyFailure() {
		this.swiper.stopCSwiper();
		if (!this.swiper.deviceChangeEnabled) {
			return;
		}
		this.handler.post(this.swiper.resetTask);
	}

	protected void notifyBusy() {
		this.handler.post(this.swiper.stopTask);
	}

	public void notifyAborted() {
		this.swiper.stopCSwiper();
		this.handler.post(this.swiper.cancelTask);
	}

	public String getStorageDir() {
		// Builds the app-specific files path under external storage from the package name.
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Android/data/" + this.context.getPackageName() + "/files";
	}

	public AudioManager getAudioManager() {
		return (AudioManager) this.context
				.getSystemService("audio");
	}

	public Context getContext() {
		return this.context;
	}

	public boolean isSupported() {
		return false;
	}

	public void onIdle() {
	}
}
