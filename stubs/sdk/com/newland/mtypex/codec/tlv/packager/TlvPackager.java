/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex.codec.tlv.packager;

public interface TlvPackager {
	byte[] pack(Object emvPackage);

	<T> T unpack(byte[] data, Class<T> type);
}
