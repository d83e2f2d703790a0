package com.autonavi.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON 与 Java 对象互转（Gson）
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public enum JSON_TYPE {
        /** JSONObject */
        JSON_TYPE_OBJECT,
        /** JSONArray */
        JSON_TYPE_ARRAY,
        /** 不是JSON格式的字符串 */
        JSON_TYPE_ERROR
    }

    /** Judged by the first non-blank character: '{' object, '[' array, anything else error. */
    public static JSON_TYPE getJSONType(String str) {
        if (str == null) {
            return JSON_TYPE.JSON_TYPE_ERROR;
        }
        String trimmed = str.trim();
        if (trimmed.startsWith("{")) {
            return JSON_TYPE.JSON_TYPE_OBJECT;
        }
        if (trimmed.startsWith("[")) {
            return JSON_TYPE.JSON_TYPE_ARRAY;
        }
        return JSON_TYPE.JSON_TYPE_ERROR;
    }

    /** @return null for null, empty or malformed JSON */
    public static <T> T jsonObjToJava(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** @return null for null, empty or malformed JSON */
    public static <T> List<T> jsonToList(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> String listTojson(List<T> list, Class<T> clazz) {
        return GSON.toJson(list, TypeToken.getParameterized(List.class, clazz).getType());
    }

    public static String javaToJson(Object object, Class clazz) {
        return GSON.toJson(object, clazz);
    }
}
