// Stand-in for the outside library com.pf.heartbeat (periodic heartbeat work): runs each registered provider's work when its period has passed. Local work runs in the app; remote work hands its parameters to HeartbeatSender.
package com.pf.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public final class PfWorkManager {
    private static final String PREFS = "PfWorkManager";
    private static final List<WorkProvider> providers = new ArrayList<>();

    private PfWorkManager() {
    }

    /** What a heartbeat reports; one last-success time is kept per type. */
    public enum DataType {
        NOTIFICATION,
        CN_NOTIFICATION,
        FLUSH,
        LIVE,
        LOCATION,
        ONE_ON_ONE_REMIND
    }

    /** When a provider's work is due. Times are in milliseconds since the epoch. */
    public interface WorkConfig {
        long getPeriod();

        long getStartTime();

        long getCheckInterval();

        long getNextWakeupTime(long lastSuccessTime);

        boolean isExpired(long lastSuccessTime);

        DataType getDataType();
    }

    public interface WorkProvider {
        boolean isEnabled();

        /** The parameters a remote heartbeat sends. */
        Map<String, String> getParams();

        WorkConfig getWorkConfig();
    }

    /** A provider whose work runs in the app instead of being sent. */
    public abstract static class LocalWorkProvider implements WorkProvider {
        protected abstract void doWork();
    }

    /** The start of today, local time: periodic work is aligned to it. */
    public static long getBaseTime(long period) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static synchronized void register(WorkProvider provider) {
        providers.add(provider);
    }

    /** Runs the work of every enabled provider that is due, and records when it succeeded. */
    public static void runDueWork(Context context) {
        List<WorkProvider> snapshot;
        synchronized (PfWorkManager.class) {
            snapshot = new ArrayList<>(providers);
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (WorkProvider provider : snapshot) {
            WorkConfig config = provider.getWorkConfig();
            String key = config.getDataType().name();
            if (!provider.isEnabled() || !config.isExpired(prefs.getLong(key, 0))) {
                continue;
            }
            if (provider instanceof LocalWorkProvider) {
                ((LocalWorkProvider) provider).doWork();
            } else {
                HeartbeatSender.send(provider.getParams()).blockingAwait();
            }
            prefs.edit().putLong(key, System.currentTimeMillis()).apply();
        }
    }
}
