/*
 * Stand-in for the maker's JSON library (fastjson): a small working replacement that hands the
 * parsing and writing on to Gson. Objects parse to JSONObject (a Map), arrays to lists.
 */
package com.alibaba.fastjson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gson does the work here, so toJSONString writes fields rather than getters and escapes < and >
 * as unicode escapes, both unlike fastjson.
 */
public abstract class JSON {
    static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    public static String toJSONString(Object object) {
        return GSON.toJson(object);
    }

    public static JSONObject parseObject(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? (JSONObject) toJava(element) : null;
        } catch (JsonParseException | IllegalStateException e) {
            throw new JSONException("bad json: " + text, e);
        }
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return parse(text, clazz);
    }

    public static <T> T parseObject(String text, TypeReference<T> type) {
        return parse(text, type.getType());
    }

    private static <T> T parse(String text, Type type) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(text, type);
        } catch (JsonParseException | IllegalStateException e) {
            throw new JSONException("bad json: " + text, e);
        }
    }

    static Object toJava(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                object.put(entry.getKey(), toJava(entry.getValue()));
            }
            return object;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(toJava(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String number = primitive.getAsString();
            // Decimals and exponent forms become Double here, where fastjson by default gives
            // BigDecimal.
            if (number.contains(".") || number.contains("e") || number.contains("E")) {
                return primitive.getAsDouble();
            }
            long value = primitive.getAsLong();
            return value == (int) value ? (Object) (int) value : (Object) value;
        }
        return primitive.getAsString();
    }
}
