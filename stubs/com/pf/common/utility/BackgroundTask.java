// Stand-in for the outside library com.pf.common: work run off the main thread whose result reaches a callback on the main thread.
package com.pf.common.utility;

import com.pf.common.AppContext;

public abstract class BackgroundTask<Params, Progress, Result> {

    public abstract static class Callback<T> {
        public void onComplete(BackgroundTask<?, ?, T> task, T result) {
        }

        public void onDone(BackgroundTask<?, ?, T> task, T result) {
        }

        public void onError(BackgroundTask<?, ?, T> task, Throwable error) throws Throwable {
            Log.e("BackgroundTask", "", error);
        }
    }

    public abstract static class ResultListener<T> extends Callback<T> {
    }

    // Subclasses override one of doInBackground and loadInBackground.
    @SuppressWarnings("unchecked")
    protected Result doInBackground(Params... params) throws Throwable {
        return loadInBackground(params);
    }

    @SuppressWarnings("unchecked")
    protected Result loadInBackground(Params... params) throws Throwable {
        return null;
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(Callback<Result> callback, Params... params) {
        PromisedTask.EXECUTOR.execute(() -> {
            try {
                Result r = doInBackground(params);
                AppContext.runOnUiThread(() -> {
                    callback.onComplete(this, r);
                    callback.onDone(this, r);
                });
            } catch (Throwable t) {
                AppContext.runOnUiThread(() -> {
                    try {
                        callback.onError(this, t);
                    } catch (Throwable t2) {
                        Log.e("BackgroundTask", "", t2);
                    }
                });
            }
        });
        return this;
    }
}
