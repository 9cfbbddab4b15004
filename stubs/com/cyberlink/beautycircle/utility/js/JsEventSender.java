// Stand-in for the outside library com.cyberlink.beautycircle (social network web pages): sends named events with a JSON
// payload to the script of one web page, as YouCamEvent.on(name, payload).
package com.cyberlink.beautycircle.utility.js;

import android.webkit.WebView;

import org.json.JSONObject;

public class JsEventSender extends JsBridge {

    /** One event for the page: its name and what it carries. */
    public static class JsEvent {
        private final String name;
        private final JSONObject payload;

        public JsEvent(String name, JSONObject payload) {
            this.name = name;
            this.payload = payload != null ? payload : new JSONObject();
        }

        public String getName() {
            return name;
        }

        public JSONObject getPayload() {
            return payload;
        }
    }

    public JsEventSender(WebView webView) {
        super(webView);
    }

    public void send(JsEvent event) {
        if (event != null) {
            call("YouCamEvent.on", JSONObject.quote(event.getName()) + "," + event.getPayload());
        }
    }
}
