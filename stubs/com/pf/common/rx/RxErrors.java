// Stand-in for the outside library com.pf.common: error consumers that log what ends an Rx chain.
package com.pf.common.rx;

import io.reactivex.functions.Consumer;

public final class RxErrors {

    private RxErrors() {
    }

    // Logs an error that reached the end of a chain.
    public static final Consumer<Throwable> LOG = t -> com.pf.common.utility.Log.e("RxErrors", "", t);
    public static final Consumer<Throwable> ON_ERROR = LOG;
    public static final Consumer<Throwable> DEFAULT_ERROR_CONSUMER = LOG;
    public static final Consumer<Throwable> DEFAULT_HANDLER = LOG;
    public static final Consumer<Throwable> CONSUMER = LOG;

    // Drops the error on purpose.
    public static final Consumer<Throwable> IGNORE = t -> {
    };
}
