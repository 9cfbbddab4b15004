// Stand-in for the outside library com.pf.common: non-null checks and equality.
package com.pf.common.checks;

import java.util.Objects;

public final class Checks {

    private Checks() {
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

    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
