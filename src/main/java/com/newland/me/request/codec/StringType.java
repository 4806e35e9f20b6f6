package com.newland.me.request.codec;

import com.newland.mtypex.codec.FieldCodec;

import java.nio.charset.Charset;

/**
 * Text in GBK, the reader's display encoding.
 */
public class StringType implements FieldCodec {
	private static final Charset GBK = Charset.forName("GBK");

	@Override
	public byte[] encode(Object value) {
		return ((String) value).getBytes(GBK);
	}

	@Override
	public Object decode(byte[] data) {
		// trim drops leading and trailing spaces and control characters, including zero bytes, and
		// encode never adds them back.
		return new String(data, GBK).trim();
	}
}
