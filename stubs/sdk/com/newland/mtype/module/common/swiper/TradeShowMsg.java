/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.module.common.swiper;

/** How the reader shows the transaction text. */
public enum TradeShowMsg {
	DEFAULT_MSG, FULLSCREEN_MSG
}
