package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's own screens. The shared work lives in {@link Support}, so screens that must
 * extend another base class hold a Support and forward their lifecycle to it.
 */
public class BaseFragmentActivity extends AppCompatActivity implements DisposableHolder {
    private final Support support = new Support(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        support.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        support.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        support.onResume();
    }

    @Override
    protected void onPause() {
        support.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        support.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        support.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        support.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        support.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        if (!handleBackPress()) {
            super.onBackPressed();
        }
    }

    /** Screens override this to consume the back key; false lets the activity close. */
    protected boolean handleBackPress() {
        return false;
    }

    @Override
    public void addDisposable(Disposable disposable) {
        support.addDisposable(disposable);
    }

    @Override
    public void removeDisposable(Disposable disposable) {
        support.removeDisposable(disposable);
    }

    public Support getSupport() {
        return support;
    }

    /**
     * The lifecycle bookkeeping every screen shares: its subscriptions, whether it is shown, and
     * the process-wide exiting state.
     */
    public static class Support implements DisposableHolder {
        // Set once the app starts shutting down, so late callbacks show no more dialogs.
        private static volatile boolean exiting;

        protected final Activity activity;
        private final CompositeDisposable disposables = new CompositeDisposable();
        private boolean resumed;
        private boolean destroyed;
        private boolean hasFocus;

        public Support(Activity activity) {
            this.activity = activity;
        }

        public static boolean isExiting() {
            return exiting;
        }

        public static void setExiting(boolean value) {
            exiting = value;
        }

        /** Screens can't open while the app is shutting down. */
        public static boolean isUnsupported() {
            return exiting;
        }

        public Activity getActivity() {
            return activity;
        }

        public void onCreate(Bundle savedInstanceState) {
            destroyed = false;
        }

        public void onStart() {
        }

        public void onResume() {
            resumed = true;
        }

        public void onPause() {
            resumed = false;
        }

        public void onStop() {
        }

        public void onDestroy() {
            destroyed = true;
            disposables.dispose();
        }

        public void onSaveInstanceState(Bundle outState) {
        }

        public void onWindowFocusChanged(boolean hasFocus) {
            this.hasFocus = hasFocus;
        }

        public boolean isResumed() {
            return resumed;
        }

        public boolean hasWindowFocus() {
            return hasFocus;
        }

        public boolean isTaskRoot() {
            return activity.isTaskRoot();
        }

        @Override
        public void addDisposable(Disposable disposable) {
            // After onDestroy the container is disposed and disposes what it is given.
            disposables.add(disposable);
        }

        @Override
        public void removeDisposable(Disposable disposable) {
            disposables.remove(disposable);
        }

        public boolean post(Runnable runnable) {
            if (destroyed) {
                return false;
            }
            activity.runOnUiThread(runnable);
            return true;
        }
    }
}
