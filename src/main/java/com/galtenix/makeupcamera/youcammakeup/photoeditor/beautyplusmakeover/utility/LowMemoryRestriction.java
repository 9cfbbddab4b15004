package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.app.ActivityManager;
import android.content.Context;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;

/**
 * Tells whether the device is short of memory, so heavy screens (the social tabs, the leave ad)
 * are left out there.
 */
public final class LowMemoryRestriction {
    // Below this much RAM only the launcher page is offered.
    private static final long RESTRICTED_TOTAL_MEMORY = 1024L * 1024 * 1024;
    // The leave ad needs a larger per-app heap than the launcher alone.
    private static final int LEAVE_AD_MIN_MEMORY_CLASS_MB = 128;

    private LowMemoryRestriction() {
    }

    public static boolean isRestricted() {
        ActivityManager manager = activityManager();
        if (manager == null) {
            return false;
        }
        if (manager.isLowRamDevice()) {
            return true;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.totalMem > 0 && info.totalMem < RESTRICTED_TOTAL_MEMORY;
    }

    public static boolean isLeaveAdRestricted() {
        ActivityManager manager = activityManager();
        return isRestricted() || (manager != null && manager.getMemoryClass() < LEAVE_AD_MIN_MEMORY_CLASS_MB);
    }

    private static ActivityManager activityManager() {
        Context context = Globals.getContext();
        return context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }
}
