// Stand-in for the outside library com.pf.common: attaches callbacks to ListenableFutures and waits for them.
package com.pf.common.concurrent;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class FutureUtils extends com.pf.common.futures.FutureUtils {

    protected FutureUtils() {
    }

    public static <T> Task<T> withCallback(ListenableFuture<T> future, FutureCallback<?> callback) {
        return addCallback(future, callback);
    }

    // Blocks until the future is done; a failure is logged and gives null.
    public static <T> T waitFor(Future<T> future) {
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.e("FutureUtils", "waitFor interrupted", e);
        } catch (ExecutionException | RuntimeException e) {
            Log.e("FutureUtils", "waitFor failed", e);
        }
        return null;
    }
}
