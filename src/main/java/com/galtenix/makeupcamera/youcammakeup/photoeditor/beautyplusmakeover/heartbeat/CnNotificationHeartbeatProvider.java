/*
 * Defines a work provider that is always enabled and sends a "heartbeat" HeartbeatEvent, flattened
 * to a string map, as its request params. NotificationReceiver builds the same event with
 * operation "click" and notification fields, so one Gson-serialized shape carries both the
 * periodic ping and click reports. Every timing method in the work config derives from the fixed
 * 12-hour PERIOD_MILLIS. The start time comes from PfWorkManager.getBaseTime, so next wakeup and
 * expiry use the same period boundaries.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.heartbeat;

import com.cyberlink.uma.UMAUniqueID;
import com.google.common.base.Preconditions;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.pf.common.AppContext;
import com.pf.common.annotation.Keep;
import com.pf.common.utility.GsonUtils;
import com.pf.heartbeat.PfWorkManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CnNotificationHeartbeatProvider implements PfWorkManager.WorkProvider {
    private static final long PERIOD_MILLIS = TimeUnit.HOURS.toMillis(12);
    private static final long INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(30);
    private final PfWorkManager.WorkConfig workConfig = new PfWorkManager.WorkConfig() {

        @Override
        public long getPeriod() {
            return PERIOD_MILLIS;
        }

        @Override
        public long getStartTime() {
            return PfWorkManager.getBaseTime(PERIOD_MILLIS);
        }

        @Override
        public long getCheckInterval() {
            return INTERVAL_MILLIS;
        }

        @Override
        public long getNextWakeupTime(long lastSuccessTime) {
            // Returns one period after the boundary at or before lastSuccessTime; with start 0 and
            // period 12h, a success at 14h aligns to 12h and the next wakeup is 24h.
            return alignToPeriod(lastSuccessTime) + getPeriod();
        }

        @Override
        public boolean isExpired(long lastSuccessTime) {
            // Expired once a new boundary has passed since the last success; with start 0 and a
            // success at 14h, the call is not expired at 23h (boundary 12h) but is expired at 25h
            // (boundary 24h).
            return lastSuccessTime < alignToPeriod(System.currentTimeMillis());
        }

        @Override
        public PfWorkManager.DataType getDataType() {
            return PfWorkManager.DataType.CN_NOTIFICATION;
        }

        // Rounds the time down to the latest period boundary counted from the start time
        private long alignToPeriod(long now) {
            final long start = getStartTime();
            final long interval = getPeriod();
            // Worked numbers: start 1000, interval 100 and now 1350 give 350/100 = 3, so 300 +
            // 1000 = 1300. Java's truncating division means a time before start rounds toward
            // start rather than down.
            return (now - start) / interval * interval + start;
        }
    };

    @Override
    public Map<String, String> getParams() {
        return new HeartbeatEvent("heartbeat").toMap();
    }

    @Override
    public PfWorkManager.WorkConfig getWorkConfig() {
        return workConfig;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Keep
    public final static class HeartbeatEvent {
        @com.google.gson.annotations.SerializedName(value = "UMAId")
        final String uma_id = UMAUniqueID.getId(AppContext.get());
        @com.google.gson.annotations.SerializedName(value = "appversion")
        final String appVersion;
        @com.google.gson.annotations.SerializedName(value = "ap")
        final String app;
        @com.google.gson.annotations.SerializedName(value = "sr_no")
        final String srNo;
        @com.google.gson.annotations.SerializedName(value = "fcm_id")
        final String fcmId;
        final String jPushId;
        private final String operation;
        private String filteredReason;
        private String provider;
        private String nId;
        private String iId;

        public HeartbeatEvent(String operation) {
            app = "Makeup Camera Pro ";
            appVersion = Value.getAppVersion();
            // Both push tokens go through getPreferenceOrNull, so a missing or empty stored token
            // becomes null rather than "".
            fcmId = NotificationHeartbeatProvider.getPreferenceOrNull("FIREBASE");
            jPushId = NotificationHeartbeatProvider.getPreferenceOrNull("JPush");
            srNo = Value.getSerialNumber(Globals.getInstance());
            // A null operation throws NullPointerException here with this message, so every event
            // carries an operation.
            this.operation = Preconditions.checkNotNull(operation, "operation can't be null");
        }

        /**
         * The setters return this so calls can be chained after the constructor, as
         * NotificationReceiver does for click events.
         */
        public HeartbeatEvent setProvider(String provider) {
            this.provider = provider;
            return this;
        }

        public HeartbeatEvent setFilteredReason(String filteredReason) {
            this.filteredReason = filteredReason;
            return this;
        }

        public HeartbeatEvent setNotificationId(String notificationId) {
            this.nId = notificationId;
            return this;
        }

        public HeartbeatEvent setInstallId(String installId) {
            this.iId = installId;
            return this;
        }

        public Map<String, String> toMap() {
            return GsonUtils.toStringMap(this);
        }
    }
}
