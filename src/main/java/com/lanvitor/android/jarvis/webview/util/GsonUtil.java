/*
 * Supplies a shared Gson whose Map deserialization turns JSON into plain maps, lists, strings,
 * booleans and long or double numbers, and merges JsonObjects deeply. Merging walks the second
 * object's keys. Missing keys are added, two objects recurse, two arrays merge index by index, and
 * any other pair is settled by a ConflictStrategy. The first object is changed in place.
 */
package com.lanvitor.android.jarvis.webview.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GsonUtil {

    /**
     * Decides how handleMergeConflict settles a key whose two values are not both objects or both
     * arrays.
     */
    public enum ConflictStrategy {
        THROW_EXCEPTION,
        PREFER_FIRST_OBJ,
        PREFER_SECOND_OBJ,
        PREFER_NON_NULL
    }

    public static class JsonObjectExtensionConflictException extends Exception {
        JsonObjectExtensionConflictException(String s) {
            super(s);
        }
    }

    private static Gson INSTANCE = null;

    /**
     * Builds the instance lazily, once, under the class lock; later calls return the same Gson.
     */
    public static Gson getGson() {
        if (INSTANCE == null) {
            synchronized (GsonUtil.class) {
                if (INSTANCE == null) {
                    GsonBuilder builder = new GsonBuilder();

                    // Map 反序列化时整数值保持为 long
                    builder.registerTypeAdapter(new TypeToken<Map<Object, Object>>() {
                    }.getType(), new MapDeserializerDoubleAsIntFix());

                    // Both Map type tokens are registered because registerTypeAdapter matches the
                    // exact type, so a Map<String, Object> target would otherwise get default map
                    // handling.
                    builder.registerTypeAdapter(new TypeToken<Map<String, Object>>() {
                    }.getType(), new MapDeserializerDoubleAsIntFix());

                    INSTANCE = builder.create();
                }
            }
        }
        return INSTANCE;
    }

    public static <T> List<T> parseStringToList(String json, Class<T[]> clazz) {
        // Uses a fresh Gson rather than getGson, so the map adapters do not apply here; the result
        // is a fixed-size list backed by the parsed array.
        T[] Ts = new Gson().fromJson(json, clazz);
        return Arrays.asList(Ts);
    }

    /**
     * 扩展jsonObject
     *
     * @param jsonObject1 源 json
     * @param jsonObject2 额外json
     */
    public static void extendJsonObject(JsonObject jsonObject1, JsonObject... jsonObject2) throws JsonObjectExtensionConflictException {
        // Each extra object is merged in argument order with PREFER_NON_NULL, so a later non-null
        // value replaces an earlier one while a JSON null leaves it: {a:1} extended by {a:2} gives
        // {a:2}, and extended by {a:null} keeps {a:1}.
        for (JsonObject jsonObject : jsonObject2) {
            extendJsonObject(jsonObject1, jsonObject, ConflictStrategy.PREFER_NON_NULL);
        }
    }

    private static void extendJsonObject(
            JsonObject jsonObject1, JsonObject jsonObject2, ConflictStrategy conflictStrategy
    ) throws JsonObjectExtensionConflictException {
        for (Map.Entry<String, JsonElement> jsonObject2Entry : jsonObject2.entrySet()) {
            String key = jsonObject2Entry.getKey();
            JsonElement jsonElement2 = jsonObject2Entry.getValue();
            if (!jsonObject1.has(key)) {
                // A key missing from the first object is added as is, even when its value is a
                // JSON null.
                jsonObject1.add(key, jsonElement2);
            } else {
                JsonElement jsonElement1 = jsonObject1.get(key);
                if (jsonElement1.isJsonArray() && jsonElement2.isJsonArray()) {
                    // 数组按下标逐个合并，第二个数组多出的元素追加到第一个数组
                    JsonArray jsonArray1 = jsonElement1.getAsJsonArray();
                    JsonArray jsonArray2 = jsonElement2.getAsJsonArray();
                    int len1 = jsonArray1.size();
                    boolean append = false;
                    int maxLen = jsonArray1.size();
                    if (jsonArray2.size() > maxLen) {
                        maxLen = jsonArray2.size();
                        append = true;
                    }
                    for (int i = 0; i < maxLen; i++) {
                        // Overlapping elements are merged like values of the same key, so
                        // primitives and nulls fall to the strategy.
                        if (i < len1 && i < jsonArray2.size()) {
                            JsonElement e1 = jsonArray1.get(i);
                            JsonElement e2 = jsonArray2.get(i);
                            // Wrapping each pair under a synthetic key such as "list[0]" reuses
                            // the key-based merge, and that key also names the element in a
                            // THROW_EXCEPTION message.
                            String itemKey = key + "[" + i + "]";
                            JsonObject wrapper1 = new JsonObject();
                            wrapper1.add(itemKey, e1);
                            JsonObject wrapper2 = new JsonObject();
                            wrapper2.add(itemKey, e2);
                            extendJsonObject(wrapper1, wrapper2, conflictStrategy);
                            jsonArray1.set(i, wrapper1.get(itemKey));
                        } else if (i >= len1 && append) {
                            jsonArray1.add(jsonArray2.get(i));
                        }
                    }
                } else if (jsonElement1.isJsonObject() && jsonElement2.isJsonObject()) {
                    JsonObject jsonObj1 = jsonElement1.getAsJsonObject();
                    JsonObject jsonObj2 = jsonElement2.getAsJsonObject();
                    extendJsonObject(jsonObj1, jsonObj2, conflictStrategy);
                } else {
                    // Mismatched kinds, such as an object against a number, and any pair of
                    // primitives or nulls go to the strategy.
                    handleMergeConflict(key, jsonObject1, jsonElement2, conflictStrategy);
                }
            }
        }
    }

    /**
     * 两个对象发生冲突时采取默认策略的处理
     * @param key                  字段名称
     * @param jsonObject1          源json对象
     * @param value2               额外json字段
     * @param conflictStrategy     解决策略
     */
    private static void handleMergeConflict(
            String key, JsonObject jsonObject1, JsonElement value2, ConflictStrategy conflictStrategy
    ) throws JsonObjectExtensionConflictException {
        // PREFER_FIRST_OBJ leaves the first value and PREFER_SECOND_OBJ overwrites it even with
        // null. PREFER_NON_NULL overwrites only with a non-null value. THROW_EXCEPTION aborts the
        // merge, leaving keys merged so far already changed.
        switch (conflictStrategy) {
            case PREFER_FIRST_OBJ:
                break;
            case PREFER_SECOND_OBJ:
                jsonObject1.add(key, value2);
                break;
            case PREFER_NON_NULL:
                if (!value2.isJsonNull()) {
                    jsonObject1.add(key, value2);
                }
                break;
            case THROW_EXCEPTION:
                throw new JsonObjectExtensionConflictException(
                        "Key " + key + " exists in both objects and the conflict resolution strategy is " + conflictStrategy
                );
            default:
                throw new UnsupportedOperationException(
                        "The conflict strategy " + conflictStrategy + " is unknown and cannot be processed"
                );
        }
    }

    public static class MapDeserializerDoubleAsIntFix implements JsonDeserializer<Map<Object, Object>> {

        @Override
        public Map<Object, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // The cast holds when the input is a JSON object, since read then returns a map.
            return (Map<Object, Object>) read(json);
        }

        /**
         * Rebuilds the tree recursively: arrays become ArrayLists, objects become
         * insertion-ordered LinkedTreeMaps with the same keys, and primitives become Boolean,
         * String, Long or Double.
         */
        public Object read(JsonElement in) {
            if(in.isJsonArray()) {
                List<Object> list = new ArrayList<Object>();
                JsonArray arr = in.getAsJsonArray();
                for (JsonElement anArr : arr) {
                    list.add(read(anArr));
                }
                return list;
            }
            else if(in.isJsonObject()) {
                Map<Object, Object> map = new LinkedTreeMap<Object, Object>();
                JsonObject obj = in.getAsJsonObject();
                Set<Map.Entry<String, JsonElement>> entitySet = obj.entrySet();
                for(Map.Entry<String, JsonElement> entry: entitySet){
                    map.put(entry.getKey(), read(entry.getValue()));
                }
                return map;
            }
            else if( in.isJsonPrimitive()) {
                JsonPrimitive prim = in.getAsJsonPrimitive();
                if(prim.isBoolean()) {
                    return prim.getAsBoolean();
                }
                else if(prim.isString()) {
                    return prim.getAsString();
                }
                else if(prim.isNumber()) {
                    // 2.5 fails the equality check and stays a double, and so does 1e20, whose
                    // longValue is clamped to Long.MAX_VALUE and no longer equals it.
                    Number num = prim.getAsNumber();
                    // whole-valued numbers such as 3.0 become long values
                    if(num.doubleValue() == num.longValue())
                        return num.longValue();
                    else{
                        return num.doubleValue();
                    }
                }
            }
            return null;
        }

    }
}
