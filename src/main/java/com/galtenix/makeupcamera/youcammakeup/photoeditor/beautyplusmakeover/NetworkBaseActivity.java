/*
 * Activity base that ensures app initialization before creation. It starts network API setup when
 * the stored app version name differs from the installed one. It also shows a spinner overlay in
 * the dialogContainer view through BusySession handles.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

import android.os.Bundle;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.SplashActivity;
import com.pf.common.utility.PackageUtils;

import widget.LoadingCircleView;

public class NetworkBaseActivity extends BaseFragmentActivity {
    private boolean needsApiInit = false;
    private LoadingCircleView loadingView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Runs before super.onCreate so initialization is in place before the base activity sets
        // itself up.
        SplashActivity.ensureInitialized(this);
        super.onCreate(savedInstanceState);

        if (!PreferenceHelper.getLastVersionName("").equals(PackageUtils.getVersionName())) {
            this.needsApiInit = true;

            YMKNetworkAPI.initialize();
        }
    }

    /**
     * Only the first call creates the spinner; further calls while it shows return new handles to
     * the same overlay. The clickable container absorbs taps beneath the spinner.
     */
    public BusySession showLoading() {
        if (this.loadingView == null) {
            final ViewGroup vg = (ViewGroup) this.findViewById(R.id.dialogContainer);
            this.loadingView = LoadingCircleView.create(this, vg);
            vg.addView(this.loadingView);
            vg.setClickable(true);
            this.loadingView.start();
        }
        return new LoadingDialogHandle();
    }

    private class LoadingDialogHandle implements BusySession {
        @Override
        public void close() {
            if (NetworkBaseActivity.this.loadingView != null) {
                final ViewGroup vg = (ViewGroup) NetworkBaseActivity.this.findViewById(R.id.dialogContainer);
                // Closing any handle removes every child of the container, not only the spinner,
                // and clears loadingView, so later close calls on other handles do nothing.
                vg.removeAllViews();
                vg.setClickable(false);
                NetworkBaseActivity.this.loadingView = null;
            }
        }
    }
}
