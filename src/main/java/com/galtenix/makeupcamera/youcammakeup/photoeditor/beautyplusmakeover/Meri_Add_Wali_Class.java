package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

import android.app.Activity;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ad.AdController;
import com.pfAD.InterstitialAd;

/**
 * The editor's full-screen ad: every few features the user opens from the menu, a loaded ad shows
 * to a user whose ads are on (no subscription); after it shows, the next one loads.
 */
public class Meri_Add_Wali_Class {
    private static final String AD_UNIT_ID = "ymk_android_editor_interstitial_ad";
    private static final int OPENS_PER_AD = 3;

    private final InterstitialAd ad;
    private int opens;

    public Meri_Add_Wali_Class(Activity activity) {
        ad = new InterstitialAd(activity, AD_UNIT_ID);
        if (AdController.isAdEnabled()) {
            ad.loadAd();
        }
    }

    // Counts a feature opened from the menu; each third one shows the ad if one is loaded.
    public void ADD_Chalao_Counter() {
        opens++;
        if (opens % OPENS_PER_AD == 0 && AdController.isAdEnabled() && ad.isLoaded()) {
            ad.show();
            ad.loadAd();
        }
    }
}
