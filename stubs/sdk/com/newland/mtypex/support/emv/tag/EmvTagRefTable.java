/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex.support.emv.tag;

import com.newland.mtype.module.common.emv.EmvTagRef;

import java.util.Map;

public interface EmvTagRefTable {
	Map<Integer, EmvTagRef> getTagRefs();
}
