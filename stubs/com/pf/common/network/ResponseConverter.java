// Stand-in for the outside library com.pf.common: turns a response body into a result.
package com.pf.common.network;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

public interface ResponseConverter<T> extends ResponseParser<T> {

    /** Hands the body back unchanged. */
    class StringConverter implements ResponseConverter<String> {
        @Override
        public String convert(String body) {
            return body;
        }
    }

    /** Reads the body as JSON into the type of the given token. */
    class GsonConverter<T> implements ResponseConverter<T> {
        private final Gson gson;
        private final TypeToken<T> type;

        public GsonConverter(Gson gson, TypeToken<T> type) {
            this.gson = gson;
            this.type = type;
        }

        @Override
        public T convert(String body) {
            T result = gson.fromJson(body, type.getType());
            if (result == null) {
                // An empty body gives null from Gson; callers expect a parsed object or a failure.
                throw new JsonParseException("empty response");
            }
            return result;
        }
    }

    /** Older name of GsonConverter. */
    class JsonConverter<T> extends GsonConverter<T> {
        public JsonConverter(Gson gson, TypeToken<T> type) {
            super(gson, type);
        }
    }
}
