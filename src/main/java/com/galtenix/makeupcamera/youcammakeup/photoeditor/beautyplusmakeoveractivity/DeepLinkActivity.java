/*
 * Handles an incoming URI. It drops the URI when it is missing, when the platform is unsupported,
 * or when the same URL arrived within 500 ms. Otherwise, after ConnectivityHelper.check, it passes
 * the intent to the push and DAU handlers and then to ActionUrlHelper. When the action URL starts
 * successfully, the activity finishes once: on a later resume, on onStop, or after 4 s, whichever
 * comes first. On failure a rate dialog or an error dialog is shown, and finishing waits for the
 * user.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cyberlink.beautycircle.utility.ConnectivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.push.PushListener;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.dau.DauPromoteUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ActionUrlHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.MarketLauncher;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.DebugLogger;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.RateAppDialog;
import com.pf.common.utility.Log;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

public class DeepLinkActivity extends BaseFragmentActivity {
    /**
     * Static, so the 500 ms duplicate check spans every instance of this activity in the process.
     */
    private static final DuplicateUrlFilter duplicateFilter = new DuplicateUrlFilter();
    /**
     * Set after the first onResume, so only later resumes, such as returning from the started
     * screen, trigger finishIfHandled.
     */
    boolean resumed;
    private boolean handledByAction;
    /**
     * The flag makes finish and overridePendingTransition(0, 0) run only once, even when the
     * timer, the lifecycle and the dialogs all call it.
     */
    private final Runnable finishOnce = new Runnable() {
        boolean finished;

        @Override
        public void run() {
            if (!this.finished) {
                finish();
                overridePendingTransition(0, 0);
                this.finished = true;
            }
        }
    };

    // Rejects the same URL when it arrives again within 500 ms.
    private static final class DuplicateUrlFilter {
        private final AtomicLong lastAcceptedTime = new AtomicLong(0L);
        private String lastUrl = "";

        private boolean accept(String url) {
            long currentTimeMillis = System.currentTimeMillis();
            // Example: the same URL at t=1000 and t=1400 ms gives 400 < 500, so the second is
            // rejected. A rejection does not update the stored time, so a third arrival at 1600 is
            // 600 ms after 1000 and is accepted. A different URL is always accepted, and
            // Objects.equals also handles a null URL.
            if (Objects.equals(url, this.lastUrl) && currentTimeMillis - this.lastAcceptedTime.get() < 500L) {
                return false;
            }
            this.lastAcceptedTime.set(currentTimeMillis);
            this.lastUrl = url;
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (intent == null || intent.getData() == null || BaseFragmentActivity.Support.isUnsupported()) {
            finish();
        } else if (duplicateFilter.accept(intent.getData().toString())) {
            // Both outcomes of the connectivity check dispatch the same intent.
            ConnectivityHelper.check(this, () -> handleIntentGranted(intent), () -> handleIntentFallback(intent));
        } else {
            finish();
        }
    }

    private void handleIntentFallback(Intent updatedIntent) {
        dispatchIntent(updatedIntent);
    }

    private void handleIntentGranted(Intent updatedIntent) {
        dispatchIntent(updatedIntent);
    }

    private void dispatchIntent(Intent intent) {
        PushListener.handleOpenIntent(intent);
        DauPromoteUnit.handleIntent(intent);
        this.handledByAction = openActionUrl(intent);
        if (this.handledByAction) {
            // The 4000 ms delayed finish is a backup. finishIfHandled cancels it and finishes at
            // once on onStop or on a later resume.
            Globals.postDelayed(this.finishOnce, 4000L);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.resumed) {
            finishIfHandled();
        }
        this.resumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        finishIfHandled();
    }

    /**
     * Does nothing when dispatch failed, so the failure dialogs keep the activity alive until they
     * call finishOnce themselves.
     */
    private void finishIfHandled() {
        if (this.handledByAction) {
            Globals.removeCallbacks(this.finishOnce);
            this.finishOnce.run();
        }
    }

    private boolean openActionUrl(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return false;
        }
        try {
            ActionUrlHelper.startActivityByActionUrl(intent.getData().toString(), this, intent);
            return true;
        } catch (Throwable error) {
            Log.b("DeepLinkActivity", "ActionUrlHelper.startActivityByActionUrl failed", error);
            DebugLogger.log("DeepLinkActivity", "ActionUrlHelper.startActivityByActionUrl failed", error);
            // A version exception shows a rate-app dialog. Confirm opens the store and records
            // HAS_RATE_THIS_APP only when openStore returns true. Both confirm and cancel finish
            // the activity.
            if (error instanceof ActionUrlHelper.IllegalVersionException) {
                RateAppDialog rateAppDialog = new RateAppDialog(this);
                rateAppDialog.setListener(new RateAppDialog.RateAppListener() {
                    @Override
                    public void onCancel() {
                        finishOnce.run();
                    }

                    @Override
                    public void onConfirm() {
                        if (MarketLauncher.openStore(DeepLinkActivity.this)) {
                            PreferenceHelper.setBoolean("HAS_RATE_THIS_APP", true);
                        }
                        finishOnce.run();
                    }
                });
                rateAppDialog.show();
            } else {
                ActionUrlHelper.showErrorDialog(this, R.string.Message_Dialog_unsupported_deeplink, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishOnce.run();
                    }
                });
            }
            // Returns false after the dialog is shown, so dispatchIntent posts no delayed finish
            // and lifecycle events do not close the dialog's activity.
            return false;
        }
    }
}
