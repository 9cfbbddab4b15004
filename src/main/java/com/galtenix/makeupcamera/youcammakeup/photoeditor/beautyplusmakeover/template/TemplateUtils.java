package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Versions of the makeup template formats this app reads, and the signal that installed
 * templates changed.
 */
public final class TemplateUtils {
    // Stored with the SKU list; a different stored value means the SKUs must be refreshed.
    public static final float TEMPLATE_VERSION = 4.0F;
    public static final float MAKEUP_VERSION = 4.0F;
    public static final float TREE_VERSION = 1.0F;
    public static float makeupVersion = MAKEUP_VERSION;
    public static float contentVersion = 1.0F;

    private static final CopyOnWriteArrayList<Runnable> refreshListeners = new CopyOnWriteArrayList<>();

    private TemplateUtils() {
    }

    public static void addRefreshListener(Runnable listener) {
        refreshListeners.addIfAbsent(listener);
    }

    public static void removeRefreshListener(Runnable listener) {
        refreshListeners.remove(listener);
    }

    // Tells the panels showing templates to read them again.
    public static void refreshTemplates() {
        for (Runnable listener : refreshListeners) {
            listener.run();
        }
    }
}
