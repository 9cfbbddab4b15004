// Stand-in for the outside library com.pf.common: argument checks, hashing and unchecked rethrow.
package com.pf.common.base;

import java.util.Arrays;

public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static <T> T checkNotNull(T value, Object message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }

    // Errors are thrown as they are; runtime exceptions are returned; others are wrapped.
    public static RuntimeException wrap(Throwable t) {
        if (t instanceof Error) {
            throw (Error) t;
        }
        return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }
}
