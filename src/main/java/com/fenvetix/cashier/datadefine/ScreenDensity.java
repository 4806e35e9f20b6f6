/*
 * Four screen density classes, ordered from XHDPI down to LDPI.
 */
package com.fenvetix.cashier.datadefine;

public enum ScreenDensity {
	XHDPI,
	HDPI,
	MDPI,
	LDPI
}
