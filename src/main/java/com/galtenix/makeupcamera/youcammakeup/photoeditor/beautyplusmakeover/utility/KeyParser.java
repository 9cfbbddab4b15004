package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

/**
 * Reads the brand key a consultation build carries after its version name: "1.2.0-US123" is a
 * build for country "US" and brand "123". A version without a key gives a null country and an
 * empty brand id.
 */
public final class KeyParser {

    public static final class Result {
        public final String country;
        public final String brandId;

        Result(String country, String brandId) {
            this.country = country;
            this.brandId = brandId;
        }
    }

    private KeyParser() {
    }

    public static Result parse(String version) {
        if (version == null) {
            return new Result(null, "");
        }
        final int dash = version.lastIndexOf('-');
        final String key = dash >= 0 ? version.substring(dash + 1) : "";
        // A two-letter country code, then the brand id.
        if (key.length() < 3 || !Character.isLetter(key.charAt(0)) || !Character.isLetter(key.charAt(1))) {
            return new Result(null, "");
        }
        return new Result(key.substring(0, 2).toUpperCase(java.util.Locale.US), key.substring(2));
    }
}
