// Stand-in for the outside library com.pf.common: thread factories that name their threads.
package com.pf.common.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadFactories {
    private ThreadFactories() {
    }

    // Threads are called "<name>-1", "<name>-2"...
    public static ThreadFactory named(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return runnable -> new Thread(runnable, name + "-" + count.incrementAndGet());
    }
}
