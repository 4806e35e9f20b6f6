/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.module.common.swiper;

public class ReadSwiperResult {
	private final SwipRespCode resultCode;
	private int trackIndex;
	private byte[] ksn;
	private byte[] random;
	private String pan;
	private String validateDate;
	private int firstTrackLen;
	private int secondTrackLen;
	private int thirdTrackLen;
	private byte[] secondThirdTrackData;
	private byte[] firstTrackData;
	private String serviceCode;
	private String expiryDate;

	public ReadSwiperResult(SwipRespCode resultCode) {
		this.resultCode = resultCode;
	}

	public ReadSwiperResult(SwipRespCode resultCode, int trackIndex, byte[] ksn, byte[] random, String pan,
			String validateDate, int firstTrackLen, int secondTrackLen, int thirdTrackLen,
			byte[] secondThirdTrackData, byte[] firstTrackData, String serviceCode, String expiryDate) {
		this.resultCode = resultCode;
		this.trackIndex = trackIndex;
		this.ksn = ksn;
		this.random = random;
		this.pan = pan;
		this.validateDate = validateDate;
		this.firstTrackLen = firstTrackLen;
		this.secondTrackLen = secondTrackLen;
		this.thirdTrackLen = thirdTrackLen;
		this.secondThirdTrackData = secondThirdTrackData;
		this.firstTrackData = firstTrackData;
		this.serviceCode = serviceCode;
		this.expiryDate = expiryDate;
	}

	public SwipRespCode getResultCode() {
		return resultCode;
	}

	public byte[] getKsn() {
		return ksn;
	}

	public byte[] getRandom() {
		return random;
	}

	public String getPan() {
		return pan;
	}

	public String getValidateDate() {
		return validateDate;
	}

	public int getFistTrackLen() {
		return firstTrackLen;
	}

	public int getSecondTrackLen() {
		return secondTrackLen;
	}

	public int getThirdTrackLen() {
		return thirdTrackLen;
	}

	public byte[] getSecondThirdTrackData() {
		return secondThirdTrackData;
	}

	public byte[] getFirstTrackData() {
		return firstTrackData;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public String getExpiryDate() {
		return expiryDate;
	}
}
