package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pf.common.utility.ViewGroupHelper;

import w.dialogs.BackPressCallback;

/**
 * The busy spinner shown over a screen while it works. Closing the session dismisses it. By
 * default it swallows the back key; screens may let it through or handle it themselves.
 */
public class LoadingDialog extends Dialog implements BusySession {
    private boolean backKeyEnabled;
    private BackPressCallback backPressCallback;
    private ViewGroupHelper touchableViews;
    private View anchor;

    public LoadingDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout content = new FrameLayout(activity);
        content.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(content);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(false);
    }

    // Shows the layout instead of the spinner, e.g. a "saved" note.
    public void setLayout(int layoutId) {
        setContentView(layoutId);
    }

    public void setBackKeyEnabled(boolean enabled) {
        backKeyEnabled = enabled;
    }

    public void setBackPressCallback(BackPressCallback callback) {
        backPressCallback = callback;
    }

    public void setOnBackPressed(BackPressCallback callback) {
        setBackPressCallback(callback);
    }

    /** Views of the screen below that should still take touches while this shows. */
    public void setTouchableViews(ViewGroupHelper views) {
        touchableViews = views;
    }

    public ViewGroupHelper getTouchableViews() {
        return touchableViews;
    }

    /** The dialog the spinner shows over: when it goes, the spinner goes with it. */
    public void setParentDialog(Dialog parent) {
        parent.setOnDismissListener(dialog -> close());
    }

    /** The view the spinner belongs to, such as the camera's back button. */
    public void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    public View getAnchor() {
        return anchor;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressCallback != null && backPressCallback.onBackPressed()) {
                return true;
            }
            if (!backKeyEnabled) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }
}
