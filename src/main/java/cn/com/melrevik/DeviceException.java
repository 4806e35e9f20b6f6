package cn.com.melrevik;

/**
 * A failed exchange with the reader.
 */
public class DeviceException extends Exception {
	public DeviceException(String message) {
		super(message);
	}
}
