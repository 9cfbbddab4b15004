// Stand-in for the outside library com.pf.common: builds a ThreadFactory with a thread name and Android thread priority.
package com.pf.common.concurrent;

public class ThreadFactoryBuilder extends ThreadFactoryConfig {

    @Override
    public ThreadFactoryBuilder name(String name) {
        super.name(name);
        return this;
    }

    @Override
    public ThreadFactoryBuilder priority(int priority) {
        super.priority(priority);
        return this;
    }
}
