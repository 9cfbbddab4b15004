// Stand-in for the outside library com.pf.common: null-safe text.
package com.pf.common.utility;

public final class TextValues {

    private TextValues() {
    }

    // "" for null.
    public static String of(Object value) {
        return value == null ? "" : value.toString();
    }
}
