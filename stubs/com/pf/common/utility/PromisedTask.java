// Stand-in for the outside library com.pf.common: a background task with a promised result, chained with then() and observed with done().
package com.pf.common.utility;

import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.AppContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class PromisedTask<Param, Progress, Result> implements Future<Result> {

    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    public static final Executor EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "PromisedTask#" + THREAD_COUNT.incrementAndGet());
        t.setDaemon(true);
        return t;
    });

    public static class TaskError extends Exception {
        public int errorCode;

        private String message;

        public TaskError() {
        }

        public TaskError(Throwable cause) {
            super(cause);
        }

        public TaskError(int errorCode) {
            this.errorCode = errorCode;
        }

        public TaskError withMessage(String message) {
            this.message = message;
            return this;
        }

        @Override
        public String getMessage() {
            return message != null ? message : super.getMessage();
        }
    }

    // Results reach callbacks on the main thread.
    public abstract static class PromisedTaskCallback<T> {
        protected void onDone(T result) {
        }

        protected void onResult(T result) {
        }

        protected void onError(TaskError error) {
            onError(error.errorCode);
        }

        protected void onError(int errorCode) {
        }

        // Lets a callback turn a result it can't use into an error.
        protected void reportError(int errorCode) {
            onError(errorCode);
        }

        public void onCancel() {
        }

        final void deliverDone(T result) {
            onDone(result);
            onResult(result);
        }
    }

    public abstract static class TaskCallback<T> extends PromisedTaskCallback<T> {
    }

    private final SettableFuture<Result> future = SettableFuture.create();
    private final List<PromisedTaskCallback<? super Result>> callbacks = new CopyOnWriteArrayList<>();

    protected abstract Result run(Param param) throws TaskError;

    // Called (off the main thread) when the task fails.
    protected void onError(int errorCode) {
    }

    public PromisedTask<Param, Progress, Result> execute(Param param) {
        return executeOnExecutor(EXECUTOR, param);
    }

    public PromisedTask<Param, Progress, Result> executeOnExecutor(Executor executor, Param param) {
        executor.execute(() -> runNow(param));
        return this;
    }

    private void runNow(Param param) {
        if (future.isDone()) {
            return;
        }
        try {
            Result r = run(param);
            complete(r);
        } catch (TaskError e) {
            fail(e);
        } catch (Throwable t) {
            fail(new TaskError(t));
        }
    }

    protected synchronized void complete(Result result) {
        if (future.set(result)) {
            for (PromisedTaskCallback<? super Result> cb : callbacks) {
                deliver(cb);
            }
        }
    }

    // Ends the task with an error; a result returned by run() afterwards is dropped.
    protected synchronized void fail(TaskError error) {
        if (future.setException(error)) {
            onError(error.errorCode);
            for (PromisedTaskCallback<? super Result> cb : callbacks) {
                deliver(cb);
            }
        }
    }

    public synchronized PromisedTask<Param, Progress, Result> done(PromisedTaskCallback<? super Result> callback) {
        callbacks.add(callback);
        if (future.isDone()) {
            deliver(callback);
        }
        return this;
    }

    public PromisedTask<Param, Progress, Result> addCallback(PromisedTaskCallback<? super Result> callback) {
        return done(callback);
    }

    // Runs next with this task's result; an error or cancellation is passed on instead.
    public <P2, R2> PromisedTask<Result, P2, R2> then(PromisedTask<Result, P2, R2> next) {
        future.addListener(() -> {
            try {
                next.runNow(future.get());
            } catch (ExecutionException e) {
                next.fail(e.getCause() instanceof TaskError ? (TaskError) e.getCause() : new TaskError(e.getCause()));
            } catch (InterruptedException | RuntimeException e) {
                next.cancel(false);
            }
        }, EXECUTOR);
        return next;
    }

    private void deliver(PromisedTaskCallback<? super Result> cb) {
        AppContext.runOnUiThread(() -> {
            if (future.isCancelled()) {
                cb.onCancel();
                return;
            }
            try {
                cb.deliverDone(future.get());
            } catch (ExecutionException e) {
                Throwable c = e.getCause();
                cb.onError(c instanceof TaskError ? (TaskError) c : new TaskError(c));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        boolean cancelled = future.cancel(mayInterruptIfRunning);
        if (cancelled) {
            for (PromisedTaskCallback<? super Result> cb : callbacks) {
                deliver(cb);
            }
        }
        return cancelled;
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public Result get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    @Override
    public Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }

    /**
     * The task's outcome as a Single: its result, or its error (a null result is an error too).
     * Subscribing waits for the task; it doesn't start it.
     */
    public io.reactivex.Single<Result> toSingle() {
        return io.reactivex.Single.create(emitter -> future.addListener(() -> {
            try {
                Result result = future.get();
                if (result != null) {
                    emitter.onSuccess(result);
                } else {
                    emitter.tryOnError(new java.util.NoSuchElementException("task gave no result"));
                }
            } catch (ExecutionException e) {
                emitter.tryOnError(e.getCause());
            } catch (InterruptedException | java.util.concurrent.CancellationException e) {
                emitter.tryOnError(e);
            }
        }, com.google.common.util.concurrent.MoreExecutors.directExecutor()));
    }
}
