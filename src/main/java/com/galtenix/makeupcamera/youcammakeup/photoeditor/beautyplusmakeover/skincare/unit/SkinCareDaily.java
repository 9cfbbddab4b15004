package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit;

import com.cyberlink.beautycircle.utility.AccountManager;

/**
 * The skin care diary: the skin scores a user records over time, kept per signed-in account.
 */
public final class SkinCareDaily {

    /** The skin conditions the diary scores; ALL is their overall score. */
    public enum Score {
        ACNE,
        SPOT,
        WRINKLE,
        TEXTURE,
        DARK_CIRCLE,
        ALL
    }

    private static volatile boolean needsSync;
    private static boolean accountListenerAdded;

    private SkinCareDaily() {
    }

    /**
     * Follows sign-in changes: records kept for one account must be synced again for another.
     * Added once however often it is called.
     */
    public static synchronized void addAccountInfoChangeListener() {
        if (accountListenerAdded) {
            return;
        }
        accountListenerAdded = true;
        AccountManager.addListener(info -> needsSync = true);
    }

    /** Whether the local records may differ from the signed-in account's. */
    public static boolean needsSync() {
        return needsSync;
    }
}
