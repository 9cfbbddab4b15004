// Stand-in for the outside library com.perfectcorp.model: Gson-backed base class of JSON models.
package com.perfectcorp.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class Model {
    private static final Gson GSON = new Gson();

    // Bad or empty JSON gives null rather than an exception, so callers check the result.
    public static <T> T parse(Class<T> type, String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> T fromJson(Class<T> type, String json) {
        return parse(type, json);
    }

    public static <T> T a(Class<T> type, String json) {
        return parse(type, json);
    }

    // Elements that fail to parse are left out; a non-array gives null.
    public static <T> List<T> parseList(Class<T> type, String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonArray()) {
                return null;
            }
            JsonArray array = element.getAsJsonArray();
            List<T> result = new ArrayList<>(array.size());
            for (JsonElement e : array) {
                T item = GSON.fromJson(e, type);
                if (item != null) {
                    result.add(item);
                }
            }
            return result;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }

    @Override
    public String toString() {
        return GSON.toJson(this);
    }
}
