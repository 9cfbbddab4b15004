// Stand-in for the outside library com.pf.common: observers that take values and log errors.
package com.pf.common.rx;

import io.reactivex.functions.Consumer;

public final class RxSchedulers2 {

    private RxSchedulers2() {
    }

    public static <T> LoggingObserver<T> observer(Consumer<? super T> onValue) {
        return new LoggingObserver<>(null, onValue, null);
    }

    public static <T> LoggingObserver<T> observer() {
        return observer(null);
    }

    public static <T> LoggingObserver<T> subscriber(Consumer<? super T> onValue) {
        return observer(onValue);
    }

    public static <T> LoggingObserver<T> defaultObserver() {
        return observer();
    }

    public static <T> LoggingObserver<T> defaultSubscriber() {
        return observer();
    }

    public static <T> LoggingObserver<T> emptyObserver() {
        return observer();
    }

    public static <T> LoggingObserver<T> background() {
        return observer();
    }
}
