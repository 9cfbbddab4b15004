// Stand-in for the outside library com.pf.common: a Single transformer that hangs up (never signals) once its condition fails.
package com.pf.common.rx.hangup;

import com.pf.common.utility.ActivityUtils.Condition;

import io.reactivex.Single;
import io.reactivex.SingleTransformer;

public final class RxHangUpSingle {

    private RxHangUpSingle() {
    }

    public static <T> SingleTransformer<T, T> create(Condition condition) {
        // Results and errors that arrive after the owner is gone reach no one.
        return upstream -> upstream
                .onErrorResumeNext(e -> condition.pass() ? Single.<T>error(e) : Single.<T>never())
                .flatMap(v -> condition.pass() ? Single.just(v) : Single.<T>never());
    }

    public static <T> SingleTransformer<T, T> bind(Condition condition) {
        return create(condition);
    }

    public static <T> SingleTransformer<T, T> bindTo(Condition condition) {
        return create(condition);
    }

    public static <T> SingleTransformer<T, T> hangUp(Condition condition) {
        return create(condition);
    }
}
