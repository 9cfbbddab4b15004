// Stand-in for the outside library com.pf.common: list concatenation.
package com.pf.common.utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ListUtils {

    private ListUtils() {
    }

    public static <T> List<T> concat(Collection<? extends T> first, Collection<? extends T> second) {
        List<T> out = new ArrayList<>(first);
        out.addAll(second);
        return out;
    }
}
