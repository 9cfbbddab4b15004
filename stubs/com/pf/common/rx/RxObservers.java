// Stand-in for the outside library com.pf.common: observers that ignore results.
package com.pf.common.rx;

import io.reactivex.functions.Consumer;

public final class RxObservers {

    private RxObservers() {
    }

    public static <T> LoggingObserver<T> ignore() {
        return new LoggingObserver<>(null, null, null);
    }

    public static <T> LoggingObserver<T> withErrorHandler(Consumer<? super Throwable> onError) {
        return new LoggingObserver<>(null, null, onError);
    }
}
