// Stand-in for the outside library com.pf.common: non-null checks.
package com.pf.common.check;

import java.util.Objects;

public final class Checks {

    private Checks() {
    }

    public static <T> T checkNotNull(T value) {
        return Objects.requireNonNull(value);
    }

    public static <T> T checkNotNull(T value, Object message) {
        return Objects.requireNonNull(value, String.valueOf(message));
    }

    public static <T> T notNull(T value) {
        return Objects.requireNonNull(value);
    }

    public static <T> T notNull(T value, Object message) {
        return Objects.requireNonNull(value, String.valueOf(message));
    }

    public static <T> T requireNonNull(T value) {
        return Objects.requireNonNull(value);
    }
}
