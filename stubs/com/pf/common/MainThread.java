// Stand-in for the outside library com.pf.common: posts work to the main thread.
package com.pf.common;

public final class MainThread {

    private MainThread() {
    }

    public static void post(Runnable r) {
        AppContext.post(r);
    }
}
