// Stand-in for the outside library com.pf.common: null-safe collection helpers.
package com.pf.common.utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    // Short name of isEmpty used by older callers.
    public static boolean a(Collection<?> c) {
        return isEmpty(c);
    }

    public static <T> List<T> combine(Collection<? extends T> first, Collection<? extends T> second) {
        List<T> out = new ArrayList<>();
        if (first != null) {
            out.addAll(first);
        }
        if (second != null) {
            out.addAll(second);
        }
        return out;
    }
}
