// Stand-in for the outside library com.pf.common: non-null checks and equality.
package com.pf.common.lang;

import java.util.Objects;

public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static <T> T checkNotNull(T value) {
        return Objects.requireNonNull(value);
    }

    public static <T> T checkNotNull(T value, Object message) {
        return Objects.requireNonNull(value, String.valueOf(message));
    }

    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
