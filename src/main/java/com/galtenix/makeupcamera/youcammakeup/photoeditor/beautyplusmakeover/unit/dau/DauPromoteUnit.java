/*
 * Schedules a reminder notification a fixed delay after the launcher is left, cancels it when the
 * user comes back, and counts opens that carry the reminder's extra. schedule and cancel build
 * matching broadcast PendingIntents for AlarmReceiver and keep the due time in private
 * preferences. When the alarm fires, AlarmReceiver posts a notification whose tap sends a
 * broadcast to NotificationReceiver with the reminder's origin, and handleIntent later sees that
 * extra and raises a counter.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.dau;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.deeplink.NotificationReceiver;

import java.util.concurrent.TimeUnit;

/**
 * Brings back users who have not opened the app for a while: leaving the launcher schedules a
 * reminder, and opening the app again cancels it.
 */
public final class DauPromoteUnit {
    public static final String ACTION_PROMOTE = "com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.DAU_PROMOTE";
    public static final String EXTRA_PROMOTE_FROM = "DauPromoteFrom";
    /**
     * Three days in milliseconds, 259,200,000.
     */
    static final long REMIND_AFTER_MILLIS = TimeUnit.DAYS.toMillis(3);
    private static final String PREFS = "DauPromoteUnit";
    private static final String KEY_SCHEDULED_AT = "scheduled_at";
    private static final String KEY_OPENED_COUNT = "opened_count";

    private DauPromoteUnit() {
    }

    /**
     * Calling again replaces the earlier alarm, because the PendingIntent matches and AlarmManager
     * drops an alarm already set for the same one. FLAG_UPDATE_CURRENT also puts the new origin in
     * its extras.
     */
    public static void schedule(String from) {
        Context context = Globals.getContext();
        long at = System.currentTimeMillis() + REMIND_AFTER_MILLIS;
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarm != null) {
            // RTC alarms follow wall-clock time and do not wake a sleeping device, so the reminder
            // comes when the device next wakes.
            alarm.set(AlarmManager.RTC, at, pendingIntent(context, from));
        }
        prefs(context).edit().putLong(KEY_SCHEDULED_AT, at).apply();
    }

    public static void cancel() {
        Context context = Globals.getContext();
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarm != null) {
            alarm.cancel(pendingIntent(context, null));
        }
        // Once the key is gone, getScheduledTime returns 0.
        prefs(context).edit().remove(KEY_SCHEDULED_AT).apply();
    }

    /** Counts an app open that came from a reminder; true when the intent was one. */
    public static boolean handleIntent(Intent intent) {
        // Only the presence of the key is checked, so an extra holding null still counts as a
        // reminder open.
        if (intent == null || !intent.hasExtra(EXTRA_PROMOTE_FROM)) {
            return false;
        }
        SharedPreferences prefs = prefs(Globals.getContext());
        prefs.edit().putInt(KEY_OPENED_COUNT, prefs.getInt(KEY_OPENED_COUNT, 0) + 1).apply();
        return true;
    }

    public static long getScheduledTime() {
        return prefs(Globals.getContext()).getLong(KEY_SCHEDULED_AT, 0);
    }

    /** The alarm went off: posts the reminder, whose tap NotificationReceiver takes to the launcher. */
    public static final class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id reuses the preferences name. Creating a channel whose id already
                // exists does not add another, so each alarm leaves a single channel.
                manager.createNotificationChannel(new NotificationChannel(PREFS, context.getString(R.string.dau_promote_channel), NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, PREFS);
            }
            Intent open = new Intent(context, NotificationReceiver.class).setData(Uri.parse("ymk://launcher"))
                    .putExtra(EXTRA_PROMOTE_FROM, intent.getStringExtra(EXTRA_PROMOTE_FROM));
            // With a fixed id, a newer reminder replaces one still shown instead of stacking
            // beside it.
            manager.notify(PREFS.hashCode(), builder
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(context.getString(R.string.dau_promote_title))
                    .setContentText(context.getString(R.string.dau_promote_text))
                    .setContentIntent(PendingIntent.getBroadcast(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .setAutoCancel(true)
                    .build());
        }
    }

    /**
     * from is null only for cancel, whose intent needs no extra.
     */
    private static PendingIntent pendingIntent(Context context, String from) {
        Intent intent = new Intent(ACTION_PROMOTE).setClass(context, AlarmReceiver.class);
        if (from != null) {
            intent.putExtra(EXTRA_PROMOTE_FROM, from);
        }
        // Extras don't take part in matching, so cancel() finds the alarm schedule() set.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
