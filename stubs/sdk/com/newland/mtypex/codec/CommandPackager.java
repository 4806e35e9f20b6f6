/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex.codec;

import com.newland.mtypex.protocol.CommandCode;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Wire form of commands. A request is the two code bytes followed by the fields in index order;
 * an answer is the code bytes, one status byte, then the response fields. A fixed-length field
 * takes exactly its length; any other field is preceded by its length (one byte, two when the
 * field may exceed 255 bytes).
 */
public final class CommandPackager {
	private CommandPackager() {
	}

	private static final class Spec {
		Field field;
		int index;
		int fixedLen;
		int maxLen;
		FieldCodec codec;
	}

	public static byte[] codeOf(Class<?> type) {
		CommandCode code = type.getAnnotation(CommandCode.class);
		if (code != null) {
			return code.code();
		}
		CommandEntity entity = type.getAnnotation(CommandEntity.class);
		if (entity != null) {
			return entity.code();
		}
		throw new IllegalArgumentException("not a command: " + type);
	}

	public static Class<? extends CommandResponse> responseOf(Class<?> type) {
		CommandCode code = type.getAnnotation(CommandCode.class);
		return code != null ? code.response() : type.getAnnotation(CommandEntity.class).responseClass();
	}

	private static List<Spec> specs(Class<?> type) {
		List<Spec> specs = new ArrayList<Spec>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				CommandField cf = f.getAnnotation(CommandField.class);
				InstructionField inf = f.getAnnotation(InstructionField.class);
				if (cf == null && inf == null) {
					continue;
				}
				Spec s = new Spec();
				s.field = f;
				Class<?> codec;
				if (cf != null) {
					s.index = cf.index();
					s.maxLen = Math.max(cf.maxLen(), cf.maxLength());
					s.fixedLen = cf.fixedLen() > 0 ? cf.fixedLen()
							: (cf.minLength() > 0 && cf.minLength() == cf.maxLength() ? cf.minLength() : 0);
					codec = cf.type();
				} else {
					s.index = inf.index();
					s.maxLen = inf.maxLen();
					s.fixedLen = inf.fixedLen();
					codec = inf.fieldType();
				}
				try {
					Constructor<?> ctor = codec.getDeclaredConstructor();
					ctor.setAccessible(true);
					s.codec = (FieldCodec) ctor.newInstance();
				} catch (Exception e) {
					throw new IllegalStateException("bad codec " + codec, e);
				}
				f.setAccessible(true);
				specs.add(s);
			}
		}
		Collections.sort(specs, new Comparator<Spec>() {
			@Override
			public int compare(Spec a, Spec b) {
				return a.index - b.index;
			}
		});
		return specs;
	}

	/** The request frame of a command. */
	public static byte[] pack(Object command) {
		List<Spec> specs = specs(command.getClass());
		Object[] values = new Object[specs.size()];
		try {
			for (int i = 0; i < values.length; i++) {
				values[i] = specs.get(i).field.get(command);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] code = codeOf(command.getClass());
		out.write(code, 0, code.length);
		byte[] body = packFields(command.getClass(), values);
		out.write(body, 0, body.length);
		return out.toByteArray();
	}

	/** The field bytes of a command or response class, from the values in index order. */
	public static byte[] packFields(Class<?> type, Object[] values) {
		List<Spec> specs = specs(type);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < specs.size(); i++) {
			Spec s = specs.get(i);
			byte[] data = values[i] == null ? new byte[0] : s.codec.encode(values[i]);
			if (s.fixedLen > 0) {
				byte[] fixed = new byte[s.fixedLen];
				System.arraycopy(data, 0, fixed, 0, Math.min(data.length, fixed.length));
				data = fixed;
			} else {
				if (data.length > s.maxLen) {
					throw new IllegalArgumentException(s.field.getName() + " longer than " + s.maxLen);
				}
				if (s.maxLen > 255) {
					out.write(data.length >> 8);
				}
				out.write(data.length);
			}
			out.write(data, 0, data.length);
		}
		return out.toByteArray();
	}

	/** The field values of a command or response class, read from data at offset. */
	public static Object[] unpackFields(Class<?> type, byte[] data, int offset) {
		List<Spec> specs = specs(type);
		Object[] values = new Object[specs.size()];
		int pos = offset;
		for (int i = 0; i < specs.size() && pos < data.length; i++) {
			Spec s = specs.get(i);
			int len = s.fixedLen;
			if (len == 0) {
				len = data[pos++] & 0xff;
				if (s.maxLen > 255) {
					len = (len << 8) | (data[pos++] & 0xff);
				}
			}
			byte[] field = new byte[len];
			System.arraycopy(data, pos, field, 0, len);
			pos += len;
			values[i] = s.codec.decode(field);
		}
		return values;
	}

	/** Reads an answer frame into the response class of the command. */
	public static CommandResponse unpackResponse(Class<?> commandType, byte[] frame) {
		try {
			Class<? extends CommandResponse> type = responseOf(commandType);
			Constructor<? extends CommandResponse> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			CommandResponse response = ctor.newInstance();
			response.setStatus(frame[2]);
			if (frame[2] == CommandResponse.STATUS_OK) {
				List<Spec> specs = specs(type);
				Object[] values = unpackFields(type, frame, 3);
				for (int i = 0; i < values.length; i++) {
					if (values[i] != null) {
						set(specs.get(i).field, response, values[i]);
					}
				}
			}
			return response;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** An answer frame: code, status, then the response fields. */
	public static byte[] packResponse(Class<?> commandType, int status, Object... values) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] code = codeOf(commandType);
		out.write(code, 0, code.length);
		out.write(status);
		if (status == CommandResponse.STATUS_OK && values.length > 0) {
			byte[] body = packFields(responseOf(commandType), values);
			out.write(body, 0, body.length);
		}
		return out.toByteArray();
	}

	private static void set(Field f, Object target, Object value) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (value instanceof Number && (t == int.class || t == Integer.class)) {
			value = ((Number) value).intValue();
		} else if (value instanceof Number && (t == byte.class || t == Byte.class)) {
			value = ((Number) value).byteValue();
		}
		f.set(target, value);
	}
}
