// Stand-in for the outside library com.pf.common: a fluent ListenableFuture (see com.pf.common.futures.FutureObserver); its steps keep this type.
package com.pf.common.concurrent;

import com.google.common.base.Function;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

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

    @Override
    protected <R> FutureObserver<R> next(ListenableFuture<R> future) {
        return new FutureObserver<>(future);
    }

    @Override
    public <R> FutureObserver<R> transform(Function<? super T, ? extends R> function) {
        return (FutureObserver<R>) super.transform(function);
    }

    @Override
    public <R> FutureObserver<R> transform(Function<? super T, ? extends R> function, Executor executor) {
        return (FutureObserver<R>) super.transform(function, executor);
    }

    @Override
    public <R> FutureObserver<R> transform(Function<? super T, ? extends R> function, CallingThread thread) {
        return (FutureObserver<R>) super.transform(function, thread);
    }

    @Override
    public <R> FutureObserver<R> transformAsync(AsyncFunction<? super T, R> function) {
        return (FutureObserver<R>) super.transformAsync(function);
    }

    @Override
    public <R> FutureObserver<R> transformAsync(AsyncFunction<? super T, R> function, Executor executor) {
        return (FutureObserver<R>) super.transformAsync(function, executor);
    }

    @Override
    public <R> FutureObserver<R> transformAsync(AsyncFunction<? super T, R> function, CallingThread thread) {
        return (FutureObserver<R>) super.transformAsync(function, thread);
    }

    @Override
    public <R> FutureObserver<R> then(Function<? super T, ? extends R> function) {
        return (FutureObserver<R>) super.then(function);
    }

    @Override
    public <R> FutureObserver<R> then(Function<? super T, ? extends R> function, CallingThread thread) {
        return (FutureObserver<R>) super.then(function, thread);
    }

    @Override
    public <R> FutureObserver<R> thenAsync(AsyncFunction<? super T, R> function) {
        return (FutureObserver<R>) super.thenAsync(function);
    }

    @Override
    public <R> FutureObserver<R> a(Function<? super T, ? extends R> function) {
        return (FutureObserver<R>) super.a(function);
    }

    @Override
    public FutureObserver<T> addCallback(FutureCallback<? super T> callback) {
        return (FutureObserver<T>) super.addCallback(callback);
    }

    @Override
    public FutureObserver<T> addCallback(FutureCallback<? super T> callback, CallingThread thread) {
        return (FutureObserver<T>) super.addCallback(callback, thread);
    }

    @Override
    public FutureObserver<T> a(FutureCallback<? super T> callback) {
        return (FutureObserver<T>) super.a(callback);
    }

}
