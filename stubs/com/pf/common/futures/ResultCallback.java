// Stand-in for the outside library com.pf.common: a future callback with optional hooks for result, cancellation and completion.
package com.pf.common.futures;

import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.utility.Log;

import java.util.concurrent.CancellationException;

public abstract class ResultCallback<T> implements FutureCallback<T> {

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onFailure(Throwable t) {
        Log.e("ResultCallback", "", t);
    }

    // Called instead of onFailure when the future was cancelled.
    public void onCancel() {
    }

    public void onCancelled() {
    }

    // Called after onSuccess(result).
    public void onResult() {
    }

    public void onSuccess() {
    }

    // The hooks below run after success, failure or cancellation.
    public void onComplete() {
    }

    public void onFinished() {
    }

    public void onFinish() {
    }

    public void onDone() {
    }

    public void afterCompletion() {
    }

    public void onFinally() {
    }

    public void a() {
    }

    // The callback to hand to a future: it calls onSuccess/onFailure and then the hooks.
    public FutureCallback<T> asFuture() {
        return new FutureCallback<T>() {
            @Override
            public void onSuccess(T result) {
                try {
                    ResultCallback.this.onSuccess(result);
                    onResult();
                    ResultCallback.this.onSuccess();
                } finally {
                    completed();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                try {
                    if (t instanceof CancellationException) {
                        onCancel();
                        onCancelled();
                    } else {
                        ResultCallback.this.onFailure(t);
                    }
                } finally {
                    completed();
                }
            }
        };
    }

    private void completed() {
        onComplete();
        onFinished();
        onFinish();
        onDone();
        afterCompletion();
        onFinally();
        a();
    }

    // A ResultCallback goes through its hooks; any other callback is used as it is.
    @SuppressWarnings("unchecked")
    public static <T> FutureCallback<T> dispatcher(FutureCallback<T> callback) {
        return callback instanceof ResultCallback ? ((ResultCallback<T>) callback).asFuture() : callback;
    }
}
