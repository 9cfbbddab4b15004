// Stand-in for the outside library com.pf.common: a started download that callers wait on or cancel.
package com.pf.common.network;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.SingleSubject;

public class NetworkTaskHandle {

    private final SingleSubject<Download.Result> result = SingleSubject.create();
    private volatile Disposable running;

    NetworkTaskHandle() {
    }

    /** A handle on work that starts now. */
    public static NetworkTaskHandle of(Single<Download.Result> work) {
        NetworkTaskHandle handle = new NetworkTaskHandle();
        handle.start(work);
        return handle;
    }

    void start(Single<Download.Result> work) {
        running = work.subscribe(result::onSuccess, result::onError);
    }

    /** Emits once the file is written; the same outcome for every subscriber. */
    public Single<Download.Result> getResult() {
        return result.hide();
    }

    public void cancel() {
        Disposable d = running;
        if (d != null) {
            d.dispose();
        }
        if (!result.hasValue() && !result.hasThrowable()) {
            result.onError(new java.util.concurrent.CancellationException("download cancelled"));
        }
    }

    public boolean isDone() {
        return result.hasValue() || result.hasThrowable();
    }
}
