// Stand-in for the outside library com.cyberlink.beautycircle (social network web pages): sends app events to the web pages that are listening.
package com.cyberlink.beautycircle.utility.js;

import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class YouCamEvent {
    private static final Set<JsBridge> bridges = new CopyOnWriteArraySet<>();

    private YouCamEvent() {
    }

    public static void register(JsBridge bridge) {
        if (bridge != null) {
            bridges.add(bridge);
        }
    }

    public static void unregister(JsBridge bridge) {
        bridges.remove(bridge);
    }

    public static boolean isRegistered(JsBridge bridge) {
        return bridges.contains(bridge);
    }

    /** Tells the page who is signed in to the shop. */
    public static void sendCredentials(JsBridge bridge, String userId, String token) {
        if (bridge == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject().put("userId", userId).put("token", token);
            bridge.call("YouCamEvent.onCredentials", json.toString());
        } catch (org.json.JSONException e) {
            // Both values are plain strings, so building the object cannot fail.
        }
    }

    /** Tells the page the address it was opened at. */
    public static void sendUrl(JsEventSender sender, String url) {
        if (sender == null) {
            return;
        }
        try {
            sender.send(new JsEventSender.JsEvent("url", new JSONObject().put("url", url)));
        } catch (org.json.JSONException e) {
            // A plain string always goes into the object.
        }
    }
}
