package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.setting;

/** The app store this build is published in; it decides store links and China-only rules. */
public enum StoreProvider {
    Google(false),
    China(true);

    /** This build's store. */
    public static final StoreProvider CURRENT = Google;

    private final boolean china;

    StoreProvider(boolean china) {
        this.china = china;
    }

    public boolean isChina() {
        return china;
    }
}
