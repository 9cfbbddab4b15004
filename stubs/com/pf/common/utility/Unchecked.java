// Stand-in for the outside library com.pf.common: lets a checked failure leave a method that may not declare it.
package com.pf.common.utility;

public final class Unchecked {

    private Unchecked() {
    }

    /** RuntimeExceptions come back as they are, Errors are thrown, anything else is wrapped. */
    public static RuntimeException of(Throwable t) {
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        return new RuntimeException(t);
    }

    public static RuntimeException wrap(Throwable t) {
        return of(t);
    }
}
