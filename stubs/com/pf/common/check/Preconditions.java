// Stand-in for the outside library com.pf.common: non-null checks.
package com.pf.common.check;

import java.util.Objects;

public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T checkNotNull(T value) {
        return Objects.requireNonNull(value);
    }
}
