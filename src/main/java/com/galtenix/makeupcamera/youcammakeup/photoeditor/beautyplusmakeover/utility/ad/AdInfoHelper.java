package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ad;

/** The ad unit ids of the app's ad places, and what is known about each unit. */
public final class AdInfoHelper {
    private static final AdInfoHelper instance = new AdInfoHelper();

    public final String leaveAdUnitId = "ymk_android_leaveapp_ad5";

    private AdInfoHelper() {
    }

    public static AdInfoHelper getInstance() {
        return instance;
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
