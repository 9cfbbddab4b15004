// Stand-in for the outside library com.pf.common: a Completable transformer that hangs up (never signals) once its condition fails.
package com.pf.common.rx.hangup;

import com.pf.common.utility.ActivityUtils.Condition;

import io.reactivex.Completable;
import io.reactivex.CompletableTransformer;

public final class RxHangUpCompletable {

    private RxHangUpCompletable() {
    }

    public static CompletableTransformer create(Condition condition) {
        return upstream -> upstream
                .onErrorResumeNext(e -> condition.pass() ? Completable.error(e) : Completable.never())
                .andThen(Completable.defer(() -> condition.pass() ? Completable.complete() : Completable.never()));
    }

    public static CompletableTransformer of(Condition condition) {
        return create(condition);
    }

    public static CompletableTransformer bind(Condition condition) {
        return create(condition);
    }
}
