// Stand-in for the outside library com.perfectcorp.tracking: where the app's first launch came from (a campaign's source
// and id). Campaign attribution is not part of this build, so the first launch has neither.
package com.perfectcorp.tracking;

public final class LaunchTracker {
    private LaunchTracker() {
    }

    public static String getInitialSource() {
        return "";
    }

    public static String getInitialId() {
        return "";
    }
}
