// Stand-in for the outside library com.pf.common: a URL with query parameters (and optional upload parts) built up by callers.
package com.pf.common.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TextParser {

    public static final class FilePart {
        public final String name;
        public final byte[] data;
        public final String mimeType;
        public final String fileName;

        FilePart(String name, byte[] data, String mimeType, String fileName) {
            this.name = name;
            this.data = data;
            this.mimeType = mimeType;
            this.fileName = fileName;
        }
    }

    private final String text;
    private final String baseUrl;
    private final String fragment;
    // Pairs, not a map: requests send some keys many times (one mkIds per id, one actCode per code).
    private final List<Map.Entry<String, String>> params = new ArrayList<>();
    private final List<FilePart> files = new ArrayList<>();
    private String contentType;

    public TextParser(String text) {
        this.text = text;
        String rest = text == null ? "" : text;
        int hash = rest.indexOf('#');
        fragment = hash >= 0 ? rest.substring(hash + 1) : null;
        if (hash >= 0) {
            rest = rest.substring(0, hash);
        }
        int q = rest.indexOf('?');
        baseUrl = q >= 0 ? rest.substring(0, q) : rest;
        if (q >= 0) {
            for (String pair : rest.substring(q + 1).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = decode(eq >= 0 ? pair.substring(0, eq) : pair);
                append(key, eq >= 0 ? decode(pair.substring(eq + 1)) : "");
            }
        }
    }

    public String getText() {
        return text;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** One value per key (the last one given). */
    public Map<String, String> getParams() {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : params) {
            map.put(e.getKey(), e.getValue());
        }
        return Collections.unmodifiableMap(map);
    }

    /** Every key/value pair in the order added, repeated keys included. */
    public List<Map.Entry<String, String>> getParamList() {
        return Collections.unmodifiableList(params);
    }

    public List<FilePart> getFiles() {
        return Collections.unmodifiableList(files);
    }

    public String getParam(String key) {
        String value = null;
        for (Map.Entry<String, String> e : params) {
            if (e.getKey().equals(key)) {
                value = e.getValue();
            }
        }
        return value;
    }

    public String getParameter(String key) {
        return getParam(key);
    }

    /** Adds one more value under key; a key given twice is sent twice. */
    public TextParser add(String key, Object value) {
        // A null value leaves the parameter out; iterables are sent comma-separated.
        if (key != null && value != null) {
            append(key, value instanceof Iterable ? join((Iterable<?>) value) : String.valueOf(value));
        }
        return this;
    }

    public TextParser put(String key, Object value) {
        return add(key, value);
    }

    public TextParser addParam(String key, Object value) {
        return add(key, value);
    }

    public TextParser addParameter(String key, Object value) {
        return add(key, value);
    }

    public TextParser appendParam(String key, Object value) {
        return add(key, value);
    }

    /** Replaces any earlier values of key. */
    public TextParser setParameter(String key, Object value) {
        remove(key);
        return add(key, value);
    }

    public TextParser putParam(String key, Object value) {
        return setParameter(key, value);
    }

    public TextParser addQuery(String key, Object value) {
        return add(key, value);
    }

    public void remove(String key) {
        for (int i = params.size() - 1; i >= 0; --i) {
            if (params.get(i).getKey().equals(key)) {
                params.remove(i);
            }
        }
    }

    public TextParser addFile(String name, byte[] data, String mimeType, String fileName) {
        files.add(new FilePart(name, data, mimeType, fileName));
        return this;
    }

    public TextParser setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isMultipart() {
        return !files.isEmpty() || (contentType != null && contentType.startsWith("multipart/"));
    }

    /** The parameters url-encoded, as a query or a form body, without the leading '?'. */
    public String getQuery() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    /** The base address with the parameters as its query. */
    public String getUrl() {
        String query = getQuery();
        StringBuilder sb = new StringBuilder(baseUrl);
        if (!query.isEmpty()) {
            sb.append('?').append(query);
        }
        if (fragment != null) {
            sb.append('#').append(fragment);
        }
        return sb.toString();
    }

    public String build() {
        return getUrl();
    }

    public String buildUrl() {
        return getUrl();
    }

    public String toUrl() {
        return getUrl();
    }

    public String toUrlString() {
        return getUrl();
    }

    @Override
    public String toString() {
        return getUrl();
    }

    private void append(String key, String value) {
        params.add(new AbstractMap.SimpleImmutableEntry<>(key, value));
    }

    private static String join(Iterable<?> values) {
        StringBuilder sb = new StringBuilder();
        for (Object v : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(v);
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
