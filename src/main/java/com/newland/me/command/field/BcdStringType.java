package com.newland.me.command.field;

import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.codec.FieldCodec;

/**
 * Digits packed two to a byte; an odd count is padded with F. Read back as the hex digits.
 */
public class BcdStringType implements FieldCodec {
	@Override
	public byte[] encode(Object value) {
		String digits = (String) value;
		// Odd counts get an F pad: "12345" becomes bytes 0x12 0x34 0x5F. The value must hold hex
		// digits only.
		return ISOUtils.hex2byte(digits.length() % 2 == 0 ? digits : digits + "F");
	}

	@Override
	public Object decode(byte[] data) {
		// The pad is not stripped, so "12345" reads back with its F.
		return ISOUtils.hexString(data);
	}
}
