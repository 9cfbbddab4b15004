/*
 * Joins two arrays of one element type into a new array.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import java.util.Arrays;

public abstract class ArrayUtils {

    public static <T> T[] concat(final T[] first, final T[] second) {
        // copyOf keeps first's runtime array type and pads with nulls, which arraycopy overwrites;
        // lengths 2 and 3 give 5.
        T[] x = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, x, first.length, second.length);
        return x;
    }

}
