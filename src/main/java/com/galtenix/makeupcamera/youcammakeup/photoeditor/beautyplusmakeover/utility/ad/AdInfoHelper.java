package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ad;

/** The ad unit ids of the app's ad places, and what is known about each unit. */
public final class AdInfoHelper {
    private static final AdInfoHelper instance = new AdInfoHelper();

    public final String leaveAdUnitId = "ymk_android_leaveapp_ad5";
    // The tile ad at the top of the photo library.
    public final String libraryAdUnitId = "ymk_android_photopicker_ad5";

    private AdInfoHelper() {
    }

    public static AdInfoHelper getInstance() {
        return instance;
    }

    // The unit of the photo library's tile ad.
    public static AdInfo getAdConfig() {
        return AdController.getAdInfo(instance.libraryAdUnitId);
    }

    /** A screen that hosts an ad place. */
    public interface AdCallback {
    }

    /** One ad unit: its id at each ad network. Empty ids mean the network is not used. */
    public static class AdInfo {
        public final String unitId;
        public String facebookId = "";
        public String googleId = "";
        public String intowowId = "";
        public String mediationId = "";
        public String mediationType = "";

        public AdInfo(String unitId) {
            this.unitId = unitId;
        }

        public boolean hasAd() {
            return !(facebookId.isEmpty() && googleId.isEmpty() && intowowId.isEmpty() && mediationId.isEmpty());
        }
    }
}
