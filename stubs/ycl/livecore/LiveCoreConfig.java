// Stand-in for the outside library ycl.livecore (live streaming): the settings its video player is made with.
package ycl.livecore;

public final class LiveCoreConfig {

    private LiveCoreConfig() {
    }

    /** What the player is made with; the stand-in player needs nothing from it. */
    public static final class PlayerConfig {
    }

    public static PlayerConfig getPlayerConfig() {
        return new PlayerConfig();
    }
}
