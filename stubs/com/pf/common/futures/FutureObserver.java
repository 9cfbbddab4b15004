// Stand-in for the outside library com.pf.common: a fluent ListenableFuture whose steps chain transforms and callbacks.
package com.pf.common.futures;

import com.google.common.base.Function;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.pf.common.concurrent.CallingThread;

import java.util.concurrent.Executor;

public class FutureObserver<T> extends ForwardingListenableFuture.SimpleForwardingListenableFuture<T> {

    protected FutureObserver(ListenableFuture<T> future) {
        super(future);
    }

    public static <T> FutureObserver<T> from(ListenableFuture<T> future) {
        return future instanceof FutureObserver ? (FutureObserver<T>) future : new FutureObserver<>(future);
    }

    public static <T> FutureObserver<T> of(ListenableFuture<T> future) {
        return from(future);
    }

    public static <T> FutureObserver<T> observe(ListenableFuture<T> future) {
        return from(future);
    }

    public static <T> FutureObserver<T> a(ListenableFuture<T> future) {
        return from(future);
    }

    // Steps without an executor run on the thread that completes the previous step.
    public <R> FutureObserver<R> transform(Function<? super T, ? extends R> function) {
        return transform(function, MoreExecutors.directExecutor());
    }

    public <R> FutureObserver<R> transform(Function<? super T, ? extends R> function, Executor executor) {
        return next(Futures.transform(delegate(), function::apply, executor));
    }

    public <R> FutureObserver<R> transform(Function<? super T, ? extends R> function, CallingThread thread) {
        return transform(function, thread.executor());
    }

    public <R> FutureObserver<R> transformAsync(AsyncFunction<? super T, R> function) {
        return transformAsync(function, MoreExecutors.directExecutor());
    }

    public <R> FutureObserver<R> transformAsync(AsyncFunction<? super T, R> function, Executor executor) {
        return next(Futures.transformAsync(delegate(), function, executor));
    }

    public <R> FutureObserver<R> transformAsync(AsyncFunction<? super T, R> function, CallingThread thread) {
        return transformAsync(function, thread.executor());
    }

    public <R> FutureObserver<R> then(Function<? super T, ? extends R> function) {
        return transform(function);
    }

    public <R> FutureObserver<R> then(Function<? super T, ? extends R> function, CallingThread thread) {
        return transform(function, thread);
    }

    public <R> FutureObserver<R> thenAsync(AsyncFunction<? super T, R> function) {
        return transformAsync(function);
    }

    public <R> FutureObserver<R> a(Function<? super T, ? extends R> function) {
        return transform(function);
    }

    // The callback runs on the main thread, like FutureUtils.addCallback.
    public FutureObserver<T> addCallback(FutureCallback<? super T> callback) {
        FutureUtils.addCallback(delegate(), callback);
        return this;
    }

    public FutureObserver<T> addCallback(FutureCallback<? super T> callback, CallingThread thread) {
        FutureUtils.addCallback(delegate(), callback, thread);
        return this;
    }

    public FutureObserver<T> a(FutureCallback<? super T> callback) {
        return addCallback(callback);
    }

    // The future a chain step returns; subclasses keep their own type.
    protected <R> FutureObserver<R> next(ListenableFuture<R> future) {
        return new FutureObserver<>(future);
    }
}
