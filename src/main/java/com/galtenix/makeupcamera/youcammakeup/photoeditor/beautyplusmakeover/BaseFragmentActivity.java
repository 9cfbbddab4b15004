package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ActionUrlHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySessionProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.LoadingDialog;

import java.util.Map;
import java.util.WeakHashMap;

import com.perfectcorp.billing.BillingHelper;
import com.pf.common.utility.ClickDebouncer;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Base of the app's own screens. The shared work lives in {@link Support}, so screens that must
 * extend another base class hold a Support and forward their lifecycle to it.
 */
public class BaseFragmentActivity extends AppCompatActivity implements ActivityHost {
    private final Support support = new Support(this);
    /** Ended when the screen is destroyed. */
    protected final CompositeDisposable disposables = support.disposables;
    /** The screen's click guard; a screen that starts with its taps held off enables it. */
    protected final ClickDebouncer uiHelper = support.getLifecycleHelper();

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
            handleBack();
        }
    }

    /**
     * The back action once no part of the screen took the key: goes to the screen's back target,
     * or else leaves the screen.
     */
    public void handleBack() {
        if (onBackTargetRequested()) {
            return;
        }
        super.onBackPressed();
    }

    /** Opens the screen the intent names to go back to; true when it did. A plain screen has none. */
    public boolean onBackTargetRequested() {
        return false;
    }

    /** Goes back as the back key does, for a screen that logged it first; true as it is handled. */
    public boolean onBackPressedLogged() {
        onBackPressed();
        return true;
    }

    /**
     * Leaves the screen: back to the screen below, or to the launcher when this was the last
     * one of the task.
     */
    protected void navigateBack() {
        if (isTaskRoot() && !getClass().getName().equals(ActivityHelper.LAUNCHER_ACTIVITY)) {
            ActivityHelper.goHome(this);
        }
        finish();
    }

    /** Opens the launcher in place of this screen when it is the last of its task; true when it did. */
    public boolean returnToLauncher() {
        if (!isTaskRoot()) {
            return false;
        }
        ActivityHelper.goHome(this);
        finish();
        return true;
    }

    /**
     * Leaves the sign-up flow the screen is in; true when the screen handled it. A screen outside
     * any sign-up flow has nothing to cancel.
     */
    public boolean cancelRegistration() {
        return false;
    }

    /** Opens the settings page; false when the screen has none to open. */
    public boolean openSettings() {
        return false;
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

    // A short note for testers on debug builds; callers check the debug mode.
    public void showDebugMessage(String message) {
        android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    private BusySession foregroundWork;

    public Support getSupport() {
        return support;
    }

    /** The screen's click debouncer, shared by its panels and dialogs. */
    public ClickDebouncer getClickDebouncer() {
        return support.getLifecycleHelper();
    }

    public BusySession showBusy() {
        return support.showBusy();
    }

    @Override
    public BusySession showBusyIndicator() {
        return support.showBusyIndicator();
    }

    /**
     * The screen's spinner (its LoadingDialog), shown at once; it closes by itself after
     * timeoutMillis (0: only when the session is closed). The second argument names the work
     * (a text resource) or counts the entries; the spinner shows no text either way.
     */
    @Override
    public BusySession showBusyIndicator(long timeoutMillis, int textResId) {
        final BusySession session = support.showBusyIndicator();
        if (timeoutMillis > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(session::close, timeoutMillis);
        }
        return session;
    }

    @Override
    public io.reactivex.Observable<android.app.Activity> observeActivity() {
        return support.observeActivity();
    }

    @Override
    public BusySession create(long delayMillis, int enterCount) {
        return support.create(delayMillis, enterCount);
    }

    @Override
    public BusySession createDefault() {
        return support.createDefault();
    }

    @Override
    public boolean post(Runnable r) {
        return support.post(r);
    }

    /** The user confirmed a network error a part of the screen could not get past: the screen closes. */
    public void onNetworkErrorConfirmed() {
        finish();
    }

    /** A busy session of this screen, shown at once; closing it hides the spinner. */
    public BusySession openBusySession() {
        return support.createDefault();
    }

    public BusySession newBusySession() {
        return openBusySession();
    }

    /** A busy session of this screen, shown after delayMillis; see Support#create. */
    public BusySession createBusySession(long delayMillis, int enterCount) {
        return support.create(delayMillis, enterCount);
    }

    /** Opens the screen an action url names, passing this screen's intent extras on. */
    public void handleActionUrl(String url) {
        ActionUrlHelper.handleActionUrl(url, this, getIntent());
    }

    /**
     * Marks the screen busy for a piece of foreground work (WorkUnits); the spinner follows
     * createBusySession(delayMillis, enterCount). A second start replaces the first.
     */
    public void startForeground(long delayMillis, int enterCount) {
        stopForeground();
        foregroundWork = createBusySession(delayMillis, enterCount);
    }

    /** Ends the work startForeground began; nothing happens when none is running. */
    public void stopForeground() {
        if (foregroundWork != null) {
            foregroundWork.close();
            foregroundWork = null;
        }
    }

    /**
     * The lifecycle bookkeeping every screen shares: its subscriptions, whether it is shown, and
     * the process-wide exiting state.
     */
    public static class Support implements ActivityHost {
        // Set once the app starts shutting down, so late callbacks show no more dialogs.
        private static volatile boolean exiting;
        // One spinner per activity, shared by all open busy sessions of that activity.
        private static final Map<Activity, Support> supports = new WeakHashMap<>();

        protected final Activity activity;
        private final CompositeDisposable disposables = new CompositeDisposable();
        private final BehaviorSubject<Activity> activitySubject = BehaviorSubject.create();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final ClickDebouncer clickDebouncer = new ClickDebouncer();
        private LoadingDialog loadingDialog;
        private int busyCount;
        private boolean resumed;
        private boolean destroyed;
        private boolean hasFocus;

        public Support(Activity activity) {
            this.activity = activity;
            synchronized (supports) {
                supports.put(activity, this);
            }
        }

        /** Closes the spinner of the activity, whatever sessions are still open. */
        public static void hideProgress(Activity activity) {
            Support support;
            synchronized (supports) {
                support = supports.get(activity);
            }
            if (support != null) {
                support.handler.post(support::dismissBusy);
            }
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
            // Observers wait for the first resume to know the screen is fully up.
            activitySubject.onNext(activity);
        }

        public void onPause() {
            resumed = false;
        }

        public void onStop() {
        }

        public void onDestroy() {
            destroyed = true;
            synchronized (supports) {
                supports.remove(activity);
            }
            disposables.dispose();
            dismissBusy();
            activitySubject.onComplete();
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

        // Asked of the system's tasks, not of the activity: the screens that hold a Support answer
        // their own isTaskRoot() through it.
        public boolean isTaskRoot() {
            ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                for (ActivityManager.AppTask task : manager.getAppTasks()) {
                    ActivityManager.RecentTaskInfo info = task.getTaskInfo();
                    if (info.taskId == activity.getTaskId()) {
                        return activity.getComponentName().equals(info.baseActivity);
                    }
                }
            }
            return false;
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

        /** Emits the activity once it has resumed, and completes when it is destroyed. */
        public Observable<Activity> activityObservable() {
            return activitySubject;
        }

        @Override
        public Observable<Activity> observeActivity() {
            return activitySubject;
        }

        /** One debouncer per screen, so quick double taps open only one thing. */
        public ClickDebouncer getLifecycleHelper() {
            return clickDebouncer;
        }

        public BusySession showBusy() {
            return create(0, 1);
        }

        /** Shows the spinner after delayMillis unless the session is closed first. */
        public BusySession showBusy(long delayMillis, int enterCount) {
            return create(delayMillis, enterCount);
        }

        /** Shows the spinner and returns it; closing it ends every open busy session. */
        @Override
        public BusySession showBusyIndicator() {
            // The spinner handed out is a session too: another session's close leaves it up while its holder works.
            busyCount++;
            showDialog();
            return loadingDialog != null ? loadingDialog : BusySession.EMPTY;
        }

        /** The spinner, shown after delayMillis (unless closed first) and counted enterCount times. */
        @Override
        public BusySession showBusyIndicator(long delayMillis, int enterCount) {
            final BusySession session = create(delayMillis, enterCount);
            return loadingDialog != null ? loadingDialog : session;
        }

        public BusySession getBusySession() {
            return showBusyIndicator();
        }

        @Override
        public BusySession createDefault() {
            return create(0, 1);
        }

        /**
         * Opens a busy session counted enterCount times; the spinner shows (after delayMillis)
         * while any session is open.
         */
        @Override
        public BusySession create(long delayMillis, int enterCount) {
            final int count = Math.max(1, enterCount);
            busyCount += count;
            final Runnable show = this::showDialog;
            if (delayMillis > 0) {
                handler.postDelayed(show, delayMillis);
            } else {
                show.run();
            }
            return new BusySession() {
                private boolean closed;

                @Override
                public void close() {
                    if (closed) {
                        return;
                    }
                    closed = true;
                    handler.removeCallbacks(show);
                    busyCount -= count;
                    if (busyCount <= 0) {
                        dismissBusy();
                    }
                }
            };
        }

        private void showDialog() {
            if (destroyed || busyCount <= 0 || activity.isFinishing()) {
                return;
            }
            if (loadingDialog == null) {
                final LoadingDialog dialog = new LoadingDialog(activity);
                dialog.setOnDismissListener(d -> {
                    if (loadingDialog == dialog) {
                        loadingDialog = null;
                        busyCount = 0;
                    }
                });
                loadingDialog = dialog;
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        private void dismissBusy() {
            busyCount = 0;
            if (loadingDialog != null) {
                loadingDialog.close();
                loadingDialog = null;
            }
        }

        @Override
        public boolean post(Runnable runnable) {
            if (destroyed) {
                return false;
            }
            activity.runOnUiThread(runnable);
            return true;
        }
    }

    /** The dialogs that tell how a purchase went. */
    public static final class PaymentDialogs {
        private PaymentDialogs() {
        }

        public static void showPaymentFailed(Activity activity, DialogInterface.OnDismissListener onDismiss, boolean cancelable) {
            show(activity, R.string.payment_failed, onDismiss, cancelable);
        }

        public static void showPaymentSucceeded(Activity activity, boolean cancelable) {
            show(activity, R.string.payment_succeeded, null, cancelable);
        }

        private static void show(Activity activity, int messageId, DialogInterface.OnDismissListener onDismiss, boolean cancelable) {
            new w.dialogs.AlertDialog.Builder(activity)
                    .setMessage(messageId)
                    .setPositiveButton(R.string.dialog_Ok, null)
                    .setCancelable(cancelable)
                    .setOnDismissListener(onDismiss)
                    .show();
        }
    }

    /**
     * The purchase flow of a screen: who is told about purchase changes, and the busy indicator
     * shown while the store works. Screens override showBusy to use their own indicator.
     */
    public static class BillingSupport {
        protected final Activity activity;
        private BillingHelper.Listener billingListener;
        private Runnable onPurchaseUpdated;
        private boolean paused;

        public BillingSupport(Activity activity) {
            this.activity = activity;
        }

        public BusySession showBusy() {
            return BusySession.EMPTY;
        }

        public BusySession showBusy(long delayMillis, int enterCount) {
            return showBusy();
        }

        public void setBillingListener(BillingHelper.Listener listener) {
            billingListener = listener;
            paused = false;
        }

        public void setOnPurchaseUpdated(Runnable callback) {
            onPurchaseUpdated = callback;
        }

        /** Stops telling the screen about purchases while it is in the background. */
        public void onPause() {
            paused = true;
        }

        /** Called when the store reports a change of the user's purchases. */
        public void notifyPurchaseUpdated() {
            if (paused) {
                return;
            }
            if (billingListener != null) {
                billingListener.onPurchaseUpdated();
            }
            if (onPurchaseUpdated != null) {
                onPurchaseUpdated.run();
            }
        }
    }
}
