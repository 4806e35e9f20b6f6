/*
 * Lazily builds one shared manager, whose constructor creates a single DeviceControlImpl. That
 * implementation is handed out as the DeviceControl interface, so every caller gets the same
 * device object, including the state check in Sender.sendData.
 */
package cn.com.melrevik.cube.control;

import cn.com.melrevik.cube.driver.DeviceControlImpl;

/**
 * 通过此类获取DeviceControl实例
 */
public class DeviceControlManager {
	private static DeviceControlManager instance;

	private DeviceControlImpl deviceControl = null;

	/**
	 * 构造方法
	 */
	private DeviceControlManager() {
		deviceControl = new DeviceControlImpl();
	}

	/**
	 * 获取单例
	 */
    public static DeviceControlManager getInstance() {
		if (instance == null) {
			instance = new DeviceControlManager();
		}
		return instance;
	}

	/**
	 * 获取deviceControl实例
	 */
	public DeviceControl getDeviceControl() {
		if (deviceControl == null) {
			return null;
		}
		return deviceControl;
	}

}
