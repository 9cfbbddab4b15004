// Stand-in for the outside library com.pf.common: builds a ThreadFactory with a thread name and Android thread priority.
package com.pf.common.concurrent;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadFactoryConfig {

    private String name = "pool";
    private Integer priority;

    public ThreadFactoryConfig name(String name) {
        this.name = name;
        return this;
    }

    // An android.os.Process thread priority, set when each thread starts.
    public ThreadFactoryConfig priority(int priority) {
        this.priority = priority;
        return this;
    }

    public ThreadFactory build() {
        final String n = name;
        final Integer p = priority;
        final AtomicInteger count = new AtomicInteger();
        return r -> new Thread(() -> {
            if (p != null) {
                Process.setThreadPriority(p);
            }
            r.run();
        }, n + "-" + count.incrementAndGet());
    }
}
