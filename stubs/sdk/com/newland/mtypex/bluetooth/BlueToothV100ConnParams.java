/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex.bluetooth;

import com.newland.mtype.conn.DeviceConnParams;

/** A reader reached over Bluetooth at the given address. */
public class BlueToothV100ConnParams implements DeviceConnParams {
	private final String address;
	private boolean usingInsecure;

	public BlueToothV100ConnParams(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public boolean isUsingInsecure() {
		return usingInsecure;
	}

	public void setUsingInsecure(boolean usingInsecure) {
		this.usingInsecure = usingInsecure;
	}
}
