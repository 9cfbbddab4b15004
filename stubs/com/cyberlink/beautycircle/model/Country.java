// Stand-in for the outside library com.cyberlink.beautycircle (the social library): a country the user can pick, named in the display language.
package com.cyberlink.beautycircle.model;

import java.util.Locale;

public class Country {
    private final Locale locale;
    private final Locale displayLocale;

    public Country(Locale locale, Locale displayLocale) {
        this.locale = locale;
        this.displayLocale = displayLocale;
    }

    /** Upper-case country code, e.g. "US". */
    public String getCode() {
        return locale.getCountry();
    }

    public String getName() {
        return locale.getDisplayCountry(displayLocale);
    }

    public Locale getLocale() {
        return locale;
    }

    @Override
    public String toString() {
        return getName();
    }
}
