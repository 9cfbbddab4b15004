// Stand-in for the outside library com.pf.common: a ThreadFactory naming threads prefix + number.
package com.pf.common.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger count = new AtomicInteger();

    protected abstract String getNamePrefix();

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, getNamePrefix() + count.incrementAndGet());
    }
}
