/*
 * Joins a collection into one string by appending each element's text in iteration order. Both
 * join and the one-argument format use a comma and end in the two-argument format.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities;

import java.util.Collection;

/**
 * How id lists go into one request parameter.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** Comma-separated, in iteration order; null gives "". */
    public static String join(Collection<?> values) {
        return format(values, ",");
    }

    public static String format(Collection<?> values) {
        return join(values);
    }

    public static String format(Collection<?> values, String separator) {
        if (values == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            // The separator goes before each value but the first. The check is on the text built
            // so far, so ["", "b"] gives "b". A null element is written as "null".
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(value);
        }
        return sb.toString();
    }
}
