package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.abtest;

import com.pf.heartbeat.PfWorkManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The heartbeat settings the A/B test server hands out per heartbeat type: whether it runs and
 * how often. Until the server has answered, each type has its default.
 */
public final class ABTestController {
    private static final Map<PfWorkManager.DataType, Setting> settings = new EnumMap<>(PfWorkManager.DataType.class);

    private ABTestController() {
    }

    public static final class Setting {
        public final boolean isEnable;
        public final long period;

        public Setting(boolean isEnable, long period) {
            this.isEnable = isEnable;
            this.period = period;
        }
    }

    public static synchronized Setting getSetting(PfWorkManager.DataType type) {
        Setting setting = settings.get(type);
        return setting != null ? setting : defaultSetting(type);
    }

    /** Stores what the server sent for one heartbeat type. */
    public static synchronized void setSetting(PfWorkManager.DataType type, Setting setting) {
        settings.put(type, setting);
    }

    private static Setting defaultSetting(PfWorkManager.DataType type) {
        switch (type) {
            case LOCATION:
                // Location reports need the server's consent.
                return new Setting(false, TimeUnit.HOURS.toMillis(1));
            default:
                return new Setting(true, TimeUnit.HOURS.toMillis(12));
        }
    }
}
