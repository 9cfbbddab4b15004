package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ad;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads and hands out the app's ads. Subscribers see none. No ad network serves this app, so no
 * unit is ever ready and preload callbacks don't fire.
 */
public final class AdController {
    private static final Map<String, AdInfoHelper.AdInfo> adInfos = new HashMap<>();
    private static final Map<String, Boolean> loadedUnits = new HashMap<>();

    private AdController() {
    }

    public static boolean isAdEnabled() {
        return !IAPInfo.getInstance().isSubscribed();
    }

    public static synchronized AdInfoHelper.AdInfo getAdInfo(String unitId) {
        AdInfoHelper.AdInfo info = adInfos.get(unitId);
        if (info == null) {
            info = new AdInfoHelper.AdInfo(unitId);
            adInfos.put(unitId, info);
        }
        return info;
    }

    /** Starts loading the leave ad; onLoaded runs once it is loaded. */
    public static void preload(Runnable onLoaded) {
        AdInfoHelper.AdInfo info = getAdInfo(AdInfoHelper.getInstance().leaveAdUnitId);
        if (isAdEnabled() && info.hasAd()) {
            synchronized (AdController.class) {
                loadedUnits.put(info.unitId, true);
            }
            onLoaded.run();
        }
    }

    public static synchronized boolean isAdReady(String unitId) {
        return isAdEnabled() && Boolean.TRUE.equals(loadedUnits.get(unitId));
    }
}
