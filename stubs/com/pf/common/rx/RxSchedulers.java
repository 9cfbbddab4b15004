// Stand-in for the outside library com.pf.common: error consumers that log what ends an Rx chain.
package com.pf.common.rx;

import io.reactivex.functions.Consumer;

public final class RxSchedulers {

    private RxSchedulers() {
    }

    // Logs an error that reached the end of a chain.
    public static final Consumer<Throwable> ERROR_CONSUMER = t -> com.pf.common.utility.Log.e("RxSchedulers", "", t);
    public static final Consumer<Throwable> ERROR_LOGGER = ERROR_CONSUMER;
    public static final Consumer<Throwable> ERROR_HANDLER = ERROR_CONSUMER;
    public static final Consumer<Throwable> mainThread = ERROR_CONSUMER;
    public static final Consumer<Throwable> MAIN_THREAD = ERROR_CONSUMER;
    public static final Consumer<Throwable> errorHandler = ERROR_CONSUMER;
    public static final Consumer<Throwable> LOG_ERROR = ERROR_CONSUMER;
    public static final Consumer<Throwable> errorConsumer = ERROR_CONSUMER;
    public static final Consumer<Throwable> ON_ERROR = ERROR_CONSUMER;
    public static final Consumer<Throwable> a = ERROR_CONSUMER;
}
