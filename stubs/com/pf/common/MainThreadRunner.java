// Stand-in for the outside library com.pf.common: runs work on the main thread.
package com.pf.common;

public final class MainThreadRunner {

    private MainThreadRunner() {
    }

    public static void run(Runnable r) {
        AppContext.runOnUiThread(r);
    }
}
