package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.DialogInterface;

/**
 * Shows the ibon counters' share page (its address in the intent's RedirectUrl); whoever opened it hears when it
 * closes through the listener set before.
 */
public class IbonWebViewActivity extends WebViewerExActivity {
    private static DialogInterface.OnDismissListener dismissListener;

    public static void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && dismissListener != null) {
            DialogInterface.OnDismissListener listener = dismissListener;
            dismissListener = null;
            listener.onDismiss(null);
        }
    }
}
