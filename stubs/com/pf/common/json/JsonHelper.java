// Stand-in for the outside library com.pf.common: one shared Gson and null-tolerant reading with it.
package com.pf.common.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public final class JsonHelper {

    public static final Gson GSON = new GsonBuilder().create();
    public static final JsonHelper DEFAULT = new JsonHelper(GSON);
    public static final JsonHelper INSTANCE = DEFAULT;

    private final Gson gson;

    private JsonHelper(Gson gson) {
        this.gson = gson;
    }

    /** Null for null, empty or unreadable text, instead of an exception. */
    public <T> T fromJson(String json, Class<T> type) {
        return fromJson(json, (Type) type);
    }

    public <T> T fromJson(String json, Type type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
