/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.module.common.emv;

/** Data of an EMV or qPBOC transaction as the reader's kernel reports it. */
public class EmvTransInfo extends AbstractEmvPackage {
	@EmvTagDefined(tag = 0xdf75)
	private Integer executeRslt;
	@EmvTagDefined(tag = 0x5a)
	private String cardNo;
	@EmvTagDefined(tag = 0x57)
	private byte[] track_2_eqv_data;
	@EmvTagDefined(tag = 0x5f34)
	private String cardSequenceNumber;
	@EmvTagDefined(tag = 0x5f24)
	private String cardExpirationDate;
	@EmvTagDefined(tag = 0x9f26)
	private byte[] appCryptogram;
	@EmvTagDefined(tag = 0x9f27)
	private byte cryptogramInformationData;
	@EmvTagDefined(tag = 0x9f10)
	private byte[] issuerApplicationData;
	@EmvTagDefined(tag = 0x9f37)
	private byte[] unpredictableNumber;
	@EmvTagDefined(tag = 0x9f36)
	private byte[] appTransactionCounter;
	@EmvTagDefined(tag = 0x95)
	private byte[] terminalVerificationResults;
	@EmvTagDefined(tag = 0x9a)
	private String transactionDate;
	@EmvTagDefined(tag = 0x9c)
	private int transactionType;
	@EmvTagDefined(tag = 0x9f02)
	private String amountAuthorisedNumeric;
	@EmvTagDefined(tag = 0x9f03)
	private String amountOtherNumeric;
	@EmvTagDefined(tag = 0x5f2a)
	private String transactionCurrencyCode;
	@EmvTagDefined(tag = 0x82)
	private byte[] applicationInterchangeProfile;
	@EmvTagDefined(tag = 0x9f1a)
	private String terminalCountryCode;
	@EmvTagDefined(tag = 0x9f33)
	private byte[] terminal_capabilities;
	@EmvTagDefined(tag = 0x9f34)
	private byte[] cvmRslt;
	@EmvTagDefined(tag = 0x9f35)
	private String terminalType;
	@EmvTagDefined(tag = 0x9f1e)
	private String interface_device_serial_number;
	@EmvTagDefined(tag = 0x84)
	private byte[] dedicatedFileName;
	@EmvTagDefined(tag = 0x9f09)
	private String appVersionNumberTerminal;
	@EmvTagDefined(tag = 0x9f41)
	private byte[] transactionSequenceCounter;
	@EmvTagDefined(tag = 0xdf31)
	private byte[] scriptExecuteRslt;

	public Integer getExecuteRslt() {
		return executeRslt;
	}

	public String getCardNo() {
		return cardNo;
	}

	public byte[] getTrack_2_eqv_data() {
		return track_2_eqv_data;
	}

	public String getCardSequenceNumber() {
		return cardSequenceNumber;
	}

	public String getCardExpirationDate() {
		return cardExpirationDate;
	}

	public byte[] getAppCryptogram() {
		return appCryptogram;
	}

	public byte getCryptogramInformationData() {
		return cryptogramInformationData;
	}

	public byte[] getIssuerApplicationData() {
		return issuerApplicationData;
	}

	public byte[] getUnpredictableNumber() {
		return unpredictableNumber;
	}

	public byte[] getAppTransactionCounter() {
		return appTransactionCounter;
	}

	public byte[] getTerminalVerificationResults() {
		return terminalVerificationResults;
	}

	public String getTransactionDate() {
		return transactionDate;
	}

	public int getTransactionType() {
		return transactionType;
	}

	public String getAmountAuthorisedNumeric() {
		return amountAuthorisedNumeric;
	}

	public String getAmountOtherNumeric() {
		return amountOtherNumeric;
	}

	public String getTransactionCurrencyCode() {
		return transactionCurrencyCode;
	}

	public byte[] getApplicationInterchangeProfile() {
		return applicationInterchangeProfile;
	}

	public String getTerminalCountryCode() {
		return terminalCountryCode;
	}

	public byte[] getTerminal_capabilities() {
		return terminal_capabilities;
	}

	public byte[] getCvmRslt() {
		return cvmRslt;
	}

	public String getTerminalType() {
		return terminalType;
	}

	public String getInterface_device_serial_number() {
		return interface_device_serial_number;
	}

	public byte[] getDedicatedFileName() {
		return dedicatedFileName;
	}

	public String getAppVersionNumberTerminal() {
		return appVersionNumberTerminal;
	}

	public byte[] getTransactionSequenceCounter() {
		return transactionSequenceCounter;
	}

	public byte[] getScriptExecuteRslt() {
		return scriptExecuteRslt;
	}
}
