// Stand-in for the outside library com.pf.common: analytics events, kept in memory.
package com.pf.common.utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EventTracker {

    private static final EventTracker INSTANCE = new EventTracker();
    private static volatile String tag;

    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    // The tag recorded with later events.
    public static void logTag(String t) {
        tag = t;
    }

    public void logEvent(String name) {
        events.add(tag == null ? name : name + "@" + tag);
    }

    public List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
