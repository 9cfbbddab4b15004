/*
 * Schedules LIVE work as a local provider whose doWork calls
 * LocalNotificationServices.refresh(true). The period and the enable flag come from
 * ABTestController's LIVE setting. Any Throwable in that lookup falls back to a 12-hour period and
 * to enabled. Timing counts from the last success rather than from aligned boundaries, and the
 * params map is always empty.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.heartbeat;

import com.cyberlink.beautycircle.service.notification.LocalNotificationServices;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.abtest.ABTestController;
import com.pf.heartbeat.PfWorkManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class LiveHeartbeatProvider extends PfWorkManager.LocalWorkProvider {
    private static final long INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(5);
    private final PfWorkManager.WorkConfig workConfig = new PfWorkManager.WorkConfig() {

        @Override
        public long getPeriod() {
            try {
                // The setting is re-read on each call, so wakeup and expiry follow the current
                // value.
                return ABTestController.getSetting(getDataType()).period;
            } catch (Throwable e) {
                return TimeUnit.HOURS.toMillis(12);
            }
        }

        @Override
        public long getStartTime() {
            return 0L;
        }

        @Override
        public long getCheckInterval() {
            return INTERVAL_MILLIS;
        }

        @Override
        public long getNextWakeupTime(long lastSuccessTime) {
            // A success at 08:00 with a 6h period from the setting gives a next wakeup of 14:00.
            return lastSuccessTime + getPeriod();
        }

        @Override
        public boolean isExpired(long lastSuccessTime) {
            // With the same numbers, the work counts as expired only after 14:00.
            return lastSuccessTime + getPeriod() < System.currentTimeMillis();
        }

        @Override
        public PfWorkManager.DataType getDataType() {
            return PfWorkManager.DataType.LIVE;
        }


    };

    @Override
    public boolean isEnabled() {
        try {
            return ABTestController.getSetting(workConfig.getDataType()).isEnable;
        } catch (Throwable e) {
            // Enabled by default when the LIVE setting is unavailable.
            return true;
        }
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public PfWorkManager.WorkConfig getWorkConfig() {
        return workConfig;
    }

    @Override
    public void doWork() {
        LocalNotificationServices.refresh(true);
    }
}
