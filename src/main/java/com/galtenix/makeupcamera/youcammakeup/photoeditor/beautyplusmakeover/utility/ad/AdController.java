package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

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

    public enum AnimationType {
        NONE, FADE_IN
    }

    // One screen's ad place: the unit it shows, the container its ad view goes in, and the ad view
    // once one has loaded. No ad network serves this app, so none ever loads: loading, starting and
    // pausing have nothing to act on.
    private com.pfAD.AdInfo adInfo;
    private FrameLayout adContainer;
    private View adView;

    public AdController() {
    }

    // A test setting that shows the ad place even without an ad; off in this build.
    public static boolean isForceShowAd() {
        return false;
    }

    public void init(Activity activity, AdInfoHelper.AdCallback callback, AdInfoHelper.AdInfo unit, boolean autoStart) {
        this.adInfo = new com.pfAD.AdInfo(isAdEnabled() && unit.hasAd());
    }

    public void loadAd(AdListenerStub listener) {
    }

    public void setAdListener(AdListenerStub listener) {
    }

    public void setAnimationType(AnimationType animationType) {
    }

    public void setRefreshing(boolean refreshing) {
    }

    public void start() {
    }

    public void pause() {
    }

    public com.pfAD.AdInfo getAdInfo() {
        return adInfo;
    }

    public View getAdView() {
        return adView;
    }

    // The ad view goes in the parent's child with the given id.
    public void attachAdContainer(FrameLayout parent, int containerId) {
        View container = parent.findViewById(containerId);
        this.adContainer = container instanceof FrameLayout ? (FrameLayout) container : parent;
    }

    // Drops the shown ad, so the next load fills the place again.
    public void reset() {
        if (adContainer != null && adView != null) {
            adContainer.removeView(adView);
        }
        adView = null;
    }

    public void destroy(Activity activity) {
        reset();
        adContainer = null;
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
            // No ad network serves this app, so nothing loads: the unit stays not ready and onLoaded doesn't run.
            synchronized (AdController.class) {
                loadedUnits.put(info.unitId, false);
            }
        }
    }

    public static synchronized boolean isAdReady(String unitId) {
        return isAdEnabled() && Boolean.TRUE.equals(loadedUnits.get(unitId));
    }
}
