// Stand-in for the outside library com.pf.common: runs work on the UI thread.
package com.pf.common;

public final class UiThreadHelper {

    private UiThreadHelper() {
    }

    public static void runOnUiThread(Runnable r) {
        AppContext.runOnUiThread(r);
    }
}
