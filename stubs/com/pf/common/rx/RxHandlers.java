// Stand-in for the outside library com.pf.common: an error consumer that logs what ends an Rx chain.
package com.pf.common.rx;

import io.reactivex.functions.Consumer;

public final class RxHandlers {

    private RxHandlers() {
    }

    // Logs an error that reached the end of a chain.
    public static final Consumer<Throwable> DEFAULT = t -> com.pf.common.utility.Log.e("RxHandlers", "", t);
}
