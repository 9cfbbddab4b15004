// Stand-in for the outside analytics library com.cyberlink.uma: keeps the events it is sent in memory.
package com.cyberlink.uma;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class UMA {

    private static final List<Map<String, String>> pending = new ArrayList<>();
    private static final List<Map<String, String>> sent = new ArrayList<>();

    private UMA() {
    }

    /** Queues one event (its name under "event" plus its attributes). */
    public static synchronized void send(Map<String, String> event) {
        pending.add(Collections.unmodifiableMap(event));
    }

    /** Moves the queued events to the sent list; there is no analytics server to send them to. */
    public static synchronized void flush() {
        sent.addAll(pending);
        pending.clear();
    }

    /** Whether events wait for the next flush. */
    public static synchronized boolean hasPending() {
        return !pending.isEmpty();
    }

    public static synchronized List<Map<String, String>> getSent() {
        return new ArrayList<>(sent);
    }
}
