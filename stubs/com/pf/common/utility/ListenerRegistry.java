// Stand-in for the outside library com.pf.common: listeners kept by their listener type.
package com.pf.common.utility;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerRegistry {
    private final Map<Class<?>, List<Object>> listeners = new ConcurrentHashMap<>();

    public <L extends Listener> void add(Class<L> type, L listener) {
        List<Object> list = this.listeners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>());
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public <L extends Listener> void remove(Class<L> type, L listener) {
        List<Object> list = this.listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    // Calls back every listener of the type, in the order they were added. A listener may remove
    // itself while being called.
    public <L extends Listener> void dispatch(Class<L> type, Callback<L> callback) {
        List<Object> list = this.listeners.get(type);
        if (list == null) {
            return;
        }
        for (Object listener : list) {
            callback.call(type.cast(listener));
        }
    }

    public interface Listener {
    }

    public interface Callback<L> {
        void call(L listener);
    }
}
