// Stand-in for the outside library com.pf.common: lenient number parsing with a default.
package com.pf.common.utility;

public final class NumberParser {

    private NumberParser() {
    }

    public static float parse(String text, float def) {
        try {
            return Float.parseFloat(text.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }
}
