package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager;

import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Keeps the app's running network work so it can be cancelled (e.g. before clearing caches) or
 * waited for.
 */
public final class NetworkManager {

    private static final NetworkManager INSTANCE = new NetworkManager();

    private CompositeDisposable tasks = new CompositeDisposable();

    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    public synchronized void track(Disposable task) {
        tasks.add(task);
    }

    /** Cancels everything tracked so far; later work is tracked afresh. */
    public synchronized void cancelAllTask() {
        tasks.dispose();
        tasks = new CompositeDisposable();
    }

    /** Completes once the network queue has drained: all work queued before this call has started. */
    public Completable awaitTasks() {
        return Completable.fromFuture(NetworkSchedulers.getExecutor().submit(() -> { }))
                .timeout(30, TimeUnit.SECONDS);
    }
}
