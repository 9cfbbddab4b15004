package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl;

import android.content.Context;
import android.content.SharedPreferences;

import com.pf.common.AppContext;

/**
 * The settings of a live camera demo (a store's demo device): the camera keeps its panels hidden,
 * shows a fixed zoom and effect and the frame rate. Off unless a demo setup wrote them.
 */
public final class LiveDemoConfigHelper {
    private static final LiveDemoConfigHelper INSTANCE = new LiveDemoConfigHelper();

    private LiveDemoConfigHelper() {
    }

    public static LiveDemoConfigHelper getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences("live_demo_config", Context.MODE_PRIVATE);
    }

    public boolean isDemoMode() {
        return prefs().getBoolean("demo_mode", false);
    }

    public boolean isFpsShown() {
        return prefs().getBoolean("show_fps", false);
    }

    // The back camera keeps refocusing by itself (continuous focus).
    public boolean isAutoFocusEnabled() {
        return prefs().getBoolean("auto_focus", true);
    }

    public int getZoomLevel() {
        return prefs().getInt("zoom_level", 0);
    }

    // The effect the demo shows; 0 for none.
    public int getDemoEffect() {
        return prefs().getInt("demo_effect", 0);
    }
}
