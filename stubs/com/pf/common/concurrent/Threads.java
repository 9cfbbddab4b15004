// Stand-in for the outside library com.pf.common: thread assertions.
package com.pf.common.concurrent;

public final class Threads {

    private Threads() {
    }

    // Throws in debuggable builds when called on the main thread, logs otherwise.
    public static void ensureBackgroundThread() {
        ThreadGuard.check();
    }
}
