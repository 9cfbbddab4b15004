// Stand-in for the outside library com.pf.common: tells a listener when no touch or key input reached any activity for a while.
package com.pf.common.utility;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.view.WindowCallbackWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.pf.common.AppContext;

public final class AutoNoUserActionChecker {

    // Implementors override one of the two; the checker calls onNoUserAction.
    public interface Listener {
        default void onNoUserAction() {
            onIdle();
        }

        default void onIdle() {
        }
    }

    public static final class Config {
        public static final class Builder {
            private long idleSeconds;
            private Listener listener;

            public Builder setIdleSeconds(long seconds) {
                idleSeconds = seconds;
                return this;
            }

            public Builder setListener(Listener listener) {
                this.listener = listener;
                return this;
            }

            public Config build() {
                return new Config(idleSeconds, listener);
            }
        }

        final long idleSeconds;
        final Listener listener;

        private Config(long idleSeconds, Listener listener) {
            this.idleSeconds = idleSeconds;
            this.listener = listener;
        }
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Config config;
    private static boolean callbacksRegistered;

    private static final Runnable IDLE = () -> {
        Config c = config;
        if (c != null && c.listener != null) {
            c.listener.onNoUserAction();
        }
    };

    private AutoNoUserActionChecker() {
    }

    // Replaces any earlier configuration and starts counting from now.
    public static void start(Config c) {
        AppContext.runOnUiThread(() -> {
            config = c;
            registerCallbacks();
            reset();
        });
    }

    public static void stop() {
        AppContext.runOnUiThread(() -> {
            config = null;
            HANDLER.removeCallbacks(IDLE);
        });
    }

    static void reset() {
        HANDLER.removeCallbacks(IDLE);
        Config c = config;
        if (c != null && c.idleSeconds > 0) {
            HANDLER.postDelayed(IDLE, c.idleSeconds * 1000L);
        }
    }

    // Input is seen through a wrapper around each resumed activity's window callback.
    private static void registerCallbacks() {
        if (callbacksRegistered || AppContext.getApplication() == null) {
            return;
        }
        callbacksRegistered = true;
        AppContext.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                Window w = activity.getWindow();
                Window.Callback cb = w.getCallback();
                if (cb != null && !(cb instanceof InputWatcher)) {
                    w.setCallback(new InputWatcher(cb));
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static final class InputWatcher extends WindowCallbackWrapper {
        InputWatcher(Window.Callback wrapped) {
            super(wrapped);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            reset();
            return super.dispatchTouchEvent(event);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            reset();
            return super.dispatchKeyEvent(event);
        }
    }
}
