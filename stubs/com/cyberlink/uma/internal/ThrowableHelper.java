// Stand-in for the outside analytics library com.cyberlink.uma: turns any Throwable into one a caller can throw unchecked.
package com.cyberlink.uma.internal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.ExecutionException;

public final class ThrowableHelper {

    private ThrowableHelper() {
    }

    /** Peels off the wrappers that only say "it failed elsewhere". */
    public static Throwable unwrap(Throwable t) {
        Throwable current = t;
        while ((current instanceof ExecutionException || current instanceof InvocationTargetException
                || current instanceof UndeclaredThrowableException) && current.getCause() != null) {
            current = current.getCause();
        }
        return current;
    }

    /** RuntimeExceptions come back as they are, Errors are thrown, anything else is wrapped. */
    public static RuntimeException toUnchecked(Throwable t) {
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        return new RuntimeException(t);
    }

    public static RuntimeException unchecked(Throwable t) {
        return toUnchecked(t);
    }
}
