// Stand-in for the outside library Google Play services ads identifier: there are no Play services here, so no advertising id is known and ad tracking counts as limited.
package com.google.android.ads.gms.ads.identifier;

import android.content.Context;

public final class AdvertisingIdClient {
    private AdvertisingIdClient() {
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info("", true);
    }
}
