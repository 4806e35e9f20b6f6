/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.util;

public class Dump {
	public static String getHexDump(byte[] data) {
		String hex = ISOUtils.hexString(data);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; hex != null && i < hex.length(); i += 2) {
			sb.append(hex, i, i + 2).append(i % 32 == 30 ? '\n' : ' ');
		}
		return sb.toString();
	}
}
