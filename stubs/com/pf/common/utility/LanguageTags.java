// Stand-in for the outside library com.pf.common: locale to IETF language tag.
package com.pf.common.utility;

import java.util.Locale;

public final class LanguageTags {

    private LanguageTags() {
    }

    public static String toTag(Locale locale) {
        return locale.toLanguageTag();
    }
}
