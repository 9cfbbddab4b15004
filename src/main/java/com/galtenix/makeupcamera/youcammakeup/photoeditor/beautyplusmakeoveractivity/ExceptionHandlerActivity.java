/*
 * Lets an activity register an action to run if its thread dies from an uncaught exception, and
 * withdraws that action when the activity finishes or is destroyed. setTerminationAction builds an
 * UnexpectedTerminationHelper, which wraps the calling thread's existing uncaught-exception
 * handler. cancelTermination and the lifecycle overrides disarm the helper, after which a crash
 * still reaches the earlier handler but runs no action.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import com.google.common.util.concurrent.Runnables;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.pf.common.utility.Log;

public abstract class ExceptionHandlerActivity extends BaseFragmentActivity {
    private UnexpectedTerminationHelper terminationHelper;

    public static class UnexpectedTerminationHelper {
        private Runnable onTerminate = Runnables.doNothing();

        /**
         * Must be built on the thread to guard, because the handler is installed on the
         * constructing thread; a null action becomes a no-op.
         */
        public UnexpectedTerminationHelper(Runnable runnable) {
            this.onTerminate = runnable == null ? Runnables.doNothing() : runnable;
            final Thread currentThread = Thread.currentThread();
            final Thread.UncaughtExceptionHandler previousHandler = currentThread.getUncaughtExceptionHandler();
            currentThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread th, Throwable ex) {
                    Log.e("UnexpectedTerminationHelper", "thread=" + th, ex);
                    Runnable action = UnexpectedTerminationHelper.this.onTerminate;
                    // Disarming before the run means this helper's action fires at most once, even
                    // if the handler is entered again.
                    UnexpectedTerminationHelper.this.disarm();
                    try {
                        action.run();
                    } catch (Exception e) {
                        // ignored so the previous handler still runs
                    }
                    // Chaining passes the crash on to whatever handler was installed before this
                    // one.
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(th, ex);
                    }
                }
            });
        }

        public void disarm() {
            this.onTerminate = Runnables.doNothing();
        }
    }

    protected final void setTerminationAction(Runnable onTminateErrorAction) {
        // Disarming first stops the earlier helper's action from running, because that helper's
        // handler stays in the chain beneath the new one.
        cancelTermination();
        this.terminationHelper = new UnexpectedTerminationHelper(onTminateErrorAction);
    }

    protected final void cancelTermination() {
        if (this.terminationHelper != null) {
            this.terminationHelper.disarm();
        }
    }

    @Override
    protected void onPause() {
        // A pause that is not part of finishing leaves the action armed.
        if (isFinishing()) {
            cancelTermination();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        cancelTermination();
        super.onDestroy();
    }

    @Override
    public void finish() {
        cancelTermination();
        super.finish();
    }
}
