// Stand-in for the outside library com.pf.common: turns a ListenableFuture into a Single.
package com.pf.common.rx;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.CallingThread;

import io.reactivex.Single;

public final class RxFutureAdapter {

    private RxFutureAdapter() {
    }

    // The result is delivered on the given thread; disposing cancels the future.
    public static <T> Single<T> fromFuture(ListenableFuture<T> future, CallingThread thread) {
        return Single.create(emitter -> {
            emitter.setCancellable(() -> future.cancel(false));
            Futures.addCallback(future, new FutureCallback<T>() {
                @Override
                public void onSuccess(T result) {
                    if (result == null) {
                        emitter.onError(new NullPointerException("future returned null"));
                    } else {
                        emitter.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    emitter.tryOnError(t);
                }
            }, thread.executor());
        });
    }
}
