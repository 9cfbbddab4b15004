// Stand-in for the outside library com.cyberlink.beautycircle (the social library): sharing into the social feed.
package com.cyberlink.beautycircle.utility;

import android.app.Activity;
import android.content.Intent;

public final class ShareUtils {
    private static Intent lastHandledShare;

    private ShareUtils() {
    }

    public static boolean isShareIntent(Intent intent) {
        return intent != null && (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()));
    }

    /** Takes a shared item; the social feed it would be posted to is not part of this app. */
    public static void handleShareIntent(Activity activity, Intent intent) {
        if (isShareIntent(intent)) {
            lastHandledShare = intent;
        }
    }

    public static Intent getLastHandledShare() {
        return lastHandledShare;
    }
}
