// Stand-in for the outside library com.pf.common: a Throwable that only carries a stack trace into logs; never thrown.
package com.pf.common.debug;

public class NotAnError extends Throwable {

    public NotAnError() {
        super("Not an error: stack trace only");
    }

    public NotAnError(String message) {
        super(message);
    }
}
