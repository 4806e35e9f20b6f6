/*
 * Asks the device to open one or more card readers under code 0xD1 0x21, passing a timeout, a
 * display mode, a trade type, an amount and screen text. The requested readers are folded into a
 * bit mask, and the mask in the reply is unfolded back into module types. As a chained command, it
 * names a ModuleRequest as its related command.
 */
package com.newland.me.request.swipe;

import com.newland.me.request.ModuleRequest;
import com.newland.me.request.codec.AmountCodec;
import com.newland.me.request.codec.ByteType;
import com.newland.me.request.codec.StringType;
import com.newland.me.request.codec.TradeShowMsgCodec;
import com.newland.me.request.codec.TrackModeType;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.swiper.TradeShowMsg;
import com.newland.mtypex.command.ChainedCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandCode;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.DeviceCommand;
import com.newland.mtypex.protocol.ResponseEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@CommandCode(code = {(byte) 0xD1, 0x21}, response = CardReadCommand.CardReadResult.class)
public class CardReadCommand extends ChainedCommand {
	// bit mask: 0x01 swiper, 0x02 IC card, 0x04 contactless card
	@CommandField(name = "读卡模式", index = 0, maxLen = 1, fixedLen = 1, type = TrackModeType.class)
	private byte readerMode = (byte) 0x00;

	@CommandField(name = "超时时间", index = 1, maxLen = 1, fixedLen = 1, type = ByteType.class)
	private int timeout;// 0-255

	@CommandField(name = "交易显示信息模式", index = 2, maxLen = 1, fixedLen = 1, type = TradeShowMsgCodec.class)
	private TradeShowMsg showMsg;

	@CommandField(name = "交易类型", index = 3, maxLen = 20, type = StringType.class)
	private String tradeType;

	@CommandField(name = "交易金额", index = 4, maxLen = 10,type=AmountCodec.class)
	private BigDecimal amount;

	@CommandField(name = "全屏信息", index = 5, maxLen = 44, type = StringType.class)
	private String screenInfo;

	// Module types other than the three readers are skipped, and duplicates only set the same bit
	// again. For example, swiper plus contactless gives 0x01 | 0x04 = 0x05. An empty array leaves
	// the mode at 0x00.
	public CardReadCommand(ModuleType[] moduleType,int timeout,
			TradeShowMsg showMsg,
			String tradeType,
			BigDecimal amount,
			String screenInfo) {
		for (ModuleType mt : moduleType) {
			if (mt == ModuleType.COMMON_SWIPER) {
				readerMode = (byte) (readerMode | 0x01);
			} else if (mt == ModuleType.COMMON_ICCARD) {
				readerMode = (byte) (readerMode | 0x02);
			} else if (mt == ModuleType.COMMON_NCCARD) {
				readerMode = (byte) (readerMode | 0x04);
			}
		}
		// Values above 255 cannot fit the one-byte field, so they are refused before any field is
		// set.
		if (timeout > 0xff) {
			throw new IllegalArgumentException("not supported timeout!"+timeout);
		}
		this.timeout = timeout;
		this.showMsg = showMsg;
		this.tradeType = tradeType;
		this.amount = amount;
		this.screenInfo = screenInfo;
	}
	@Override
	public DeviceCommand getRelatedCommand() {
		// A new ModuleRequest is built on every call.
		return new ModuleRequest();
	}
	@ResponseEntity
	public static final class CardReadResult extends AbstractResponse{
		@CommandField(name = "开启的读卡模式", index = 0, maxLen = 1, fixedLen = 1, type = TrackModeType.class)
		private byte openedModes;
		
		/**
		 * Returns modules in a fixed order (swiper, IC card, contactless) whatever the bit layout.
		 * For example, a mask of 0x06 yields IC card then contactless, and 0x00 yields an empty
		 * array. Bits above 0x04 are ignored.
		 */
		public ModuleType[] getModules() {
			List<ModuleType> ret = new ArrayList<>();
			if ((openedModes & 0x01) != 0) {
				ret.add(ModuleType.COMMON_SWIPER);
			}
			if ((openedModes & 0x02) != 0) {
				ret.add(ModuleType.COMMON_ICCARD);
			}
			if ((openedModes & 0x04) != 0) {
				ret.add(ModuleType.COMMON_NCCARD);
			}
			return ret.toArray(new ModuleType[ret.size()]);
		}
	}	
}
