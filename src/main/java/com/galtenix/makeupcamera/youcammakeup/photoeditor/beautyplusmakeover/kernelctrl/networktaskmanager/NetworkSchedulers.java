package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager;

import com.google.common.util.concurrent.ListenableFuture;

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

    private static final NetworkSchedulers instance = new NetworkSchedulers();

    private NetworkSchedulers() {
    }

    public static NetworkSchedulers getInstance() {
        return instance;
    }

    /** The service's init data, asked for once: the screens that need it wait on this. */
    public ListenableFuture<String> getInitFuture() {
        return YMKNetworkAPI.queryInitDomain();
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
