/*
 * Shows a message with two buttons, and each tap closes the dialog and then passes the tap on to
 * the listener set for that button, if there is one. The click handlers read the listener fields
 * only when a button is tapped, so a listener set after construction, or even after show, still
 * takes effect.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

import w.dialogs.BaseDialog;

/**
 * Offers a user who hasn't paid to try the feature, or to go to the store: the message, and a
 * button for each; either closes the dialog.
 */
public class ConfirmDialog extends BaseDialog {
    private final String message;
    private View.OnClickListener storeListener;
    private View.OnClickListener tryListener;

    public ConfirmDialog(Activity activity, String message) {
        super(activity, R.layout.dialog_confirm_try);
        this.message = message;
    }

    public void setStoreListener(View.OnClickListener listener) {
        this.storeListener = listener;
    }

    public void setTryListener(View.OnClickListener listener) {
        this.tryListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.confirmTryMessage)).setText(message);
        findViewById(R.id.confirmTryStore).setOnClickListener(v -> close(storeListener, v));
        findViewById(R.id.confirmTryTry).setOnClickListener(v -> close(tryListener, v));
    }

    /**
     * Dismisses before it calls the listener, so anything the listener opens comes after this
     * dialog has begun to close. A null listener means the tap only closes the dialog.
     */
    private void close(View.OnClickListener listener, View view) {
        dismiss();
        if (listener != null) {
            listener.onClick(view);
        }
    }
}
