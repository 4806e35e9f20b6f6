/* Stand-in for the vendor audio swiper SDK (com.cswiper.driver), which is not served: only the types the project uses. */
package com.cswiper.driver;

public class CSwiperController {
	public enum CSwiperControllerState {
		STATE_IDLE, STATE_WAITING_FOR_DEVICE, STATE_RECORDING, STATE_DECODING
	}

	public enum DecodeResult {
		DECODE_SUCCESS, DECODE_SWIPE_FAIL, DECODE_CRC_ERROR, DECODE_COMM_ERROR, DECODE_UNKNOWN_ERROR
	}

	public interface CSwiperStateChangedListener {
		void onDecodeError(DecodeResult result);

		void onDevicePlugged();

		void onDeviceUnplugged();

		void onError(int code, String message);

		void onInterrupted();

		void onNoDeviceDetected();

		void onTimeout(int timeout);

		void onWaitingForDevice();

		void onDeviceReady();

		void onReceivedData(byte[] data, int status);
	}
}
