/*
 * Schedules LOCATION work whose request params carry a fixed event key and version, an encoded
 * device MAC address and whether ad tracking is limited. Period and on/off come from
 * ABTestController's LOCATION setting. On a failed lookup it falls back to a 1-hour period and to
 * disabled, whereas the other A/B-driven providers fall back to enabled. Timing is relative: the
 * next wakeup is one period after the last success.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.heartbeat;

import com.google.android.ads.gms.ads.identifier.AdvertisingIdClient;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.abtest.ABTestController;
import com.pf.common.AppContext;
import com.pf.common.android.DeviceUtils;
import com.pf.common.concurrent.Threads;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringEncoder;
import com.pf.heartbeat.PfWorkManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class YMKTorterraProvider implements PfWorkManager.WorkProvider {
    private static final long INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(5);
    private final PfWorkManager.WorkConfig config = new PfWorkManager.WorkConfig() {

        @Override
        public long getPeriod() {
            try {
                return ABTestController.getSetting(getDataType()).period;
            } catch (Throwable e) {
                // The fallback period is one hour, shorter than the 12 hours the other providers
                // use.
                return TimeUnit.HOURS.toMillis(1);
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
            return lastSuccessTime + getPeriod();
        }

        @Override
        public boolean isExpired(long lastSuccessTime) {
            return lastSuccessTime + getPeriod() < System.currentTimeMillis();
        }

        @Override
        public PfWorkManager.DataType getDataType() {
            return PfWorkManager.DataType.LOCATION;
        }


    };


    @Override
    public boolean isEnabled() {
        try {
            return ABTestController.getSetting(config.getDataType()).isEnable;
        } catch (Throwable e) {
            // Falls back to disabled, so this work does not run when its setting cannot be read.
            return false;
        }
    }

    @Override
    public Map<String, String> getParams() {
        // Every value is a String; the ad-tracking flag is "true" or "false".
        final Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("location_event_key", "YMK_torterra");
        paramsMap.put("ver", "4");
        // The first access to LazyInitInfo.INSTANCE reads and encodes the MAC address; the result
        // is then reused for the rest of the process.
        paramsMap.put("size1", LazyInitInfo.INSTANCE.macAddress);
        // Runs the blocking advertising-id lookup, so getParams has to be called off the main
        // thread to get a real answer.
        paramsMap.put("user_idfa_limited", isAdTrackingLimited());

        return paramsMap;
    }

    @Override
    public PfWorkManager.WorkConfig getWorkConfig() {
        return config;
    }

    /**
     * A single-constant enum, so the JVM initializes it lazily and only once on first use, even
     * across threads.
     */
    public enum LazyInitInfo {
        INSTANCE;
        public final String macAddress;

        LazyInitInfo() {
            macAddress = StringEncoder.encode(DeviceUtils.getMacAddress());
        }
    }

    public static String isAdTrackingLimited() {
        try {
            // The advertising id lookup blocks, so it must not run on the main thread
            Threads.ensureBackgroundThread();
            // String.valueOf turns the boolean into "true" or "false".
            return String.valueOf(AdvertisingIdClient.getAdvertisingIdInfo(AppContext.get())
                    .isLimitAdTrackingEnabled());
        } catch (Exception e) {
            Log.e("TorterraProvider", "exception", e);
            return "false";
        }
    }
}
