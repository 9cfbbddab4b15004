// Stand-in for the outside ad library com.pfAD: a full-screen ad of one unit. No ad network serves
// this app, so a load never fills it and there is nothing to show.
package com.pfAD;

import android.content.Context;

public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context, String unitId) {
    }

    public void loadAd() {
        loaded = false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    // Shows the ad once; a shown ad has to be loaded again.
    public void show() {
        loaded = false;
    }
}
