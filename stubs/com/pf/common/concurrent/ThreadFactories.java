// Stand-in for the outside library com.pf.common: thread factories.
package com.pf.common.concurrent;

import java.util.concurrent.ThreadFactory;

public final class ThreadFactories {

    private ThreadFactories() {
    }

    // Threads named name-1, name-2...
    public static ThreadFactory named(String name) {
        return new ThreadFactoryConfig().name(name).build();
    }
}
