/*
 * Decides from device checks which camera paths may be used. Two predicates combine the lowest CPU
 * frequency with camera-compatibility checks. A low-end flag is computed by updateLowEndState,
 * either from a stored quick-launch benchmark fps or from the CPU frequency. isLowEndDevice only
 * returns that cached flag, so it reads false until updateLowEndState has run and does not change
 * until it runs again.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera;

import android.os.Build;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.android.DeviceUtils;
import com.pf.makeupcam.utility.CameraCompat;

public final class CameraFeatureFlags {
    /**
     * Written only by updateLowEndState; being static, one value is shared across the whole
     * process.
     */
    private static boolean lowEndFlag;

    public static boolean canUseHighQualityCamera() {
        Integer lowestFrequency = Globals.getLowestCpuFrequency();
        // A null frequency counts as low, so the result is false when the frequency can't be read;
        // 999999 fails and 1000000 passes.
        boolean isHighFrequency = lowestFrequency != null && lowestFrequency >= 1000000;
        return CameraCompat.supported && !CameraCompat.isBlacklisted() && isHighFrequency;
    }

    public static boolean canUseFastCamera() {
        Integer lowestFrequency = Globals.getLowestCpuFrequency();
        boolean isHighFrequency = lowestFrequency != null && lowestFrequency >= 1000000;
        // Unlike canUseHighQualityCamera, this needs API 23 or later, a non-legacy camera and
        // quick launch not disabled, and it does not check CameraCompat.supported.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !CameraCompat.isBlacklisted() && !CameraCompat.isLegacyDevice()
                && isHighFrequency && !QuickLaunchPreferenceHelper.QuickLaunchSettings.isDisabled();
    }

    public static void updateLowEndState() {
        boolean isQuickLaunchEnabled = QuickLaunchPreferenceHelper.QuickLaunchPrefs.hasBenchmarkResult();
        // Uses the back camera fps when the stored boolean is true and the front one otherwise; a
        // missing key counts as false.
        float quickLaunchFps = PreferenceHelper.getBoolean("CAMERA_SETTING_CAMERA_FACING_BACK", false) ? QuickLaunchPreferenceHelper.QuickLaunchPrefs.getBackCameraFps() : QuickLaunchPreferenceHelper.QuickLaunchPrefs.getFrontCameraFps();
        if (!isQuickLaunchEnabled) {
            Integer frequency = DeviceUtils.getCpuFrequency();
            // Without a benchmark, a frequency at or below 1500000 marks the device low end, while
            // a null frequency marks it not low end.
            lowEndFlag = frequency != null && frequency <= 1500000;
        }
        else {
            // With a benchmark, 9.5 fps is low end and 10.0 is not.
            lowEndFlag = quickLaunchFps < 10.0f;
        }
    }

    public static boolean isLowEndDevice() {
        return lowEndFlag;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
