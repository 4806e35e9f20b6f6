/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.tlv;

import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.support.emv.tag.DefaultEmvTagRefTable;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * BER-TLV list. Text values are converted by the tag's format: numeric tags as BCD, text tags
 * as characters, binary tags as hex digits.
 */
public class TLVPackage {
	private final Map<Integer, byte[]> values = new LinkedHashMap<Integer, byte[]>();

	public void append(int tag, byte[] value) {
		values.put(tag, value == null ? new byte[0] : value);
	}

	public void append(int tag, String value) {
		append(tag, value == null ? null : DefaultEmvTagRefTable.refOf(tag).toBytes(value));
	}

	public byte[] getValue(int tag) {
		return values.get(tag);
	}

	public Map<Integer, byte[]> getValues() {
		return values;
	}

	public byte[] pack() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<Integer, byte[]> e : values.entrySet()) {
			byte[] tag = ISOUtils.intToBytes(e.getKey(), true);
			byte[] value = e.getValue();
			out.write(tag, 0, tag.length);
			if (value.length > 255) {
				out.write(0x82);
				out.write(value.length >> 8);
			} else if (value.length > 127) {
				out.write(0x81);
			}
			out.write(value.length & 0xff);
			out.write(value, 0, value.length);
		}
		return out.toByteArray();
	}

	/** Reads a flat list of TLVs (constructed values are kept whole). */
	public void unpack(byte[] data) {
		int pos = 0;
		while (data != null && pos < data.length) {
			int tag = data[pos++] & 0xff;
			if ((tag & 0x1f) == 0x1f) {
				int b;
				do {
					b = data[pos++] & 0xff;
					tag = (tag << 8) | b;
				} while ((b & 0x80) != 0);
			}
			int len = data[pos++] & 0xff;
			if (len > 0x80) {
				int count = len & 0x7f;
				len = 0;
				for (int i = 0; i < count; i++) {
					len = (len << 8) | (data[pos++] & 0xff);
				}
			}
			byte[] value = new byte[len];
			System.arraycopy(data, pos, value, 0, len);
			pos += len;
			values.put(tag, value);
		}
	}
}
