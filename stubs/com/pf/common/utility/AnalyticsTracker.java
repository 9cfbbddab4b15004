// Stand-in for the outside library com.pf.common: analytics events, kept in memory.
package com.pf.common.utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AnalyticsTracker {

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    private static volatile String source;

    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    // The source recorded with later events.
    public static void setSource(String s) {
        source = s;
    }

    public void logEvent(String name) {
        events.add(source == null ? name : name + "@" + source);
    }

    public List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
