// Stand-in for the outside library com.pf.makeupcam: what the device's camera hardware supports, read from the platform camera service.
package com.pf.makeupcam.utility;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.pf.common.AppContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class CameraCompat {
    // Live makeup needs the camera2 API.
    public static final boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    // Models whose camera is known not to work with live makeup; none are known to this stand-in.
    private static final Set<String> BLACKLIST = Collections.unmodifiableSet(new HashSet<>(Arrays.<String>asList()));

    private CameraCompat() {
    }

    public static boolean isBlacklisted() {
        return BLACKLIST.contains(Build.MODEL);
    }

    /**
     * True when any camera reports the LEGACY hardware level, or no camera service answers.
     */
    public static boolean isLegacyDevice() {
        Context context = AppContext.get();
        CameraManager manager = context != null ? (CameraManager) context.getSystemService(Context.CAMERA_SERVICE) : null;
        if (manager == null) {
            return true;
        }
        try {
            for (String id : manager.getCameraIdList()) {
                Integer level = manager.getCameraCharacteristics(id).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                if (level != null && level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    return true;
                }
            }
            return false;
        } catch (CameraAccessException | RuntimeException e) {
            return true;
        }
    }
}
