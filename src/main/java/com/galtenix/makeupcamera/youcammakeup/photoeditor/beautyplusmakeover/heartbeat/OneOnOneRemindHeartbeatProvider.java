/*
 * Schedules daily ONE_ON_ONE_REMIND local work whose job is OneOnOneRemindService.remind(). It is
 * enabled only while OneOnOneRemindService.isEnabled() returns true. Its 24-hour windows are
 * aligned from PfWorkManager.getBaseTime, so a success anywhere in the current window keeps the
 * work unexpired until the next boundary.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.heartbeat;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.OneOnOneRemindService;
import com.pf.heartbeat.PfWorkManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OneOnOneRemindHeartbeatProvider extends PfWorkManager.LocalWorkProvider {
    @Override
    public boolean isEnabled() {
        return OneOnOneRemindService.isEnabled();
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public PfWorkManager.WorkConfig getWorkConfig() {
        // A new config is built on every call; all its values are computed, so each instance
        // behaves the same.
        return new PfWorkManager.WorkConfig() {
            @Override
            public long getPeriod() {
                // Converts 24 hours to 86,400,000 ms.
                return TimeUnit.MILLISECONDS.convert(24, TimeUnit.HOURS);
            }

            @Override
            public long getStartTime() {
                return com.pf.heartbeat.PfWorkManager.getBaseTime(getPeriod());
            }

            @Override
            public long getCheckInterval() {
                return 0;
            }

            @Override
            public long getNextWakeupTime(long lastSuccessTime) {
                // With start 0, a success at 30h aligns to 24h, so the next wakeup is 48h.
                return alignToPeriod(lastSuccessTime) + getPeriod();
            }

            @Override
            public boolean isExpired(long lastSuccessTime) {
                // With a success at 30h, the work is not expired at 47h (boundary 24h) and is
                // expired at 49h (boundary 48h).
                return lastSuccessTime < alignToPeriod(System.currentTimeMillis());
            }

            @Override
            public PfWorkManager.DataType getDataType() {
                return PfWorkManager.DataType.ONE_ON_ONE_REMIND;
            }

            // Rounds the time down to the latest period boundary counted from the start time
            private long alignToPeriod(long now) {
                final long start = getStartTime();
                final long interval = getPeriod();
                return (now - start) / interval * interval + start;
            }
        };
    }

    @Override
    protected void doWork() {
        OneOnOneRemindService.remind();
    }
}
