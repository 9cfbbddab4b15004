// Stand-in for the outside library com.pf.common: non-null checks.
package com.pf.common.f;

import java.util.Objects;

public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static <T> T requireNonNull(T value) {
        return Objects.requireNonNull(value);
    }
}
