// Stand-in for the outside library com.pf.heartbeat (periodic heartbeat work): runs each registered provider's work when
// its period has passed, checking again at the shortest check interval of the providers. Local work runs in the app;
// remote work hands its parameters to HeartbeatSender.
package com.pf.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public final class PfWorkManager {
    private static final String PREFS = "PfWorkManager";
    private static final PfWorkManager INSTANCE = new PfWorkManager();
    // One provider per data type; a later registration replaces an earlier one.
    private static final Map<DataType, WorkProvider> providers = new LinkedHashMap<>();
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "heartbeat");
        // The heartbeat never keeps the process alive.
        t.setDaemon(true);
        return t;
    });
    private static Context appContext;
    private static ScheduledFuture<?> checks;

    private PfWorkManager() {
    }

    public static PfWorkManager getInstance() {
        return INSTANCE;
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
        providers.put(provider.getWorkConfig().getDataType(), provider);
    }

    /**
     * Runs the due work now and then checks again, on the heartbeat thread, every shortest check
     * interval of the registered providers.
     */
    public static synchronized void start(Context context) {
        appContext = context.getApplicationContext();
        if (checks != null) {
            checks.cancel(false);
        }
        long interval = Long.MAX_VALUE;
        for (WorkProvider provider : snapshot()) {
            interval = Math.min(interval, Math.max(provider.getWorkConfig().getCheckInterval(), TimeUnit.MINUTES.toMillis(1)));
        }
        if (interval == Long.MAX_VALUE) {
            return;
        }
        checks = scheduler.scheduleWithFixedDelay(() -> {
            try {
                runDueWork(appContext);
            } catch (Throwable e) {
                // A failed heartbeat is tried again at the next check; the app goes on.
                Log.e("PfWorkManager", "heartbeat", e);
            }
        }, 0, interval, TimeUnit.MILLISECONDS);
    }

    private static synchronized List<WorkProvider> snapshot() {
        return new ArrayList<>(providers.values());
    }

    /** Runs the work of every enabled provider that is due, and records when it succeeded. */
    public static void runDueWork(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (WorkProvider provider : snapshot()) {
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

    /** Each registered work with its state, read off the main thread. */
    public Single<List<WorkInfo>> getWorkInfoList() {
        return Single.fromCallable(() -> {
            SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            List<WorkInfo> infos = new ArrayList<>();
            for (WorkProvider provider : snapshot()) {
                WorkConfig config = provider.getWorkConfig();
                long lastSuccess = prefs.getLong(config.getDataType().name(), 0);
                infos.add(new WorkInfo(config.getDataType().name(), provider.isEnabled(), lastSuccess, config.getNextWakeupTime(lastSuccess)));
            }
            return infos;
        }).subscribeOn(Schedulers.io());
    }
}
