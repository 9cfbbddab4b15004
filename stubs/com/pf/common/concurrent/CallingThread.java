// Stand-in for the outside library com.pf.common: which thread a future's callback runs on.
package com.pf.common.concurrent;

import android.os.Handler;
import android.os.Looper;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

public enum CallingThread implements Executor {
    // The thread that completes the future.
    ANY {
        @Override
        public Executor executor() {
            return MoreExecutors.directExecutor();
        }
    },
    MAIN {
        @Override
        public Executor executor() {
            return MainExecutor.INSTANCE;
        }
    };

    public abstract Executor executor();

    // Callers hand a CallingThread straight to Guava's future helpers as their executor.
    @Override
    public void execute(Runnable command) {
        executor().execute(command);
    }

    private static final class MainExecutor implements Executor {
        static final MainExecutor INSTANCE = new MainExecutor();
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable r) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                r.run();
            } else {
                handler.post(r);
            }
        }
    }
}
