package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ad;

/**
 * Told when an ad place's ad has loaded or failed; by default it does nothing, so a screen
 * overrides only what it cares about.
 */
public class AdListenerStub {
    public void onAdLoaded() {
    }

    public void onAdFailed() {
    }
}
