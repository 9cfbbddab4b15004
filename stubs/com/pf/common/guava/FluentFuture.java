// Stand-in for the outside library com.pf.common: a fluent ListenableFuture (see com.pf.common.futures.FutureObserver); its steps keep this type.
package com.pf.common.guava;

import com.google.common.base.Function;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.CallingThread;

import java.util.concurrent.Executor;

public class FluentFuture<T> extends com.pf.common.futures.FutureObserver<T> {

    protected FluentFuture(ListenableFuture<T> future) {
        super(future);
    }

    public static <T> FluentFuture<T> from(ListenableFuture<T> future) {
        return new FluentFuture<>(future);
    }

    @Override
    protected <R> FluentFuture<R> next(ListenableFuture<R> future) {
        return new FluentFuture<>(future);
    }

    @Override
    public <R> FluentFuture<R> transform(Function<? super T, ? extends R> function) {
        return (FluentFuture<R>) super.transform(function);
    }

    @Override
    public <R> FluentFuture<R> transform(Function<? super T, ? extends R> function, Executor executor) {
        return (FluentFuture<R>) super.transform(function, executor);
    }

    @Override
    public <R> FluentFuture<R> transform(Function<? super T, ? extends R> function, CallingThread thread) {
        return (FluentFuture<R>) super.transform(function, thread);
    }

    @Override
    public <R> FluentFuture<R> transformAsync(AsyncFunction<? super T, R> function) {
        return (FluentFuture<R>) super.transformAsync(function);
    }

    @Override
    public <R> FluentFuture<R> transformAsync(AsyncFunction<? super T, R> function, Executor executor) {
        return (FluentFuture<R>) super.transformAsync(function, executor);
    }

    @Override
    public <R> FluentFuture<R> transformAsync(AsyncFunction<? super T, R> function, CallingThread thread) {
        return (FluentFuture<R>) super.transformAsync(function, thread);
    }

    @Override
    public <R> FluentFuture<R> then(Function<? super T, ? extends R> function) {
        return (FluentFuture<R>) super.then(function);
    }

    @Override
    public <R> FluentFuture<R> then(Function<? super T, ? extends R> function, CallingThread thread) {
        return (FluentFuture<R>) super.then(function, thread);
    }

    @Override
    public <R> FluentFuture<R> thenAsync(AsyncFunction<? super T, R> function) {
        return (FluentFuture<R>) super.thenAsync(function);
    }

    @Override
    public <R> FluentFuture<R> a(Function<? super T, ? extends R> function) {
        return (FluentFuture<R>) super.a(function);
    }

    @Override
    public FluentFuture<T> addCallback(FutureCallback<? super T> callback) {
        return (FluentFuture<T>) super.addCallback(callback);
    }

    @Override
    public FluentFuture<T> addCallback(FutureCallback<? super T> callback, CallingThread thread) {
        return (FluentFuture<T>) super.addCallback(callback, thread);
    }

    @Override
    public FluentFuture<T> a(FutureCallback<? super T> callback) {
        return (FluentFuture<T>) super.a(callback);
    }

}
