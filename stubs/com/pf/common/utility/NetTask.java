// Stand-in for the outside library com.pf.common: the debug history of network requests, newest last.
package com.pf.common.utility;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class NetTask {

    private static final int MAX_RECORDS = 200;

    private static final Map<String, NetTaskRecord> RECORDS = new LinkedHashMap<String, NetTaskRecord>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, NetTaskRecord> eldest) {
            return size() > MAX_RECORDS;
        }
    };

    private NetTask() {
    }

    // The network layer records each request under its own id.
    public static void record(String id, NetTaskRecord record) {
        synchronized (RECORDS) {
            RECORDS.put(id, record);
        }
    }

    public static Map<String, NetTaskRecord> getRecords() {
        synchronized (RECORDS) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(RECORDS));
        }
    }
}
