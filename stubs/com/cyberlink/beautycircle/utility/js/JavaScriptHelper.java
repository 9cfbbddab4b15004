// Stand-in for the outside library com.cyberlink.beautycircle (social network web pages): what a task run for a page's
// script hands back to it.
package com.cyberlink.beautycircle.utility.js;

public final class JavaScriptHelper {
    private JavaScriptHelper() {
    }

    /** A task's outcome as the page reads it: ok, a message, and any data. */
    public static final class Result {
        public final boolean ok;
        public final String message;
        public final Object data;

        private Result(boolean ok, String message, Object data) {
            this.ok = ok;
            this.message = message;
            this.data = data;
        }

        public static Result success(Object data) {
            return new Result(true, "", data);
        }

        public static Result error(String message) {
            return new Result(false, message, null);
        }
    }
}
