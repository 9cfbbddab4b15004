// Stand-in for the outside library com.pf.common: ids of SKU sessions, each with its own SKU cache.
package com.pf.common.utility;

import java.util.UUID;

public final class SkuSessionIds {
    private static final String DEFAULT = "default";
    private static volatile String current = DEFAULT;

    private SkuSessionIds() {
    }

    public static String getDefault() {
        return DEFAULT;
    }

    public static String current() {
        return current;
    }

    // A new id becomes the current session.
    public static String create() {
        String id = UUID.randomUUID().toString();
        current = id;
        return id;
    }

    public static void reset() {
        current = DEFAULT;
    }
}
