// Stand-in for the outside library com.pf.common: Rx conversions.
package com.pf.common.rx;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

public final class RxUtils {

    private RxUtils() {
    }

    public static List<Completable> toCompletables(Iterable<? extends Single<?>> singles) {
        List<Completable> out = new ArrayList<>();
        for (Single<?> s : singles) {
            out.add(s.ignoreElement());
        }
        return out;
    }
}
