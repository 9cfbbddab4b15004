package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.content.Context;

import com.cyberlink.beautycircle.model.Country;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.AppContext;
import com.pf.common.utility.TextParser;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The country the user picked (else the device's), and how requests send it.
 */
public final class CountryParamHelper {

    private static final String PREFS = "country_param";
    private static final String KEY_COUNTRY = "country";

    private CountryParamHelper() {
    }

    /** Upper-case country code, e.g. "US"; the device's until the user picks one. */
    public static String getCountry() {
        Context context = AppContext.get();
        String picked = context == null ? null
                : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_COUNTRY, null);
        return picked == null || picked.isEmpty() ? Locale.getDefault().getCountry() : picked;
    }

    public static String getCountryCode() {
        return getCountry();
    }

    public static String getCountryName() {
        return getCountry();
    }

    public static String getCountryDisplayName() {
        return new Locale("", getCountry()).getDisplayCountry();
    }

    public static void setCountry(String country) {
        Context context = AppContext.get();
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_COUNTRY, country == null ? null : country.toUpperCase(Locale.US)).apply();
        }
    }

    public static void setCountry(com.cyberlink.beautycircle.model.Country country) {
        setCountry(country == null ? null : country.getCode());
    }

    /** Language and country, e.g. "en_US". */
    public static String getLanguage() {
        return getLanguageCode() + "_" + getCountry();
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /** "en_US" or "en-US" to {"en", "US"}; null when it can't be split, e.g. a bare "US". */
    public static String[] splitLocale(String locale) {
        String[] parts = locale == null ? new String[0] : locale.split("[_-]", 2);
        return parts.length == 2 ? parts : null;
    }

    /** Adds the country under key; nothing when it is unknown. */
    public static void addCountry(TextParser params, String key) {
        String country = getCountry();
        if (country != null && !country.isEmpty()) {
            params.add(key, country);
        }
    }

    public static void appendCountry(TextParser params, String key) {
        addCountry(params, key);
    }

    /** The countries the user can pick, named and sorted in the device's language. */
    public static ListenableFuture<List<Country>> fetchCountries() {
        final Locale display = Locale.getDefault();
        List<Country> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            countries.add(new Country(new Locale("", code), display));
        }
        final Collator collator = Collator.getInstance(display);
        Collections.sort(countries, (a, b) -> collator.compare(a.getName(), b.getName()));
        return Futures.immediateFuture(countries);
    }
}
