// Stand-in for the outside library com.pf.common: asserts that slow work is not on the main thread.
package com.pf.common.concurrent;

import android.os.Looper;

import com.pf.common.AppContext;
import com.pf.common.utility.Log;

public final class ThreadGuard {

    private ThreadGuard() {
    }

    // Throws in debuggable builds, logs otherwise.
    public static void check() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            IllegalStateException e = new IllegalStateException("must not run on the main thread");
            if (AppContext.isDebugMode()) {
                throw e;
            }
            Log.e("ThreadGuard", "", e);
        }
    }
}
