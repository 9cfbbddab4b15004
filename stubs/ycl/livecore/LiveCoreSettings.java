// Stand-in for the outside library ycl.livecore (live streaming): how the player's status view (buffering, errors) is shown.
package ycl.livecore;

public final class LiveCoreSettings {

    private LiveCoreSettings() {
    }

    /** How the status view shows the player's state; the stand-in player shows none. */
    public static final class StatusConfig {
    }

    public static StatusConfig getStatusConfig() {
        return new StatusConfig();
    }
}
