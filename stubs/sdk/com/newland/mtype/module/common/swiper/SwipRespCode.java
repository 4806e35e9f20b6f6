/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.module.common.swiper;

public enum SwipRespCode {
	SUCCESS, SWIPE_FAILED
}
