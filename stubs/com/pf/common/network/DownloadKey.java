// Stand-in for the outside library com.pf.common: makes download keys from ids and addresses.
package com.pf.common.network;

public final class DownloadKey {

    private DownloadKey() {
    }

    public static final class Key extends Keys.Key {
        private Key(String value) {
            super(value);
        }

        /** The key of an id or address: its text form. */
        public static Key of(Object source) {
            return new Key(String.valueOf(source));
        }
    }

    public static final class Factory {
        private Factory() {
        }

        public static Keys.Key create(Object source) {
            return Key.of(source);
        }
    }
}
