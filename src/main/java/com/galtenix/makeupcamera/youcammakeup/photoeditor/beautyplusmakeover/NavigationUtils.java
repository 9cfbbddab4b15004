package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

import android.app.Activity;
import android.content.Intent;

/**
 * Where a screen goes back to: the intent its opener put in as the back target.
 */
public final class NavigationUtils {

    private NavigationUtils() {
    }

    public static boolean hasReturnIntent(Activity activity) {
        return getReturnIntent(activity) != null;
    }

    // Null when the screen was opened without a back target.
    public static Intent getReturnIntent(Activity activity) {
        Intent intent = activity != null ? activity.getIntent() : null;
        return intent != null ? intent.<Intent>getParcelableExtra(activity.getString(R.string.BACK_TARGET_INTENT)) : null;
    }
}
