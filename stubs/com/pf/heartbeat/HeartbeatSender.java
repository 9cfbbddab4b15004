// Stand-in for the outside library com.pf.heartbeat (periodic heartbeat work): sends heartbeat parameters to the maker's collection server. There is no such server here, so what would be sent is kept in memory.
package com.pf.heartbeat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;

public final class HeartbeatSender {
    private static final List<Map<String, String>> sent = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private HeartbeatSender() {
    }

    public static Completable send(Map<String, String> params) {
        final Map<String, String> copy = new HashMap<>(params);
        return Completable.fromRunnable(() -> sent.add(copy));
    }

    public static List<Map<String, String>> getSent() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }
}
