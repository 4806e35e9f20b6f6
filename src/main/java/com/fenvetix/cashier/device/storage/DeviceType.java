package com.fenvetix.cashier.device.storage;

/**
 * 支持的刷卡器的种类
 *
 */
public enum DeviceType {
	/**
	 * 蓝牙
	 */
	BLUETOOTH,

	/**
	 * 音频刷卡器
	 */
	AUDIO
}
