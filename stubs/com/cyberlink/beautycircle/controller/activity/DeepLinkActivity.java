// Stand-in for the outside library com.cyberlink.beautycircle (the social library): its deep-link entry. The social pages it would open are not part of this app, so it only remembers the last link it was given.
package com.cyberlink.beautycircle.controller.activity;

public final class DeepLinkActivity {
    private static volatile String lastHandledUrl;

    private DeepLinkActivity() {
    }

    public static void handleUrl(String url) {
        lastHandledUrl = url;
    }

    public static String getLastHandledUrl() {
        return lastHandledUrl;
    }
}
