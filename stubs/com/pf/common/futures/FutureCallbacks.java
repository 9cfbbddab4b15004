// Stand-in for the outside library com.pf.common: attaches callbacks to ListenableFutures.
package com.pf.common.futures;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.CallingThread;

public final class FutureCallbacks {

    private FutureCallbacks() {
    }

    public static <T> FutureUtils.Task<T> addCallback(ListenableFuture<T> future, FutureCallback<?> callback) {
        return FutureUtils.addCallback(future, callback);
    }

    public static <T> FutureUtils.Task<T> addCallback(ListenableFuture<T> future, FutureCallback<?> callback, CallingThread thread) {
        return FutureUtils.addCallback(future, callback, thread);
    }
}
