package com.newland.me.request.codec;

import com.newland.mtypex.codec.FieldCodec;

/**
 * A reader or track bit mask in one byte.
 */
public class TrackModeType implements FieldCodec {
	@Override
	public byte[] encode(Object value) {
		return new byte[]{((Number) value).byteValue()};
	}

	@Override
	public Object decode(byte[] data) {
		// Unlike ByteType, this returns a signed Byte, so a mask with the top bit set decodes as
		// negative. Empty data gives 0.
		return data.length > 0 ? data[0] : (byte) 0;
	}
}
