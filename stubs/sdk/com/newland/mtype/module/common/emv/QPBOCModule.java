/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.Module;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public interface QPBOCModule extends Module {
	EmvTransInfo startQPBOC(int transType, int cardSlot, BigDecimal amount, long timeout, TimeUnit unit);

	EmvTransInfo startQPBOC(BigDecimal amount, long timeout, TimeUnit unit);
}
