package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The analytics agent's settings: the one thread events are built and sent on, and the key they
 * are reported under.
 */
public final class CLFlurryAgentHelper {
    // One thread keeps events in the order they happened.
    public static final Scheduler eventScheduler = Schedulers.from(Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "CLFlurryAgentHelper-events");
        t.setDaemon(true);
        return t;
    }));
    public static final Scheduler EVENT_SCHEDULER = eventScheduler;
    public static final Scheduler SCHEDULER = eventScheduler;
    public static final Scheduler SEND_EVENT = eventScheduler;

    private static final String DEFAULT_KEY = "default";
    // Consultation (brand counter) mode reports under its own key.
    private static final String CONSULTATION_KEY = "consultation";
    private static volatile String apiKey = DEFAULT_KEY;

    private CLFlurryAgentHelper() {
    }

    /**
     * Moves reporting between the app's key and the consultation key.
     */
    public static void switchApiKey() {
        apiKey = DEFAULT_KEY.equals(apiKey) ? CONSULTATION_KEY : DEFAULT_KEY;
    }

    public static String getApiKey() {
        return apiKey;
    }
}
