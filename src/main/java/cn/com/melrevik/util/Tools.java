package cn.com.melrevik.util;

/**
 * Conversions for the driver's settings: speed data is kept as hex text.
 */
public class Tools {
	public static byte[] stringToBytes(String hex) {
		return ByteUtils.hexToBytes(hex);
	}

	public static String bytesToString(byte[] data) {
		return ByteUtils.toHexString(data);
	}

	/**
	 * Splits n into byteNum bytes, most significant first when desc is true; null when byteNum is
	 * below 1.
	 */
	public static byte[] shortToBytes(short n, int byteNum, boolean desc) {
		if (byteNum < 1) {
			return null;
		}
		byte[] out = new byte[byteNum];
		int tmp = n;
		for (int i = 0; i < byteNum; i++) {
			out[desc ? byteNum - 1 - i : i] = (byte) (tmp & 0xFF);
			tmp >>= 8;
		}
		return out;
	}
}
