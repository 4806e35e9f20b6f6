/*
 * Holds the event key string passed to tracking for licence recognition.
 */
package com.lanvitor.fengche.android.sdk.scanlicence;

public interface DriverConst {

    String BURY_ERP_APP_DRIVING_LICENSE_DISCERN = "ERP_APP_DRIVING_LICENSE_DISCERN";

}
