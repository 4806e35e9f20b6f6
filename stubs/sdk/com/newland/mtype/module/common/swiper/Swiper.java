/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.Module;

public interface Swiper extends Module {
	ReadSwiperResult readTrack(SwiperReadModel[] models, byte[] maskCode);
}
