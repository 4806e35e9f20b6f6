/*
 * Converts form-style query strings with bracketed keys into nested maps and lists, and renders
 * such trees back as form text or JSON. Parsing splits the text into name/value pairs and breaks
 * each name into a path at its brackets. put then walks or creates containers along that path.
 * Maps are LinkedHashMap, so rendered output follows insertion order.
 */
package com.lanvitor.android.router.core;

import android.support.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class QueryString {

	static List<Object> newList(){
		return new ArrayList<Object>();
	}

	static Map<String, Object> newMap(){
		return new LinkedHashMap<String,Object>();
	}

	public static Map<String, Object> parse(String queryString, boolean urlDecode) {
		return parse(toNamesAndValues(queryString), urlDecode);
	}

	public static Map<String, Object> parse(List<String> nameAndValues, boolean urlDecode){
		// The list holds name, value pairs, so an odd size cannot be paired; a null value marks a
		// name that had no '='.
		if ((nameAndValues.size() & 1) != 0) {
			throw new IllegalArgumentException("nameAndValues.size() must be even");
		}

		Map<String, Object> result = newMap();
		for(int i = 0, size = nameAndValues.size(); i< size; i+=2) {
			String path = nameAndValues.get(i).trim();
			String value = nameAndValues.get(i + 1);
			value = value == null ? null : value.trim();
			// Skips the empty pair that toNamesAndValues produces for a trailing or doubled '&'.
			if(path.isEmpty() && value == null){
				continue;
			}


			List<String> pathList = new ArrayList<>();
			// Splits "a[b][0]" into [a, b, 0] and "a[]" into [a, ""]; a name without brackets
			// stays a single segment.
			int index = path.indexOf('[');
			while (index >= 0){
				int offset = index + 1;
				int end = path.indexOf(']', offset);
				if(end <= 0){
					throw new IllegalArgumentException("bracket not in couples");
				}
				if(pathList.size() == 0){
					pathList.add(path.substring(0, index));
				}
				pathList.add(path.substring(offset, end));
				index = path.indexOf('[', end+1);
			}
			if(pathList.size() == 0){
				pathList.add(path);
			}
			if(value != null){
				value = urlDecode ? urlDecode(value) : value;
			}
			put(result, pathList, value);
		}
		return result;
	}

	/**
	 * Every segment except the last selects or creates a container. A new container is a list when
	 * the next segment is all digits, empty included, and a map otherwise. For "a[0][x]=1", a gets
	 * a list, index 0 equals its size so a map is appended, then x is set to "1".
	 */
	static void put(Map<String, Object> map, List<String> path, @Nullable String value){
		Object object = map;

		final int size = path.size() - 1;
		for (int i = 0; i < size; i++) {
			String p = path.get(i);
			if(object instanceof Map){
				Map<String, Object> tmp = (Map)object;
				if(tmp.containsKey(path.get(i))){
					object = tmp.get(p);
					if(object == null){
						throw new IllegalArgumentException();
					}
				}else {
					if(isAllNumericChar(path.get(i+1))){
						object = newList();
					}else{
						object = newMap();
					}
					tmp.put(p, object);
				}
			} else if (object instanceof List){
				List<Object> tmp = (List)object;
				if(!isAllNumericChar(p)){
					throw new IllegalArgumentException("it's an array");
				}
				if(p.isEmpty()){
					throw new IllegalArgumentException("path cannot be empty");
				}
				// A list index must name an existing element or exactly the next one, so elements
				// have to be built in order.
				int index = Integer.valueOf(p);
				if(index < tmp.size()){
					object = tmp.get(index);
					if(object == null){
						throw new IllegalArgumentException();
					}
				} else if(index == tmp.size()){
					if(isAllNumericChar(path.get(i+1))){
						object = newList();
					}else{
						object = newMap();
					}
					tmp.add(object);
				} else {
					throw new IllegalArgumentException("you must create array element one by one");
				}
			} else {
				throw new IllegalArgumentException("not a supported Collection");
			}
		}
		// The last segment names a key on a map; on a list it must be empty and the value is
		// appended. So "a[]=1&a[]=2" gives a = [1, 2], and "=1" alone fails because its key is
		// empty.
		String field = path.get(path.size()-1);
		if(object instanceof Map){
			Map<String, Object> map1 = (Map)object;
			if(field.isEmpty()){
				throw new IllegalArgumentException("map must specify a name of key");
			}
			map1.put(field, value);
		} else if (object instanceof List){
			List<Object> list2 = (List)object;
			if(!field.isEmpty()){
				throw new IllegalArgumentException("list cannot specify name");
			}
			list2.add(value);
		} else {
			throw new UnsupportedOperationException("cannot override this value");
		}
	}

	/**
	 * Reverses parse: each key is pushed onto pathList while its value is written and popped
	 * afterwards, so one list serves every level of recursion. Scalars become path=value, null
	 * becomes the bare path, and arrays are read as lists through reflection. Values are appended
	 * without URL encoding.
	 */
	public static String toFormString(Map<String, Object> object, @Nullable List<String> pathList) {
		if(pathList == null){
			pathList = new ArrayList<>();
		}
		StringBuilder builder = new StringBuilder(33);
		Iterator<Map.Entry<String, Object>> iterator = object.entrySet().iterator();
		while (iterator.hasNext()){
			Map.Entry<String, Object> entry = iterator.next();
			pathList.add(entry.getKey());
			int start = builder.length();
			Object value = entry.getValue();

			if(value instanceof String){
				builder.append(toPathString(pathList)).append('=').append((String)value);
			} else if(value instanceof List){
				builder.append(toFormString((List)value, pathList));
			} else if(value instanceof Map){
				builder.append(toFormString((Map)value, pathList));
			} else if(value == null){
				builder.append(toPathString(pathList));
			} else if(value.getClass().isArray()){
				builder.append(toFormString(arrayToList(value), pathList));
			} else {
				builder.append(toPathString(pathList)).append('=').append(value.toString());
			}
			pathList.remove(pathList.size()-1);
			// A '&' follows only entries that wrote something, so empty nested containers leave no
			// stray separator; the last '&' is removed below.
			if(builder.length() > start){
				builder.append('&');
			}
		}

		if(builder.length() > 0){
			builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}

	/**
	 * Scalar and null elements use an empty segment, written "[]", which parse appends in order.
	 * Nested containers use their index so that put can reach them. For example, {a: [x, y]}
	 * becomes "a[]=x&a[]=y".
	 */
	public static String toFormString(List<Object> object, @Nullable List<String> pathList) {
		if(pathList == null){
			pathList = new ArrayList<>();
		}
		StringBuilder builder = new StringBuilder(33);
		for (int i = 0, size = object.size(); i < size; i++) {
			Object value = object.get(i);
			int start = builder.length();
			if(value instanceof String){
				pathList.add("");
				builder.append(toPathString(pathList)).append('=').append((String)value);

			} else if(value instanceof List){
				pathList.add(String.valueOf(i));
				builder.append(toFormString((List)value, pathList));
			} else if(value instanceof Map){
				pathList.add(String.valueOf(i));
				builder.append(toFormString((Map)value, pathList));
			} else if(value == null){
				pathList.add("");
				builder.append(toPathString(pathList));
			} else if(value.getClass().isArray()){
				pathList.add(String.valueOf(i));
				builder.append(toFormString(arrayToList(value), pathList));
			} else {
				pathList.add("");
				builder.append(toPathString(pathList)).append('=').append(value.toString());
			}
			pathList.remove(pathList.size()-1);
			if(builder.length() > start){
				builder.append('&');
			}
		}

		if(builder.length() > 0){
			builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}

	private static List<Object> arrayToList(Object array){
		int size = Array.getLength(array);
		List<Object> list = new ArrayList<>(size);
		for(int i = 0; i < size; ++i){
			list.add(Array.get(array, i));
		}
		return list;
	}

	private static String toPathString(List<String> pathList){
		StringBuilder builder = new StringBuilder(33);
		for (int i = 0, size = pathList.size(); i < size; i++) {
			if(i == 0){
				builder.append(pathList.get(i));
			} else {
				builder.append('[').append(pathList.get(i)).append(']');
			}
		}
		return builder.toString();
	}

	/**
	 * Keys and string values are quoted and escaped as JSON strings.
	 */
	public static String toJsonString(Map<String, Object> object) {
		// Numbers and booleans are written bare, null as null, and other objects as their
		// toString() in quotes. The trailing comma is dropped only when there is more than the
		// opening brace, so an empty map gives "{}".
		StringBuilder builder = new StringBuilder(33);
		Iterator<Map.Entry<String, Object>> iterator = object.entrySet().iterator();
		builder.append("{");
		while (iterator.hasNext()){
			Map.Entry<String, Object> entry = iterator.next();
			builder.append('"').append(escapeJson(entry.getKey())).append("\":");
			Object value = entry.getValue();

			if(value instanceof String){
				builder.append('"').append(escapeJson((String)value)).append('"');
			} else if(value instanceof List){
				builder.append(toJsonString((List) value));
			} else if(value instanceof Map){
				builder.append(toJsonString((Map)value));
			} else if(value instanceof Number || value instanceof Boolean){
				builder.append(value.toString());
			} else if(value == null){
				builder.append("null");
			} else {
				builder.append('"').append(value.toString()).append('"');
			}
			builder.append(',');
		}

		if(builder.length() > 1){
			builder.deleteCharAt(builder.length() - 1);
		}
		builder.append("}");
		return builder.toString();
	}

	public static String toJsonString(List<Object> object) {
		StringBuilder builder = new StringBuilder(33);
		builder.append("[");
		for(Object value : object){
			if(value instanceof String){
				builder.append('"').append(escapeJson((String)value)).append('"');
			} else if(value instanceof List){
				builder.append(toJsonString((List) value));
			} else if(value instanceof Map){
				builder.append(toJsonString((Map)value));
			} else if(value instanceof Number || value instanceof Boolean){
				builder.append(value.toString());
			} else if(value == null){
				builder.append("null");
			} else {
				builder.append('"').append(value.toString()).append('"');
			}
			builder.append(',');
		}

		// A length above one means at least one element follows the bracket; an empty list gives
		// "[]".
		if(builder.length() > 1){
			builder.deleteCharAt(builder.length() - 1);
		}
		builder.append("]");
		return builder.toString();
	}

	private static String escapeJson(String s){
		StringBuilder sb = new StringBuilder(s.length() + 2);
		for (int i = 0, size = s.length(); i < size; i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	/**
	 * Keys are the element indexes as strings, "0", "1" and so on, in list order.
	 */
	public static Map<String, Object> listToMap(List list) {
		Map<String, Object> map = newMap();
		for(int i = 0, size = list.size(); i < size; ++i){
			map.put(String.valueOf(i),list.get(i));
		}
		return map;
	}

	public static String urlDecode(String encoded) {
		try {
			// Every Java platform must support UTF-8, so the catch is not expected to run; '+'
			// decodes to a space.
			return  URLDecoder.decode(encoded, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("never happens");
		}
	}

	public static List<String> toNamesAndValues(String query) {
		List<String> result = new ArrayList<>();

		if(query.length() == 0){
			return result;
		}
		// The inclusive bound makes the text after the last '&', even when empty, come out as a
		// pair. "a=1&b" gives [a, 1, b, null], and "a=1&" adds a trailing ["", null].
		for (int pos = 0; pos <= query.length();) {
			int ampersandOffset = query.indexOf('&', pos);
			if (ampersandOffset == -1) ampersandOffset = query.length();

			int equalsOffset = query.indexOf('=', pos);
			// An '=' found past the next '&' belongs to a later pair, so this pair gets no value.
			if (equalsOffset == -1 || equalsOffset > ampersandOffset) {
				result.add(query.substring(pos, ampersandOffset));
				result.add(null);
			} else {
				result.add(query.substring(pos, equalsOffset));
				result.add(query.substring(equalsOffset + 1, ampersandOffset));
			}
			pos = ampersandOffset + 1;
		}
		return result;
	}

	/**
	 * Returns true for an empty string, which is what lets "[]" select a list in put.
	 */
	private static boolean isAllNumericChar(CharSequence s) {
		for(int i = 0, size = s.length(); i < size; ++i){
			char c = s.charAt(i);
			if(c < '0' || c > '9'){
				return false;
			}
		}
		return true;
	}

	private QueryString() {
		throw new UnsupportedOperationException();
	}
}
