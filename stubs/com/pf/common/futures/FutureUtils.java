// Stand-in for the outside library com.pf.common: attaches callbacks to ListenableFutures.
package com.pf.common.futures;

import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;

public class FutureUtils {

    protected FutureUtils() {
    }

    // The future a callback was added to.
    public interface Task<T> extends ListenableFuture<T> {
        /** Stops waiting: the callback is not told of an outcome that comes later. */
        default boolean cancel() {
            return cancel(false);
        }
    }

    private static final class TaskImpl<T> extends ForwardingListenableFuture.SimpleForwardingListenableFuture<T>
            implements Task<T> {
        TaskImpl(ListenableFuture<T> delegate) {
            super(delegate);
        }
    }

    // Callbacks run on the main thread unless another thread is asked for. The callback's type is
    // not tied to the future's: callers hand in callbacks typed for what the future really yields.
    public static <T> Task<T> addCallback(ListenableFuture<T> future, FutureCallback<?> callback) {
        return addCallback(future, callback, CallingThread.MAIN);
    }

    @SuppressWarnings("unchecked")
    public static <T> Task<T> addCallback(ListenableFuture<T> future, FutureCallback<?> callback, CallingThread thread) {
        Futures.addCallback(future, ResultCallback.dispatcher((FutureCallback<T>) callback), thread.executor());
        return new TaskImpl<>(future);
    }

    // Only the value is wanted; a failure is logged.
    public static <T> Task<T> addCallback(ListenableFuture<T> future, Consumer<? super T> consumer) {
        return addCallback(future, new FutureCallback<T>() {
            @Override
            public void onSuccess(T result) {
                try {
                    consumer.accept(result);
                } catch (Exception e) {
                    Log.e("FutureUtils", "", e);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("FutureUtils", "", t);
            }
        });
    }

    public static <T> Task<T> a(ListenableFuture<T> future, FutureCallback<?> callback) {
        return addCallback(future, callback);
    }

    public static <T> Task<T> a(ListenableFuture<T> future, FutureCallback<?> callback, CallingThread thread) {
        return addCallback(future, callback, thread);
    }

    public static <T> Task<T> submit(ListenableFuture<T> future, FutureCallback<?> callback) {
        return addCallback(future, callback);
    }

    public static <T> Task<T> submit(ListenableFuture<T> future, FutureCallback<?> callback, CallingThread thread) {
        return addCallback(future, callback, thread);
    }
}
