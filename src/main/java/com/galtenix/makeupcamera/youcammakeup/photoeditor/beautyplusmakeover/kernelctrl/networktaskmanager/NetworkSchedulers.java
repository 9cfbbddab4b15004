package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The threads that network requests run on: a small fixed pool, so a burst of requests queues
 * instead of opening many connections at once.
 */
public final class NetworkSchedulers {

    private static final int THREADS = 4;

    private static final ExecutorService executor = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "network-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private static final Scheduler scheduler = Schedulers.from(executor);

    private NetworkSchedulers() {
    }

    public static Scheduler networkScheduler() {
        return scheduler;
    }

    public static Scheduler getScheduler() {
        return scheduler;
    }

    public static Scheduler get() {
        return scheduler;
    }

    public static Scheduler scheduler() {
        return scheduler;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }
}
