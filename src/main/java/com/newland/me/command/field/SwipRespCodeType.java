package com.newland.me.command.field;

import com.newland.mtype.module.common.swiper.SwipRespCode;
import com.newland.mtypex.codec.FieldCodec;

/**
 * The swipe status byte: 0 success, any other value a failed read.
 */
public class SwipRespCodeType implements FieldCodec {
	@Override
	public byte[] encode(Object value) {
		// Every code other than SUCCESS is written as 1, so the exact failure code is not kept.
		return new byte[]{(byte) (value == SwipRespCode.SUCCESS ? 0 : 1)};
	}

	@Override
	public Object decode(byte[] data) {
		// Empty data reads as a failed swipe.
		return data.length > 0 && data[0] == 0 ? SwipRespCode.SUCCESS : SwipRespCode.SWIPE_FAILED;
	}
}
