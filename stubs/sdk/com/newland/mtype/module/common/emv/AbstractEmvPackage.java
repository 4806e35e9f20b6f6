/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.module.common.emv;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.Set;

/** A set of EMV data, each field tagged with EmvTagDefined. */
public abstract class AbstractEmvPackage {
	public static Set<Integer> getRelativeTags(Class<?> type) {
		Set<Integer> tags = new LinkedHashSet<Integer>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				EmvTagDefined def = f.getAnnotation(EmvTagDefined.class);
				if (def != null) {
					tags.add(def.tag());
				}
			}
		}
		return tags;
	}

	public Set<Integer> getRelativeTags() {
		return getRelativeTags(getClass());
	}
}
