/*
 * A plain Dialog whose content layout is given by id, with the progress layout as the default. The
 * constructor looks up the bar and message views once and keeps them. Each setter and getProgress
 * checks its view for null first, so with a layout lacking either view those calls do nothing and
 * getProgress returns 0.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

/**
 * A download progress dialog: a bar that fills as items complete, and a message. It can't be
 * cancelled by the user unless built cancelable.
 */
public class ProgressDialog extends Dialog {
    private final ProgressBar progressBar;
    private final TextView message;

    public ProgressDialog(Activity activity) {
        this(activity, false, R.layout.dialog_progress);
    }

    public ProgressDialog(Activity activity, boolean cancelable, @LayoutRes int layoutId) {
        super(activity);
        setContentView(layoutId);
        setCancelable(cancelable);
        // Touching outside never cancels the dialog. That holds even when it was built cancelable,
        // in which case only the back key can cancel it.
        setCanceledOnTouchOutside(false);
        this.progressBar = findViewById(R.id.progressDialogBar);
        this.message = findViewById(R.id.progressDialogMessage);
    }

    public void setMessage(@StringRes int messageId) {
        if (this.message != null) {
            this.message.setText(messageId);
            // The message view is made visible whenever text is set, so a layout that starts it
            // hidden still shows the message.
            this.message.setVisibility(View.VISIBLE);
        }
    }

    public void setMax(int max) {
        if (this.progressBar != null) {
            // Setting a maximum switches the bar from indeterminate to determinate, so later
            // setProgress values show as a fill. For example, max 10 with progress 3 fills 30
            // percent.
            this.progressBar.setIndeterminate(false);
            this.progressBar.setMax(max);
        }
    }

    public void setProgress(int progress) {
        if (this.progressBar != null) {
            this.progressBar.setProgress(progress);
        }
    }

    public int getProgress() {
        return this.progressBar != null ? this.progressBar.getProgress() : 0;
    }
}
