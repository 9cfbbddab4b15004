// Stand-in for the outside library com.cyberlink.beautycircle (social network web pages): sends the app's events to a
// web page's script, as JSON handed to the page's event function.
package com.cyberlink.beautycircle.utility.js;

import com.google.gson.Gson;

public final class BCJsHelper {
    /** The page's function that takes the app's events. */
    public static final String EVENT_FUNCTION = "window.onAppEvent";
    private static final Gson gson = new Gson();

    private BCJsHelper() {
    }

    public static void sendEvent(JsBridge target, Object event) {
        target.call(EVENT_FUNCTION, gson.toJson(event));
    }
}
