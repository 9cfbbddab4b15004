// Stand-in for the outside library com.pf.common: list concatenation.
package com.pf.common.utility;

import java.util.ArrayList;
import java.util.List;

public final class IterableUtils {

    private IterableUtils() {
    }

    public static <T> List<T> concat(Iterable<? extends T> first, Iterable<? extends T> second) {
        List<T> out = new ArrayList<>();
        for (T t : first) {
            out.add(t);
        }
        for (T t : second) {
            out.add(t);
        }
        return out;
    }
}
