// Stand-in for the outside library com.cyberlink.beautycircle (the social library): its analytics events are kept in memory here.
package com.cyberlink.beautycircle.controller.clflurry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BcEventLog {
    private static final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    private BcEventLog() {
    }

    static void record(String name, Object... keysAndValues) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("event", name);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            event.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        events.add(event);
    }

    public static List<Map<String, Object>> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
