/*
 * Mutable holder for the outcome of one card read: a ksn string, three plain track strings, their
 * lengths, a PIN length and three encrypted track strings. Callers fill it through setters and
 * read it through getters, and no setter validates or cross-checks its input.
 */
package com.fenvetix.cardreader;

public class DecodeResult {
	
	private String ksn;
	
	private String track1;
	private String track2;
	private String track3;
	
	/**
	 * These lengths are kept apart from the track strings and are never derived from them, so a
	 * length need not equal the matching string's length() unless the caller sets it that way.
	 */
	private int track1Length;
	private int track2Length;
	private int track3Length;
	
	private int pinLength;
	
	private String encryptedTrack1;
	private String encryptedTrack2;
	private String encryptedTrack3;
	
	/**
	 * Leaves every string null and every int 0 until the setters run.
	 */
	public DecodeResult()
	{
	}
	
	public String getTrack1() {
		return track1;
	}

	public void setTrack1(String track1) {
		this.track1 = track1;
	}

	public String getTrack2() {
		return track2;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public String getTrack3() {
		return track3;
	}

	public void setTrack3(String track3) {
		this.track3 = track3;
	}

	public int getTrack1Length() {
		return track1Length;
	}

	public void setTrack1Length(int track1Length) {
		this.track1Length = track1Length;
	}

	public int getTrack2Length() {
		return track2Length;
	}

	public void setTrack2Length(int track2Length) {
		this.track2Length = track2Length;
	}

	public int getTrack3Length() {
		return track3Length;
	}

	public void setTrack3Length(int track3Length) {
		this.track3Length = track3Length;
	}

	public String getEncryptedTrack1() {
		return encryptedTrack1;
	}

	public void setEncryptedTrack1(String encryptedTrack1) {
		this.encryptedTrack1 = encryptedTrack1;
	}

	public String getEncryptedTrack2() {
		return encryptedTrack2;
	}

	public void setEncryptedTrack2(String encryptedTrack2) {
		this.encryptedTrack2 = encryptedTrack2;
	}

	public String getEncryptedTrack3() {
		return encryptedTrack3;
	}

	public void setEncryptedTrack3(String encryptedTrack3) {
		this.encryptedTrack3 = encryptedTrack3;
	}

	public String getKsn() {
		return ksn;
	}

	public void setKsn(String ksn) {
		this.ksn = ksn;
	}

	public int getPinLength() {
		return pinLength;
	}

	public void setPinLength(int pinLength) {
		this.pinLength = pinLength;
	}
}
