// Stand-in for the outside library com.pf.common: small view/list helpers.
package com.pf.common.utility;

import java.util.ArrayList;
import java.util.List;

public final class ViewUtils {

    private ViewUtils() {
    }

    // The items of the first plus the second, which may be one item, an array or an iterable.
    @SuppressWarnings("unchecked")
    public static <T> List<T> concat(Iterable<? extends T> first, Object second) {
        List<T> out = new ArrayList<>();
        if (first != null) {
            for (T t : first) {
                out.add(t);
            }
        }
        if (second instanceof Iterable) {
            for (Object o : (Iterable<?>) second) {
                out.add((T) o);
            }
        } else if (second instanceof Object[]) {
            for (Object o : (Object[]) second) {
                out.add((T) o);
            }
        } else if (second != null) {
            out.add((T) second);
        }
        return out;
    }
}
