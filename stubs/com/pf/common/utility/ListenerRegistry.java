// Stand-in for the outside library com.pf.common: listeners registered per listener type and called together.
package com.pf.common.utility;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerRegistry {

    public interface Listener {
    }

    public interface Callback<L> {
        void call(L listener);
    }

    private final Map<Class<?>, List<Object>> listeners = new ConcurrentHashMap<>();

    public <L extends Listener> void add(Class<L> type, L listener) {
        List<Object> list = listeners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>());
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public <L extends Listener> void remove(Class<L> type, L listener) {
        List<Object> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    public <L extends Listener> void dispatch(Class<L> type, Callback<L> callback) {
        List<Object> list = listeners.get(type);
        if (list == null) {
            return;
        }
        for (Object l : list) {
            callback.call(type.cast(l));
        }
    }
}
