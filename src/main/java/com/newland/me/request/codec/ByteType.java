package com.newland.me.request.codec;

import com.newland.mtypex.codec.FieldCodec;

/**
 * Number as one unsigned byte.
 */
public class ByteType implements FieldCodec {
	@Override
	public byte[] encode(Object value) {
		// Only the low eight bits are sent, so 300 goes out as 44.
		return new byte[]{((Number) value).byteValue()};
	}

	@Override
	public Object decode(byte[] data) {
		// Decodes unsigned, from 0 to 255, and empty data gives 0.
		return data.length > 0 ? data[0] & 0xff : 0;
	}
}
