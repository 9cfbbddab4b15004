// Stand-in for the outside library com.pf.common: web URLs as redirect targets.
package com.pf.common.utility;

public final class WebUrlUtils {

    private WebUrlUtils() {
    }

    // A URL without a scheme gets "https://".
    public static String toRedirectUrl(String url) {
        String u = url.trim();
        return u.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") ? u : "https://" + u;
    }
}
