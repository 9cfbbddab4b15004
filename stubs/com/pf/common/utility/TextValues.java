// Stand-in for the outside library com.pf.common: text that is never null.
package com.pf.common.utility;

public final class TextValues {

    private TextValues() {
    }

    /** "" for null, else the text itself. */
    public static String of(CharSequence text) {
        return text == null ? "" : text.toString();
    }
}
