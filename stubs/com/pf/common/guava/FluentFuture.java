// Stand-in for the outside library com.pf.common: a fluent ListenableFuture (see com.pf.common.futures.FutureObserver).
package com.pf.common.guava;

import com.google.common.util.concurrent.ListenableFuture;

public class FluentFuture<T> extends com.pf.common.futures.FutureObserver<T> {

    protected FluentFuture(ListenableFuture<T> future) {
        super(future);
    }

    public static <T> FluentFuture<T> from(ListenableFuture<T> future) {
        return new FluentFuture<>(future);
    }
}
