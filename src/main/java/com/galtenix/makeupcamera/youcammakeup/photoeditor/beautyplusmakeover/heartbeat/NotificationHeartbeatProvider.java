/*
 * Drives NOTIFICATION work whose params are a NotificationPayload of app, device and push-token
 * fields, serialized through Gson into a string map. The period and enable flag come from
 * ABTestController, with fallbacks of 12 hours and enabled. Both wakeup and expiry snap to period
 * boundaries counted from PfWorkManager.getBaseTime(period). getPreferenceOrNull is public because
 * CnNotificationHeartbeatProvider.HeartbeatEvent uses it to read the same tokens.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.heartbeat;

import com.cyberlink.uma.UMAUniqueID;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.abtest.ABTestController;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.AppContext;
import com.pf.common.annotation.Keep;
import com.pf.common.utility.GsonUtils;
import com.pf.heartbeat.PfWorkManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class NotificationHeartbeatProvider implements PfWorkManager.WorkProvider {

    private static final long INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(30);
    private final PfWorkManager.WorkConfig workConfig = new PfWorkManager.WorkConfig() {
        @Override
        public long getPeriod() {
            try {
                return ABTestController.getSetting(getDataType()).period;
            } catch (Throwable e) {
                return TimeUnit.HOURS.toMillis(12);
            }
        }

        @Override
        public long getStartTime() {
            // The start time depends on the current period, so a changed setting also shifts where
            // the boundaries fall.
            return PfWorkManager.getBaseTime(getPeriod());
        }

        @Override
        public long getCheckInterval() {
            return INTERVAL_MILLIS;
        }

        @Override
        public long getNextWakeupTime(long lastSuccessTime) {
            // With start 0 and a 12h period, a success at 30h aligns to 24h, so the next wakeup is
            // 36h.
            return alignToPeriod(lastSuccessTime) + getPeriod();
        }

        @Override
        public boolean isExpired(long lastSuccessTime) {
            // With a success at 30h, the work stays unexpired until now reaches 36h, when the
            // aligned boundary moves past the success.
            return lastSuccessTime < alignToPeriod(System.currentTimeMillis());
        }

        @Override
        public PfWorkManager.DataType getDataType() {
            return PfWorkManager.DataType.NOTIFICATION;
        }

        // Rounds the time down to the latest period boundary counted from the start time
        private long alignToPeriod(long now) {
            final long start = getStartTime();
            final long interval = getPeriod();
            // Worked numbers: start 0, interval 12h and now 30h give 30/12 = 2, so the result is
            // 24h. Start and interval are both re-read, so they always come from the same setting
            // value.
            return (now - start) / interval * interval + start;
        }
    };

    @Override
    public boolean isEnabled() {
        try {
            return ABTestController.getSetting(workConfig.getDataType()).isEnable;
        } catch (Throwable e) {
            return true;
        }
    }

    @Override
    public Map<String, String> getParams() {
        // A new payload is built per call, so tokens and ids are read fresh for each request.
        return GsonUtils.toStringMap(new NotificationPayload());
    }

    @Override
    public PfWorkManager.WorkConfig getWorkConfig() {
        return workConfig;
    }

    public static String getPreferenceOrNull(String key) {
        // Missing and empty tokens both come back as null, so callers never see an empty-string
        // token.
        return nullIfEmpty(QuickLaunchPreferenceHelper.getPushToken(key));
    }

    private static String nullIfEmpty(String s) {
        // "" maps to null and "abc" maps to "abc"; null stays null.
        return  s == null || s.isEmpty() ? null : s;
    }

    @Keep
    private static class NotificationPayload {

        @com.google.gson.annotations.SerializedName(value = "UMAId")
        final String uma_id = UMAUniqueID.getId(AppContext.get());
        @com.google.gson.annotations.SerializedName(value = "ap")
        final String app;
        @com.google.gson.annotations.SerializedName(value = "appversion")
        final String app_version;
        @com.google.gson.annotations.SerializedName(value = "model")
        final String device_model;
        final String fcm_id;
        final String jpush_id;

        private NotificationPayload() {
            app = "Makeup Camera Pro ";
            app_version = Value.getAppVersion();
            device_model = Value.DEVICE_MODEL;
            fcm_id = getPreferenceOrNull("FIREBASE");
            jpush_id = getPreferenceOrNull("JPush");
        }

        @Override
        public String toString() {
            // Returns the same Gson JSON that GsonUtils.toStringMap flattens into params.
            return GsonUtils.GSON.toJson(this);
        }
    }

}
