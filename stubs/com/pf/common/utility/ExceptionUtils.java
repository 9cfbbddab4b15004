// Stand-in for the outside library com.pf.common: rethrows checked exceptions unchecked.
package com.pf.common.utility;

public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    // Errors are thrown as they are; runtime exceptions are returned; others are wrapped.
    public static RuntimeException propagate(Throwable t) {
        if (t instanceof Error) {
            throw (Error) t;
        }
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        return new RuntimeException(t);
    }

    public static RuntimeException asUnchecked(Throwable t) {
        return propagate(t);
    }

    public static RuntimeException wrap(Throwable t) {
        return propagate(t);
    }

    public static Exception toException(Throwable t) {
        return t instanceof Exception ? (Exception) t : new Exception(t);
    }
}
