// Stand-in for the outside library com.pf.common: a debug log line, optionally with the caller's stack trace.
package com.pf.common.utility;

import com.pf.common.debug.NotAnError;

public final class TraceLogger {

    public static final class Builder {
        private String message = "";
        private boolean stackTrace;

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder includeStackTrace() {
            stackTrace = true;
            return this;
        }

        public TraceLogger build() {
            return new TraceLogger(message, stackTrace ? new NotAnError(message) : null);
        }
    }

    private final String message;
    private final Throwable trace;

    private TraceLogger(String message, Throwable trace) {
        this.message = message;
        this.trace = trace;
    }

    public void print() {
        if (trace != null) {
            Log.d("TraceLogger", message, trace);
        } else {
            Log.d("TraceLogger", message);
        }
    }
}
