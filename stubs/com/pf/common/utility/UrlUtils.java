// Stand-in for the outside library com.pf.common: URL encoding and cleanup.
package com.pf.common.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class UrlUtils {

    private UrlUtils() {
    }

    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    // Malformed escapes are left as they are.
    public static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    // Trims the URL and adds "http://" when it has no scheme.
    public static String normalize(String url) {
        String u = url.trim();
        return u.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") ? u : "http://" + u;
    }
}
