// Stand-in for the outside library com.pf.common: lenient number parsing and null-to-zero.
package com.pf.common.utility;

public final class NumberUtils {

    private NumberUtils() {
    }

    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    // 0 when the text is not a number.
    public static int parseInteger(String s) {
        return parseInt(s, 0);
    }

    public static long toLong(Number n) {
        return n == null ? 0L : n.longValue();
    }

    public static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    public static int orZero(Integer n) {
        return n == null ? 0 : n;
    }

    public static long orZero(Long n) {
        return n == null ? 0L : n;
    }
}
