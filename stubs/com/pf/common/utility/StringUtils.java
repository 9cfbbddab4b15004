// Stand-in for the outside library com.pf.common: null-safe string checks.
package com.pf.common.utility;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isDifferent(String a, String b) {
        return !isEqual(a, b);
    }
}
