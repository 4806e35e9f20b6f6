/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex.codec;

/** Converts one command field between its Java value and its bytes on the wire. */
public interface FieldCodec {
	byte[] encode(Object value);

	Object decode(byte[] data);
}
