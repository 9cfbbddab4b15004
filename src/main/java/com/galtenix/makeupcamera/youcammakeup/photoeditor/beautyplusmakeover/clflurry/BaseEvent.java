package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * An analytics event: a name and its parameters. Sent events are kept in memory, tagged with the
 * session they belong to.
 */
public class BaseEvent {
    public static final String EXTRA_EVENT_SESSION_ID = "EventSessionId";
    private static final int MAX_KEPT = 1000;
    private static final List<BaseEvent> sentEvents = Collections.synchronizedList(new ArrayList<BaseEvent>());
    private static volatile String eventSessionId = UUID.randomUUID().toString();

    private final String name;
    private final Map<String, String> params = new LinkedHashMap<>();

    public BaseEvent(String name) {
        this.name = name;
    }

    /**
     * A launch that carries a session id (from a notification or deep link) continues it; any
     * other launch starts a new session.
     */
    public static void setupEventSessionId(Intent intent) {
        String id = intent != null ? intent.getStringExtra(EXTRA_EVENT_SESSION_ID) : null;
        eventSessionId = TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id;
    }

    public static String getEventSessionId() {
        return eventSessionId;
    }

    public static List<BaseEvent> getSentEvents() {
        synchronized (sentEvents) {
            return new ArrayList<>(sentEvents);
        }
    }

    protected final void put(String key, Object value) {
        params.put(key, value == null ? "" : String.valueOf(value));
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParams() {
        return Collections.unmodifiableMap(params);
    }

    public void send() {
        put("session_id", eventSessionId);
        synchronized (sentEvents) {
            if (sentEvents.size() >= MAX_KEPT) {
                sentEvents.remove(0);
            }
            sentEvents.add(this);
        }
    }
}
