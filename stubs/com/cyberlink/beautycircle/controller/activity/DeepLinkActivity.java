// Stand-in for the outside library com.cyberlink.beautycircle (social network): the screen deep links arrive at; it passes the link on to the app that handles it.
package com.cyberlink.beautycircle.controller.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

public class DeepLinkActivity extends Activity {
    private static volatile String lastHandledUrl;

    /** A link met inside a web page; the social pages it would open are not part of this app, so it is only remembered. */
    public static void handleUrl(String url) {
        lastHandledUrl = url;
    }

    public static String getLastHandledUrl() {
        return lastHandledUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getData() != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, getIntent().getData()).setPackage(getPackageName()));
            } catch (ActivityNotFoundException e) {
                // Nothing in the app handles the link; the screen just closes.
            }
        }
        finish();
    }
}
