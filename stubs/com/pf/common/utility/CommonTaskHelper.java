// Stand-in for the outside library com.pf.common: lenient number parsing.
package com.pf.common.utility;

public final class CommonTaskHelper {

    private CommonTaskHelper() {
    }

    // 0 when the text is not a number.
    public static int parseInt(String s) {
        return parseIntOrDefault(s, 0);
    }

    public static int parseIntOrDefault(String s, int def) {
        return NumberUtils.parseInt(s, def);
    }

    // 0 when the text is null or not a number.
    public static long parseLong(String s) {
        return s == null ? 0L : NumberUtils.toLong(s);
    }
}
