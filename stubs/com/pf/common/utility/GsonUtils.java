// Stand-in for the outside library com.pf.common: the shared Gson and object-to-string-map conversion.
package com.pf.common.utility;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GsonUtils {

    public static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    // The object's JSON fields; nested values are kept as JSON text, nulls are left out.
    public static Map<String, String> toStringMap(Object o) {
        Map<String, String> out = new LinkedHashMap<>();
        JsonElement tree = GSON.toJsonTree(o);
        if (!tree.isJsonObject()) {
            return out;
        }
        JsonObject obj = tree.getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            JsonElement v = e.getValue();
            if (v == null || v.isJsonNull()) {
                continue;
            }
            out.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return out;
    }
}
