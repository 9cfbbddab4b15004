// Stand-in for the outside library com.pf.common: a fluent ListenableFuture (see com.pf.common.futures.FutureObserver).
package com.pf.common.d;

import com.google.common.util.concurrent.ListenableFuture;

public class FutureObserver<T> extends com.pf.common.futures.FutureObserver<T> {

    protected FutureObserver(ListenableFuture<T> future) {
        super(future);
    }

    public static <T> FutureObserver<T> from(ListenableFuture<T> future) {
        return new FutureObserver<>(future);
    }

    public static <T> FutureObserver<T> of(ListenableFuture<T> future) {
        return from(future);
    }
}
