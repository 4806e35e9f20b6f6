/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.module.common.emv;

/** Account data read from an IC card. */
public class EmvCardInfo extends AbstractEmvPackage {
	@EmvTagDefined(tag = 0x5a)
	private String cardNo;
	@EmvTagDefined(tag = 0x9f1e)
	private String interface_device_serial_number;
	@EmvTagDefined(tag = 0x5f34)
	private String cardSequenceNumber;
	@EmvTagDefined(tag = 0x5f24)
	private String cardExpirationDate;

	private EmvCardInfo() {
	}

	public EmvCardInfo(String cardNo, String interfaceDeviceSerialNumber, String cardSequenceNumber,
			String cardExpirationDate) {
		this.cardNo = cardNo;
		this.interface_device_serial_number = interfaceDeviceSerialNumber;
		this.cardSequenceNumber = cardSequenceNumber;
		this.cardExpirationDate = cardExpirationDate;
	}
}
