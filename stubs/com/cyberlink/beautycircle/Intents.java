// Stand-in for the outside library com.cyberlink.beautycircle (social network): opens links in the apps that handle them.
package com.cyberlink.beautycircle;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public final class Intents {

    private Intents() {
    }

    /** Hands the link to the app that handles it; false when none does. */
    public static boolean openUri(Activity activity, Uri uri) {
        if (activity == null || uri == null) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
