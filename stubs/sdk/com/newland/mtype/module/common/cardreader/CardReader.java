/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.Module;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.swiper.TradeShowMsg;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public interface CardReader extends Module {
	void openCardReader(ModuleType[] moduleTypes, long timeout, TimeUnit unit, TradeShowMsg showMsg, String text,
			BigDecimal amount, String remark, DeviceEventListener<OpenCardReaderEvent> listener);

	void cancelCardRead();

	ModuleType[] getSupportCardReaderModule();
}
