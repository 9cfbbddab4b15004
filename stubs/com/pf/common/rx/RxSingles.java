// Stand-in for the outside library com.pf.common: a Single observer that drops the result and logs errors.
package com.pf.common.rx;

public final class RxSingles {

    private RxSingles() {
    }

    public static <T> LoggingObserver<T> ignoreResult() {
        return new LoggingObserver<>(null, null, null);
    }
}
