package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit;

import com.cyberlink.beautycircle.utility.AccountManager;
import com.perfectcorp.model.network.account.UserInfo;

/**
 * The skin diary kept per user. Its records belong to the signed-in account, so an account
 * change marks the diary for a fresh sync.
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

    private static final AccountManager.AccountInfoChangeListener accountListener = SkinCareDaily::onAccountChanged;
    private static volatile boolean syncNeeded = true;
    private static volatile Long syncedUserId;

    private SkinCareDaily() {
    }

    /** Starts following account changes; calling it again adds no second listener. */
    public static void addAccountInfoChangeListener() {
        AccountManager.addAccountInfoChangeListener(accountListener);
    }

    public static boolean needsSync() {
        return syncNeeded;
    }

    private static void onAccountChanged(UserInfo info) {
        Long userId = info != null ? info.getUserId() : null;
        if (userId == null ? syncedUserId != null : !userId.equals(syncedUserId)) {
            syncedUserId = userId;
            syncNeeded = true;
        }
    }
}
