package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.hairdye;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which hair dye tutorials were shown in this session, so each shows once.
 */
public final class TutorialHelper {
    private static final Map<String, Boolean> shown = new ConcurrentHashMap<>();

    private TutorialHelper() {
    }

    public static boolean isShown(String tutorial) {
        return shown.containsKey(tutorial);
    }

    public static void markShown(String tutorial) {
        shown.put(tutorial, Boolean.TRUE);
    }

    public static void clearMap() {
        shown.clear();
    }
}
