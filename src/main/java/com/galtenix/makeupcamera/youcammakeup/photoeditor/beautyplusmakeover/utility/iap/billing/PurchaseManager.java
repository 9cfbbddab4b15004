package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.billing;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IapUtils;

import io.reactivex.Completable;

/**
 * The purchases the user holds, read before a panel loads content that may be paid for.
 */
public final class PurchaseManager {
    private PurchaseManager() {
    }

    // Asks billing again, so the panel sees purchases made since the last check.
    public static Completable initialize() {
        return IapUtils.Checker.getInstance().check(true).ignoreElement();
    }
}
