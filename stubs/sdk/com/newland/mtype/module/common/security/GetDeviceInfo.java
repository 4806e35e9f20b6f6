/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.module.common.security;

/** Device identity; of its parts only the KSN is read. */
public class GetDeviceInfo {
	private final String ksn;

	public GetDeviceInfo(String csn, String ksn, String appVersion, String bootVersion, String firmwareVersion,
			String hardwareVersion, String productModel, String vendor, String customerSn, String pinpadVersion,
			String securityVersion, String extendInfo) {
		this.ksn = ksn;
	}

	public String getKsn() {
		return ksn;
	}
}
