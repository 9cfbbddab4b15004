// Stand-in for the outside library com.pf.common: any Throwable as an Exception.
package com.pf.common.utility;

public final class ThrowableUtils {

    private ThrowableUtils() {
    }

    public static Exception toException(Throwable t) {
        return ExceptionUtils.toException(t);
    }
}
