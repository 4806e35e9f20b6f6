/*
 * Extends the router's default parameter parser so parameters can carry JSON. Maps and lists bound
 * for a String parameter are serialised, and strings that look like a JSON object or array are
 * deserialised into the target type with Gson. Anything else, including every Gson failure, falls
 * back to the default parser.
 */
package com.draranex.auction.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.lanvitor.android.router.core.Router;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class RouterParamJsonAdditionalSupport extends Router.DefaultParamParser {
    /**
     * Checks only the first and last characters, so "{x}" passes although it is not valid JSON;
     * Gson then fails and the default parser takes over.
     */
    protected static boolean isLikelyJsonObject(String str) {
        return str.startsWith("{") && str.endsWith("}");
    }

    protected static boolean isLikelyJsonArray(String str) {
        return str.startsWith("[") && str.endsWith("]");
    }

    @Override
    @Nullable
    public Object convert(Type type, String paramName, @NonNull Object value) {
        try {
            // A String target that receives a structure gets its JSON text.
            if (type == String.class && (value instanceof Map || value instanceof List)) {
                return new Gson().toJson(value);
            } else if (value instanceof String) {
                String strValue = (String) value;
                Class<?> rawType = getRawType(type);

                // 参数值像Json对象
                if (isLikelyJsonObject(strValue)) {
                    // 目标类型不是String时，做Json反序列化
                    if (rawType != String.class) {
                        return new Gson().fromJson(strValue, type);
                    }
                }
                // 参数值像Json数组，且目标是List或数组类型
                else if (isLikelyJsonArray(strValue) && (rawType == List.class || rawType.isArray())) {
                    return new Gson().fromJson(strValue, type);
                }
            }
        } catch (Exception ignored) {}
        return super.convert(type, paramName, value);
    }
}
