package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

/**
 * Tells the user that entering consultation mode failed, offering to close the message or to exit
 * the app.
 */
public final class ConsultationErrorDialog {

    private final Activity activity;
    private final String message;
    private DialogInterface.OnClickListener onExitClickListener;
    private DialogInterface.OnClickListener onCloseClickListener;

    public ConsultationErrorDialog(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    public ConsultationErrorDialog setOnExitClickListener(DialogInterface.OnClickListener listener) {
        onExitClickListener = listener;
        return this;
    }

    public ConsultationErrorDialog setOnCloseClickListener(DialogInterface.OnClickListener listener) {
        onCloseClickListener = listener;
        return this;
    }

    public void showDialog() {
        // A finishing activity has no window to show the dialog on.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.consultation_error_title)
                .setMessage(message)
                // Neither choice may be skipped by touching outside; the caller decides what follows.
                .setCancelable(false)
                .setNegativeButton(R.string.consultation_error_exit, onExitClickListener)
                .setPositiveButton(R.string.consultation_error_close, onCloseClickListener)
                .show();
    }
}
