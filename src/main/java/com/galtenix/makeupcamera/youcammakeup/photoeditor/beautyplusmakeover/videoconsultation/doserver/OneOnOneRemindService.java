/*
 * Keeps a set of brand ids in private shared preferences and posts one notification that opens the
 * app while that set is not empty. register and unregister rewrite the whole set from a fresh
 * copy, and they touch storage only once their Single is subscribed. isEnabled, isReminderSet and
 * isRegistered read the stored set again on each call. remind checks the set first, so once every
 * brand is removed no further notification is posted.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.pf.common.AppContext;

import java.util.HashSet;
import java.util.Set;

import io.reactivex.Single;

/**
 * "Remind me" for one-on-one consultations: the brands a user asked to be reminded of are kept,
 * and the daily heartbeat posts a reminder while any is set.
 */
public final class OneOnOneRemindService {

    private static final String PREFS_NAME = "one_on_one_remind";
    private static final String KEY_BRANDS = "brands";
    private static final String CHANNEL_ID = "one_on_one_remind";
    /**
     * One fixed id, so each new reminder replaces the one still shown instead of stacking next to
     * it.
     */
    private static final int NOTIFICATION_ID = 1101;

    private OneOnOneRemindService() {
    }

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static Set<String> brands() {
        // A copy: the set returned by SharedPreferences must not be changed in place.
        return new HashSet<>(prefs().getStringSet(KEY_BRANDS, new HashSet<String>()));
    }

    public static boolean isEnabled() {
        return !brands().isEmpty();
    }

    public static boolean isReminderSet() {
        return isEnabled();
    }

    public static boolean isRegistered(String brandId) {
        return brands().contains(brandId);
    }

    /** Emits whether the brand is registered afterwards. */
    public static Single<Boolean> register(String brandId) {
        return Single.fromCallable(() -> {
            final Set<String> set = brands();
            set.add(brandId);
            // commit writes synchronously, and its boolean is what the Single emits. Adding a
            // brand that is already present writes back an unchanged set.
            return prefs().edit().putStringSet(KEY_BRANDS, set).commit();
        });
    }

    /** Emits whether the brand is no longer registered afterwards. */
    public static Single<Boolean> unregister(String brandId) {
        return Single.fromCallable(() -> {
            final Set<String> set = brands();
            // Removing an id that is not in the set does no harm, since the same set is written
            // back.
            set.remove(brandId);
            return prefs().edit().putStringSet(KEY_BRANDS, set).commit();
        });
    }

    /**
     * Posts the reminder that opens the app; does nothing when no brand is registered.
     */
    public static void remind() {
        if (!isEnabled()) {
            return;
        }
        final Context context = AppContext.get();
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        final Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist from Android 8.0 on, and the platform allows creating a
            // channel that already exists, so this runs on every reminder.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.one_on_one_remind_channel), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Null when the package has no launcher activity; the notification is then posted with no
        // tap action.
        final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Auto-cancel removes the notification once the user taps it.
        manager.notify(NOTIFICATION_ID, builder
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getString(R.string.one_on_one_remind_title))
                .setContentText(context.getString(R.string.one_on_one_remind_text))
                .setAutoCancel(true)
                .build());
    }
}
