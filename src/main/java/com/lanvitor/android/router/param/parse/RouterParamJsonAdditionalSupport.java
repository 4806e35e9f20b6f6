/*
 * Extends the router's default parameter parser so that values arriving as JSON text, a Map or a
 * List are turned into the declared parameter type with Gson before falling back to the default
 * conversion. convert tries a fixed sequence of cases. A Map or List aimed at a String target is
 * serialized, and a List aimed at String[] is serialized element by element. Object-like input is
 * deserialized into types that are neither String nor Collection, and array-like input into
 * collections or arrays. Any exception, or input that matches none of these cases, drops through
 * to the parent convert.
 */
package com.lanvitor.android.router.param.parse;

import com.google.gson.Gson;
import com.lanvitor.android.router.core.Router;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * router参数附加json数据处理器
 *
 * 附加json处理，提高数据解析能力
 * 提供以下功能：
 * 1. 将json字符串或Map、List类型的参数通过Gson转换为声明的参数类型;
 * 例如：
 * 参数a为json对象，Router参数为?a={"name":"demo"}
 * 入参声明序列化为HashMap类型即可
 *
 */
public class RouterParamJsonAdditionalSupport extends Router.DefaultParamParser {

    private final Gson gson;

    public RouterParamJsonAdditionalSupport() {
        this(new Gson());
    }

    public RouterParamJsonAdditionalSupport(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Object convert(Type type, String key, Object originalValue) {
        try {
            // A Map or List bound to a plain String parameter is handed over as its JSON text,
            // e.g. a Map {name=demo} becomes {"name":"demo"}.
            if (type == String.class && (originalValue instanceof Map || originalValue instanceof List)) {
                return gson.toJson(originalValue);
            }
            if (type == String[].class && originalValue instanceof List) {
                List<?> list = (List<?>) originalValue;
                String[] strings = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    // String elements are kept as they are and others are serialized, so a list
                    // ["a", 1] gives the array {"a", "1"}; a null element stays null.
                    strings[i] = toJsonString(gson, list.get(i));
                }
                return strings;
            }
            Class<?> rawType = Router.DefaultParamParser.getRawType(type);
            // Object-like input is either a string wrapped in braces or an already parsed Map; the
            // brace test only looks at the first and last characters, so the content itself is
            // only checked when Gson parses it.
            boolean matchType = (originalValue instanceof String && isLikelyJsonObject((String) originalValue)) || originalValue instanceof Map;
            if (matchType) {
                // For String and Collection targets this branch does nothing, and because the
                // array branch sits in the else, such input goes straight to the default parser.
                if (rawType != String.class && !Collection.class.isAssignableFrom(rawType)) {
                    return gson.fromJson(toJsonString(gson, originalValue), type);
                }
            } else {
                matchType = (originalValue instanceof String && isLikelyJsonArray((String) originalValue)) || originalValue instanceof List;
                // Array-like input (a bracketed string or a List) is deserialized only when the
                // declared type is a Collection or an array, e.g. ?ids=[1,2] into List<Integer>.
                if (matchType && (Collection.class.isAssignableFrom(rawType) || rawType.isArray())) {
                    return gson.fromJson(toJsonString(gson, originalValue), type);
                }
            }
        } catch (Exception e) {
            // 解析失败时交给默认解析器处理
        }
        // Reached when no case matched or when any step above threw.
        return super.convert(type, key, originalValue);
    }

    private static boolean isLikelyJsonObject(String value) {
        return value.startsWith("{") && value.endsWith("}");
    }

    private static boolean isLikelyJsonArray(String value) {
        return value.startsWith("[") && value.endsWith("]");
    }

    /**
     * Strings pass through unchanged as ready-made JSON text, null stays null and anything else is
     * serialized with the given Gson.
     */
    private static String toJsonString(Gson gson, Object object) {
        if (object instanceof String) {
            return (String) object;
        } else if (object == null) {
            return null;
        } else {
            return gson.toJson(object);
        }
    }
}
