/*
 * Thin Gson wrappers: fromJson swallows any parse error and returns null, while fromJsonList lets
 * Gson exceptions reach the caller.
 */
package edu.evbetra.student.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtils {
    public static <T> T fromJson(String json, Class<T> clazz) {
        Gson gson = new Gson();
        T newObj = null;
        try {
            newObj = gson.fromJson(json, clazz);
        } catch (Exception ignored) {
        }

        return newObj;
    }

    public static <T extends List<?>> T fromJsonList(String json, Type type) {
        final Gson gson = new Gson();
        return gson.fromJson(json, type);
    }
}
