package cn.com.melrevik;

/**
 * A failure of the audio driver, such as a command sent while the device is off.
 */
public class DriverException extends DeviceException {
	public DriverException(String message) {
		super(message);
	}
}
