// Stand-in for the outside library com.pf.common: an action run on an activity after a delay, which can be paused and rescheduled.
package com.pf.common.utility;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.WeakHashMap;

public final class PendingActionHelper {

    public interface PendingAction {
        void run(Activity activity);
    }

    private static final class Entry {
        final PendingAction action;
        final long delayMs;
        boolean enabled = true;
        Runnable posted;

        Entry(PendingAction action, long delayMs) {
            this.action = action;
            this.delayMs = delayMs;
        }
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<Activity, Entry> ENTRIES = new WeakHashMap<>();

    private PendingActionHelper() {
    }

    public static synchronized void schedule(Activity activity, PendingAction action, long delayMs) {
        cancel(ENTRIES.get(activity));
        Entry e = new Entry(action, delayMs);
        ENTRIES.put(activity, e);
        post(activity, e);
    }

    // A disabled action stays registered but is not run or rescheduled.
    public static synchronized void setEnabled(Activity activity, boolean enabled) {
        Entry e = ENTRIES.get(activity);
        if (e == null) {
            return;
        }
        e.enabled = enabled;
        if (!enabled) {
            cancel(e);
        }
    }

    // Starts the delay of the activity's action again.
    public static synchronized void reschedule(Activity activity) {
        Entry e = ENTRIES.get(activity);
        if (e == null || !e.enabled) {
            return;
        }
        cancel(e);
        post(activity, e);
    }

    private static void post(Activity activity, Entry e) {
        e.posted = () -> {
            if (e.enabled && ActivityUtils.isActivityValid(activity)) {
                e.action.run(activity);
            }
        };
        HANDLER.postDelayed(e.posted, e.delayMs);
    }

    private static void cancel(Entry e) {
        if (e != null && e.posted != null) {
            HANDLER.removeCallbacks(e.posted);
            e.posted = null;
        }
    }
}
