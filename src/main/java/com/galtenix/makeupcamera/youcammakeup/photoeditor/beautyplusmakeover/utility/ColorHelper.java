/*
 * Resolves a color resource through the application's Resources. From API 23 (M) it uses the
 * theme-aware overload with a null theme, and below that it uses the single-argument form.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.annotation.TargetApi;
import android.os.Build;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;

public class ColorHelper {
    @TargetApi(Build.VERSION_CODES.M)
    public static int getColor2(final int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Globals.getInstance().getResources().getColor(resId, null);
        }
        return Globals.getInstance().getResources().getColor(resId);
    }
}
