/*
 * Base class for the app's dialog fragments. It builds a custom Dialog that reports every key,
 * touch, trackball and generic motion event to the host activity's onUserInteraction, and
 * reapplies the status bar color whenever content is set. The window style is picked in onCreate
 * from whether the activity window is full screen. The class owns a CompositeDisposable for RxJava
 * subscriptions registered through addDisposable, all disposed in onDestroy. Dismissals are
 * forwarded to an optional listener only while the fragment is resumed.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pf.common.context.ActivityHelper;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.WindowUtils;

import io.reactivex.disposables.Disposable;

public abstract class BaseDialogFragment extends DialogFragment implements DisposableHolder {
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The theme passed here is the one chosen by applyWindowStyle in onCreate, since
        // DialogFragment calls onCreateDialog after onCreate.
        return new Dialog(ActivityHelper.toContext(this.getActivity()), this.getTheme()) {
            @Override
            public boolean dispatchKeyEvent(final KeyEvent event) {
                // Each dispatch override reports the event first, then lets the Dialog handle it
                // normally, so the return value is unchanged.
                this.notifyUserInteraction();
                return super.dispatchKeyEvent(event);
            }

            @Override
            public boolean dispatchKeyShortcutEvent(final KeyEvent event) {
                this.notifyUserInteraction();
                return super.dispatchKeyShortcutEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                this.notifyUserInteraction();
                return super.dispatchTouchEvent(ev);
            }

            @Override
            public boolean dispatchTrackballEvent(final MotionEvent ev) {
                this.notifyUserInteraction();
                return super.dispatchTrackballEvent(ev);
            }

            @Override
            public boolean dispatchGenericMotionEvent(final MotionEvent ev) {
                this.notifyUserInteraction();
                return super.dispatchGenericMotionEvent(ev);
            }

            @Override
            public boolean onKeyDown(final int keyCode, final KeyEvent event) {
                this.notifyUserInteraction();
                return super.onKeyDown(keyCode, event);
            }

            @Override
            public void setContentView(final View view, final ViewGroup.LayoutParams params) {
                super.setContentView(view, params);
                // The color is applied after every content change; all three setContentView
                // overloads follow this order.
                this.applyStatusBarColor();
            }

            @Override
            public void setContentView(final int layoutResID) {
                super.setContentView(layoutResID);
                this.applyStatusBarColor();
            }

            @Override
            public void setContentView(final View view) {
                super.setContentView(view);
                this.applyStatusBarColor();
            }

            private void applyStatusBarColor() {
                WindowUtils.setStatusBarColor(this.getWindow(), R.color.pfcommon_status_bar);
            }

            private void notifyUserInteraction() {
                // Only forwards when ActivityUtils reports the activity as active; otherwise the
                // dialog still handles the event but does not report it.
                if (ActivityUtils.isActive(BaseDialogFragment.this.getActivity())) {
                    BaseDialogFragment.this.getActivity().onUserInteraction();
                }
            }
        };
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.applyWindowStyle();
    }

    protected void applyWindowStyle() {
        // If the activity is not active, no style is set and the DialogFragment defaults remain.
        if (ActivityUtils.isActive(this.getActivity())) {
            this.setStyle(DialogFragment.STYLE_NO_TITLE, WindowUtils.isFullScreen(this.getActivity().getWindow()) ? R.style.FullScreenWindow : R.style.NonFullScreenWindow);
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Dismissals while not resumed are ignored.
        if (!this.isResumed()) {
            return;
        }

        super.onDismiss(dialog);
        // Called after super.onDismiss, so the fragment has already run its own dismissal handling
        // before the listener sees it; the listener is skipped entirely for dismissals ignored
        // above.
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialog);
        }
    }

    public void setDismissListener(final DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Globals.getObjectWatcher().watch(this);

        // Once the composite is disposed, any later addDisposable disposes its argument
        // immediately, since a disposed CompositeDisposable accepts no new items.
        this.disposables.dispose();
    }

    @Override
    public void addDisposable(final Disposable disp) {
        this.disposables.add(disp);
    }

    @Override
    public void removeDisposable(final Disposable disp) {
        this.disposables.remove(disp);
    }
}
