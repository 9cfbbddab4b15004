/*
 * A dialog from the rate layout with Rate and Later buttons. Rate closes it and opens the app's
 * store listing, found by the app's package name. Later only closes it. Back closes it only when
 * it was built cancelable.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

/**
 * Asks the user to rate the app. "Rate" opens the app's store page, "Later" just closes.
 */
public class RateUsDialog extends Dialog {
    private final Activity activity;

    public RateUsDialog(Activity activity, boolean cancelable) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.dialog_rate_us);
        setCancelable(cancelable);
        findViewById(R.id.rateUsRate).setOnClickListener(this::onRate);
        findViewById(R.id.rateUsLater).setOnClickListener(v -> dismiss());
    }

    /**
     * Dismisses first, so the dialog is already closing when the store screen comes forward.
     */
    private void onRate(View view) {
        dismiss();
        String packageName = this.activity.getPackageName();
        try {
            // The store app's URI scheme is tried first. If no activity can handle it,
            // ActivityNotFoundException sends the same listing to the web address instead.
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // No store app: the store's web page instead.
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
