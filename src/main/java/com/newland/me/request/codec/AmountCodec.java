package com.newland.me.request.codec;

import com.newland.mtypex.codec.FieldCodec;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;

/**
 * An amount as the decimal digits of its minor units, e.g. 12.50 is sent as "1250".
 */
public class AmountCodec implements FieldCodec {
	private static final Charset ASCII = Charset.forName("US-ASCII");

	@Override
	public byte[] encode(Object value) {
		// The amount is rounded half-up to cents before scaling. For example, 12.345 becomes 12.35
		// and is sent as "1235", and a negative amount keeps its minus sign.
		BigDecimal cents = ((BigDecimal) value).setScale(2, RoundingMode.HALF_UP).movePointRight(2);
		return cents.toBigInteger().toString().getBytes(ASCII);
	}

	@Override
	public Object decode(byte[] data) {
		// Empty data gives null. "1250" decodes to 12.50 with scale 2, and non-digit text throws
		// NumberFormatException.
		return data.length == 0 ? null : new BigDecimal(new String(data, ASCII)).movePointLeft(2);
	}
}
