package com.newland.mobjack_me30e.inner;

/**
 * A reader failure reported through onError.
 */
final class ErrorCode {
	/**
	 * Codes are negative, and each message is passed to onError unchanged.
	 */
	static final ErrorCode RECORD_INIT_FAILED = new ErrorCode(-4, "录音初始化失败");
	static final ErrorCode RECORD_READ_FAILED = new ErrorCode(-5, "录音读取失败");
	static final ErrorCode COMMUNICATION_ERROR = new ErrorCode(-3, "通讯失败");

	final int code;
	final String message;

	ErrorCode(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
