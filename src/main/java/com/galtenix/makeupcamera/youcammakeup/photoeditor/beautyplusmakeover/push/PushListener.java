package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.push;

import android.content.Intent;

import java.util.UUID;

/**
 * What the app knows of push notifications: this install's push id and, for a notification the
 * user opened, which provider sent it. No push service delivers to this app, so only intents that
 * carry the push extras count as opened pushes.
 */
public final class PushListener {
    public static final String EXTRA_PROVIDER = "PushProvider";
    public static final String EXTRA_INSTALL_ID = "PushInstallId";
    public static final String EXTRA_NOTIFICATION_ID = "PushNotificationId";

    private static final String pushId = UUID.randomUUID().toString();
    private static volatile int openedCount;
    private static volatile String lastNotificationId = "";

    private PushListener() {
    }

    /** Why a received push was not shown. */
    public enum FilteredReason {
        NONE("none");

        private final String value;

        FilteredReason(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static String getPushId() {
        return pushId;
    }

    /** Counts an app open that came from a push notification. */
    public static void handleOpenIntent(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_NOTIFICATION_ID)) {
            openedCount++;
            lastNotificationId = getNotificationId(intent);
        }
    }

    public static void onNotificationClicked(Intent intent) {
        handleOpenIntent(intent);
    }

    public static int getOpenedCount() {
        return openedCount;
    }

    public static String getLastNotificationId() {
        return lastNotificationId;
    }

    public static String getProvider(Intent intent) {
        return extra(intent, EXTRA_PROVIDER);
    }

    public static String getInstallId(Intent intent) {
        return extra(intent, EXTRA_INSTALL_ID);
    }

    public static String getNotificationId(Intent intent) {
        return extra(intent, EXTRA_NOTIFICATION_ID);
    }

    private static String extra(Intent intent, String key) {
        String value = intent != null ? intent.getStringExtra(key) : null;
        return value != null ? value : "";
    }
}
