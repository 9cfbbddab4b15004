// Stand-in for the outside library com.pf.common: non-null checks.
package com.pf.common.helpers;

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
}
