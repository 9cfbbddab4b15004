// Stand-in for the outside library com.pf.common: thread assertions.
package com.pf.common.concurrent;

import android.os.Looper;

import com.pf.common.AppContext;
import com.pf.common.utility.Log;

public final class ThreadChecks {

    private ThreadChecks() {
    }

    // Throws in debuggable builds, logs otherwise.
    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            IllegalStateException e = new IllegalStateException("not on the main thread");
            if (AppContext.isDebugMode()) {
                throw e;
            }
            Log.e("ThreadChecks", "", e);
        }
    }
}
