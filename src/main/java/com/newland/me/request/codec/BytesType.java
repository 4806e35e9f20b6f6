package com.newland.me.request.codec;

import com.newland.mtypex.codec.FieldCodec;

/**
 * Raw bytes.
 */
public class BytesType implements FieldCodec {
	@Override
	public byte[] encode(Object value) {
		// The same array passes through in both directions, without copying.
		return (byte[]) value;
	}

	@Override
	public Object decode(byte[] data) {
		return data;
	}
}
