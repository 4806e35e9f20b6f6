package com.newland.me.command.field;

import com.newland.mtype.module.common.pin.PinInputRespKey;
import com.newland.mtypex.codec.FieldCodec;

/**
 * The key that ended PIN entry: 0 enter, 1 cancel.
 */
public class PinInputRespKeyType implements FieldCodec {
	@Override
	public byte[] encode(Object value) {
		// Writes the constant's position in PinInputRespKey. This matches decode only while ENTER
		// is declared first.
		return new byte[]{(byte) ((PinInputRespKey) value).ordinal()};
	}

	@Override
	public Object decode(byte[] data) {
		// Any byte but 0, or no byte at all, reads as CANCEL.
		return data.length > 0 && data[0] == 0 ? PinInputRespKey.ENTER : PinInputRespKey.CANCEL;
	}
}
