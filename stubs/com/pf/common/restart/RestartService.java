// Stand-in for the outside library com.pf.common: restarts the app with a message the launcher shows afterwards.
package com.pf.common.restart;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;

public final class RestartService {

    private static final String EXTRA_MESSAGE = "com.pf.common.restart.MESSAGE";
    private static final long RESTART_DELAY_MS = 500;

    private RestartService() {
    }

    // Schedules the launcher activity with the message, then ends this process.
    public static void restart(Context context, int messageRes) {
        Context app = context.getApplicationContext();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launch.putExtra(EXTRA_MESSAGE, app.getText(messageRes));
        PendingIntent pending = PendingIntent.getActivity(app, 0, launch,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + RESTART_DELAY_MS, pending);
        }
        Process.killProcess(Process.myPid());
    }

    // The message of a restart, or null when the app was not restarted by restart().
    public static CharSequence getCrashMessage(Intent intent) {
        return intent == null ? null : intent.getCharSequenceExtra(EXTRA_MESSAGE);
    }
}
