/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype;

public enum ModuleType {
	COMMON_CARDREADER, COMMON_DEVICEMANAGER, COMMON_EMV, COMMON_ICCARD, COMMON_NCCARD,
	COMMON_PININPUT, COMMON_QPBOC, COMMON_SECURITY, COMMON_SWIPER
}
