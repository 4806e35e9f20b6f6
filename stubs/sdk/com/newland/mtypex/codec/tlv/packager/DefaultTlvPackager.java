/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex.codec.tlv.packager;

import com.newland.mtype.module.common.emv.EmvTagDefined;
import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtypex.support.emv.tag.DefaultEmvTagRefTable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/** Packs the EmvTagDefined fields of an object as TLVs, and reads them back into a new object. */
public class DefaultTlvPackager implements TlvPackager {
	@Override
	public byte[] pack(Object emvPackage) {
		TLVPackage tlv = new TLVPackage();
		try {
			for (Class<?> c = emvPackage.getClass(); c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					EmvTagDefined def = f.getAnnotation(EmvTagDefined.class);
					if (def == null) {
						continue;
					}
					f.setAccessible(true);
					Object value = f.get(emvPackage);
					if (value != null) {
						tlv.append(def.tag(), toBytes(DefaultEmvTagRefTable.refOf(def.tag()), value));
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return tlv.pack();
	}

	@Override
	public <T> T unpack(byte[] data, Class<T> type) {
		TLVPackage tlv = new TLVPackage();
		tlv.unpack(data);
		try {
			Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			T target = ctor.newInstance();
			for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					EmvTagDefined def = f.getAnnotation(EmvTagDefined.class);
					byte[] value = def == null ? null : tlv.getValue(def.tag());
					if (value != null) {
						f.setAccessible(true);
						f.set(target, fromBytes(DefaultEmvTagRefTable.refOf(def.tag()), f.getType(), value));
					}
				}
			}
			return target;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] toBytes(EmvTagRef ref, Object value) {
		if (value instanceof byte[]) {
			return (byte[]) value;
		} else if (value instanceof String) {
			return ref.toBytes((String) value);
		} else if (value instanceof Byte) {
			return new byte[]{(Byte) value};
		} else if (value instanceof Boolean) {
			return new byte[]{(byte) ((Boolean) value ? 1 : 0)};
		}
		return ref.toBytes(((Number) value).longValue());
	}

	private static Object fromBytes(EmvTagRef ref, Class<?> type, byte[] value) {
		if (type == byte[].class) {
			return value;
		} else if (type == String.class) {
			return ref.toText(value);
		} else if (type == byte.class || type == Byte.class) {
			return value.length > 0 ? value[0] : 0;
		} else if (type == boolean.class || type == Boolean.class) {
			return value.length > 0 && value[0] != 0;
		} else if (type == long.class || type == Long.class) {
			return ref.toNumber(value);
		}
		return (int) ref.toNumber(value);
	}
}
