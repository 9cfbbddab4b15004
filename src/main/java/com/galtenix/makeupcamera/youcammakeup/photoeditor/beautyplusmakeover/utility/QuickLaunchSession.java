package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells the parts that depend on the quick launch mode (console, brand or standard) that the
 * mode has changed, so they reload what they show.
 */
public final class QuickLaunchSession {

    public interface Listener {
        void onSessionChanged();
    }

    private static final Set<Listener> listeners = new CopyOnWriteArraySet<>();

    private QuickLaunchSession() {
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static void onSessionChanged() {
        for (Listener listener : listeners) {
            listener.onSessionChanged();
        }
    }
}
