package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;

/**
 * Resets what the app remembers of the user's current session (the page last left, the last
 * saved image), as after the country or the account changed.
 */
public final class AppStateHelper {
    private AppStateHelper() {
    }

    public static void reset() {
        Globals globals = Globals.getInstance();
        if (globals != null) {
            globals.setLastPage(null);
            globals.setLastSavedImageId(-1);
        }
    }

    public static void a() {
        reset();
    }
}
