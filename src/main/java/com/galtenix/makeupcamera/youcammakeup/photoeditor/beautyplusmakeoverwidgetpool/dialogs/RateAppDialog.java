/*
 * Builds an alert with a fixed message, an update button and a later button, and asks the builder
 * for a non-cancelable dialog. Each button only reports to the listener: onConfirm for update,
 * onCancel for later. What happens next is left to the listener. A new dialog is built on every
 * call to show.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs;

import android.app.Activity;

import w.dialogs.AlertDialog;

/** Asks the user to get the newest app from the store: confirm opens it, cancel doesn't. */
public class RateAppDialog {
    private final Activity activity;
    /**
     * Read when a button is tapped, so the listener may be set or replaced after show. If it is
     * null, a tap reaches no listener.
     */
    private RateAppListener listener;

    public interface RateAppListener {
        void onCancel();

        void onConfirm();
    }

    public RateAppDialog(Activity activity) {
        this.activity = activity;
    }

    public void setListener(RateAppListener listener) {
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .applyDefaultStyle()
                .setMessage(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R.string.Message_Dialog_required_app_ver)
                .setPositiveButton(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R.string.dialog_update_btn, (dialog, which) -> {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R.string.shell_later, (dialog, which) -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
