/*
 * Configures periodic FLUSH work with empty params. The period and the on/off switch are read from
 * the ABTestController setting for FLUSH. Any Throwable while reading that setting falls back to a
 * 12-hour period and to enabled. Timing is relative, not aligned: the next wakeup is exactly one
 * period after the last success.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.heartbeat;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.abtest.ABTestController;
import com.pf.heartbeat.PfWorkManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FlushHeartbeatProvider implements PfWorkManager.WorkProvider {
    private static final long INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(5);
    private final PfWorkManager.WorkConfig config;

    public FlushHeartbeatProvider() {
        config = new PfWorkManager.WorkConfig() {
            @Override
            public long getPeriod() {
                try {
                    // Read on every call, so getNextWakeupTime and isExpired pick up a changed
                    // setting without rebuilding the config.
                    return ABTestController.getSetting(getDataType()).period;
                } catch (Throwable e) {
                    return TimeUnit.HOURS.toMillis(12);
                }
            }

            @Override
            public long getStartTime() {
                return 0;
            }

            @Override
            public long getCheckInterval() {
                return INTERVAL_MILLIS;
            }

            @Override
            public long getNextWakeupTime(long lastSuccessTime) {
                // A success at 10:00 with a 12h period gives a next wakeup of 22:00, with no
                // snapping to boundaries.
                return lastSuccessTime + getPeriod();
            }

            @Override
            public boolean isExpired(long lastSuccessTime) {
                // Strictly later than lastSuccessTime + period; at exactly that instant the work
                // is not yet expired.
                return lastSuccessTime + getPeriod() < System.currentTimeMillis();
            }

            @Override
            public PfWorkManager.DataType getDataType() {
                return PfWorkManager.DataType.FLUSH;
            }


        };
    }

    @Override
    public boolean isEnabled() {
        try {
            return ABTestController.getSetting(config.getDataType()).isEnable;
        } catch (Throwable e) {
            // Falls back to enabled, so flushing keeps its schedule when the setting cannot be
            // read.
            return true;
        }
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public PfWorkManager.WorkConfig getWorkConfig() {
        return config;
    }
}
