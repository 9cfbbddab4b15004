// Stand-in for the outside library com.pf.common: encodes a string as URL-safe Base64 of its UTF-8 bytes.
package com.pf.common.utility;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class StringEncoder {

    private StringEncoder() {
    }

    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
