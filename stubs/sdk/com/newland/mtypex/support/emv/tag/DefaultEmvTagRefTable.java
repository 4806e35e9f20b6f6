/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex.support.emv.tag;

import com.newland.mtype.module.common.emv.EmvTagRef;

import java.util.HashMap;
import java.util.Map;

/** Formats of the EMV tags the reader exchanges; tags not listed are variable-length binary. */
public class DefaultEmvTagRefTable implements EmvTagRefTable {
	private static final Map<Integer, EmvTagRef> REFS = new HashMap<Integer, EmvTagRef>();

	private static void ref(int tag, String format, int length) {
		REFS.put(tag, new EmvTagRef(tag, format, length));
	}

	static {
		ref(0x9c, "n", 1);
		ref(0x9a, "n", 3);
		ref(0x9f02, "n", 6);
		ref(0x9f03, "n", 6);
		ref(0x5f2a, "n", 2);
		ref(0x9f1a, "n", 2);
		ref(0x9f35, "n", 1);
		ref(0x5f34, "n", 1);
		ref(0x5f24, "n", 3);
		ref(0x5a, "cn", 0);
		ref(0x9f1e, "an", 8);
		ref(0x8a, "an", 2);
		ref(0x9f22, "b", 1);
		ref(0xdf75, "b", 1);
	}

	public static EmvTagRef refOf(int tag) {
		EmvTagRef ref = REFS.get(tag);
		return ref != null ? ref : new EmvTagRef(tag, "b", 0);
	}

	@Override
	public Map<Integer, EmvTagRef> getTagRefs() {
		return REFS;
	}
}
