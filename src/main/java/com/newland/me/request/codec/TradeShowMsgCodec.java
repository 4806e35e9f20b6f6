package com.newland.me.request.codec;

import com.newland.mtype.module.common.swiper.TradeShowMsg;
import com.newland.mtypex.codec.FieldCodec;

/**
 * The display mode as one byte: 0 default text, 1 full screen.
 */
public class TradeShowMsgCodec implements FieldCodec {
	@Override
	public byte[] encode(Object value) {
		// The ordinal is the wire value, so reordering the TradeShowMsg constants changes what is
		// sent.
		return new byte[]{(byte) ((TradeShowMsg) value).ordinal()};
	}

	@Override
	public Object decode(byte[] data) {
		// A byte outside the enum's range, negative ones included, throws
		// ArrayIndexOutOfBoundsException. Empty data gives null.
		return data.length == 0 ? null : TradeShowMsg.values()[data[0]];
	}
}
