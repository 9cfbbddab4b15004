// Stand-in for the outside library com.pf.common: debug text to the log.
package com.pf.common.utility;

public final class DebugOutput {

    private DebugOutput() {
    }

    public static void print(CharSequence text) {
        Log.d("DebugOutput", text);
    }
}
