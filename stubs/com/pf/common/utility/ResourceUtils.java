// Stand-in for the outside library com.pf.common: reads the application's resources.
package com.pf.common.utility;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.pf.common.AppContext;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    private static Resources res() {
        return AppContext.get().getResources();
    }

    public static String getString(int id) {
        return res().getString(id);
    }

    public static String getString(int id, Object... args) {
        return res().getString(id, args);
    }

    public static String e(int id) {
        return getString(id);
    }

    public static String a(int id, Object... args) {
        return getString(id, args);
    }

    public static int getColor(int id) {
        return res().getColor(id, null);
    }

    public static int c(int id) {
        return getColor(id);
    }

    public static Drawable getDrawable(int id) {
        return res().getDrawable(id, null);
    }

    // Rounded to whole pixels; callers use it both as int and as float.
    public static int getDimension(int id) {
        return Math.round(res().getDimension(id));
    }

    public static int getDimensionPixelSize(int id) {
        return res().getDimensionPixelSize(id);
    }

    public static float getDimensionSum(int[] ids) {
        float sum = 0f;
        for (int id : ids) {
            sum += res().getDimension(id);
        }
        return sum;
    }

    public static int getScreenWidth() {
        return res().getDisplayMetrics().widthPixels;
    }
}
