// Stand-in for the outside library com.pf.common: ids of SKU sessions; a session is keyed by the app's locale code.
package com.pf.common.utility;

import java.util.UUID;

public final class SkuSessionIds {

    // Sessions fall back to this locale.
    private static final String DEFAULT = "en_US";

    private SkuSessionIds() {
    }

    public static String current() {
        return LocaleUtils.getLocaleCode();
    }

    public static String get() {
        return current();
    }

    public static String getId() {
        return current();
    }

    public static String getLanguage() {
        return current();
    }

    public static String getLocaleString() {
        return current();
    }

    public static String getDefault() {
        return DEFAULT;
    }

    // A new id for one download session.
    public static String create() {
        return UUID.randomUUID().toString();
    }
}
