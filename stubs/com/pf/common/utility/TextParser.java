// Stand-in for the outside library com.pf.common: a request's address plus its parameters.
package com.pf.common.utility;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TextParser {

    /** One file part of a multipart request. */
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

    private final String url;
    // Kept as pairs, not a map: several calls send one key many times (repeated mkIds, adUnitIDs).
    private final List<Map.Entry<String, String>> params = new ArrayList<>();
    private final List<FilePart> files = new ArrayList<>();
    private String contentType;

    public TextParser(String url) {
        this.url = url == null ? "" : url;
    }

    public TextParser add(String key, Object value) {
        // A null value is left out rather than sent as "null".
        if (key != null && value != null) {
            params.add(new java.util.AbstractMap.SimpleImmutableEntry<>(key, String.valueOf(value)));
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

    /** Replaces every earlier value of key. */
    public TextParser setParameter(String key, Object value) {
        remove(key);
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

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isMultipart() {
        return !files.isEmpty() || (contentType != null && contentType.startsWith("multipart/"));
    }

    /** The address without parameters. */
    public String getUrl() {
        return url;
    }

    public List<Map.Entry<String, String>> getParams() {
        return Collections.unmodifiableList(params);
    }

    public List<FilePart> getFiles() {
        return Collections.unmodifiableList(files);
    }

    public String getParam(String key) {
        for (Map.Entry<String, String> e : params) {
            if (e.getKey().equals(key)) {
                return e.getValue();
            }
        }
        return null;
    }

    /** The parameters url-encoded as a query or form body, without a leading '?'. */
    public String buildQuery() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
        }
        return sb.toString();
    }

    /** The address with the parameters as its query; also used as a cache key. */
    public String build() {
        String query = buildQuery();
        if (query.isEmpty()) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    public String buildUrl() {
        return build();
    }

    @Override
    public String toString() {
        return build();
    }
}
