/*
 * Hands out one DevelopSetting per image id from a map shared by the whole process through the
 * single instance.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The develop setting of each image, made on first use.
 */
public final class DevelopSettingProvider {
    private static final DevelopSettingProvider INSTANCE = new DevelopSettingProvider();

    private final Map<Long, DevelopSetting> settings = new ConcurrentHashMap<>();

    private DevelopSettingProvider() {
    }

    public static DevelopSettingProvider getInstance() {
        return INSTANCE;
    }

    public DevelopSetting getSetting(Long imageId, Boolean fullQuality) {
        DevelopSetting setting = this.settings.get(imageId);
        // Reused only while its flag matches the request; otherwise a new setting replaces it.
        // fullQuality is unboxed, so it can't be null.
        if (setting == null || setting.isFullQuality() != fullQuality) {
            setting = new DevelopSetting(fullQuality);
            this.settings.put(imageId, setting);
        }
        return setting;
    }
}
