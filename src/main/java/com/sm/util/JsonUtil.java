/*
 * Keeps two shared Gson instances, one that reads every field and one that reads only @Expose
 * fields, and turns any parse exception into a null result, so callers test for null instead of
 * catching.
 */
package com.sm.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

/**
 * Gson helpers. The fromJson methods return null when the text does not parse.
 */
public class JsonUtil {

    private static final Gson gson = new Gson();
    private static final Gson exposeGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(json, clazz, false);
    }

    /**
     * exposeOnly: only fields marked @Expose are read.
     */
    public static <T> T fromJson(String json, Class<T> clazz, boolean exposeOnly) {
        try {
            return (exposeOnly ? exposeGson : gson).fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, TypeToken<T> token) {
        try {
            // The token's full generic type lets Gson build typed lists and maps.
            return gson.fromJson(json, token.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
