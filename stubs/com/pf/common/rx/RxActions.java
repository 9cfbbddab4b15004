// Stand-in for the outside library com.pf.common: observers that run an action on completion and log errors.
package com.pf.common.rx;

import io.reactivex.functions.Action;

public final class RxActions {

    private RxActions() {
    }

    public static <T> LoggingObserver<T> of(Action onComplete) {
        return new LoggingObserver<>(onComplete, null, null);
    }

    public static <T> LoggingObserver<T> onComplete(Action onComplete) {
        return of(onComplete);
    }

    public static <T> LoggingObserver<T> whenComplete(Action onComplete) {
        return of(onComplete);
    }

    public static <T> LoggingObserver<T> toObserver(Action onComplete) {
        return of(onComplete);
    }

    public static <T> LoggingObserver<T> completeObserver(Action onComplete) {
        return of(onComplete);
    }

    public static <T> LoggingObserver<T> wrap(Action onComplete) {
        return of(onComplete);
    }

    public static <T> LoggingObserver<T> fromAction(Action onComplete) {
        return of(onComplete);
    }

    public static <T> LoggingObserver<T> empty() {
        return of(null);
    }

    public static <T> LoggingObserver<T> noOp() {
        return empty();
    }

    public static <T> LoggingObserver<T> noop() {
        return empty();
    }

    public static <T> LoggingObserver<T> emptyObserver() {
        return empty();
    }
}
