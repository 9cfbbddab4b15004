// Stand-in for the outside library com.pf.common: null-safe equality.
package com.pf.common.lang;

import java.util.Objects;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
