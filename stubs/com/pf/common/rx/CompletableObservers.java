// Stand-in for the outside library com.pf.common: Completable observers that log errors.
package com.pf.common.rx;

import io.reactivex.functions.Action;

public final class CompletableObservers {

    private CompletableObservers() {
    }

    public static LoggingObserver<Object> runOnComplete(Action onComplete) {
        return new LoggingObserver<>(onComplete, null, null);
    }

    public static LoggingObserver<Object> empty() {
        return runOnComplete(null);
    }
}
