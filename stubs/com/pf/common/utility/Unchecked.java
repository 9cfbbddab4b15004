// Stand-in for the outside library com.pf.common: rethrows any Throwable unchecked.
package com.pf.common.utility;

public final class Unchecked {

    private Unchecked() {
    }

    // Errors are thrown as they are; runtime exceptions are returned; others are wrapped.
    public static RuntimeException of(Throwable t) {
        return ExceptionUtils.propagate(t);
    }

    public static RuntimeException wrap(Throwable t) {
        return of(t);
    }
}
