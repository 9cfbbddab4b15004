// Stand-in for the outside library com.pf.common: the app's current locale and locale codes like "en_US".
package com.pf.common.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.pf.common.AppContext;

import java.util.Locale;

public final class LocaleUtils {

    private LocaleUtils() {
    }

    public static Locale getDefaultLocale() {
        return Locale.getDefault();
    }

    public static Locale getLocale() {
        Context c = AppContext.get();
        if (c == null) {
            return Locale.getDefault();
        }
        Locale l = c.getResources().getConfiguration().getLocales().get(0);
        return l != null ? l : Locale.getDefault();
    }

    public static Locale getCurrentLocale() {
        return getLocale();
    }

    // Language and country joined by '_', as the server expects.
    public static String getLocaleCode() {
        Locale l = getLocale();
        return l.getCountry().isEmpty() ? l.getLanguage() : l.getLanguage() + "_" + l.getCountry();
    }

    public static boolean isChinaLocale() {
        Locale l = getLocale();
        return "zh".equals(l.getLanguage()) && "CN".equalsIgnoreCase(l.getCountry());
    }

    // Accepts "en", "en_US" and "en-US".
    public static Locale toLocale(String code) {
        if (code == null || code.isEmpty()) {
            return Locale.getDefault();
        }
        String[] parts = code.split("[_-]");
        if (parts.length == 1) {
            return new Locale(parts[0]);
        }
        if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }

    // Sets the locale on the context's and the application's resources; recreates an activity if asked.
    @SuppressWarnings("deprecation")
    public static void applyLocale(Context context, Locale locale, boolean recreate) {
        if (locale == null) {
            return;
        }
        Locale.setDefault(locale);
        update(context.getResources(), locale);
        Context app = context.getApplicationContext();
        if (app != null && app != context) {
            update(app.getResources(), locale);
        }
        if (recreate && context instanceof Activity) {
            ((Activity) context).recreate();
        }
    }

    @SuppressWarnings("deprecation")
    private static void update(Resources res, Locale locale) {
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
