// Stand-in for the outside library com.pf.common: keys that tell one download from another.
package com.pf.common.network;

public final class Keys {

    private Keys() {
    }

    /** Two downloads with equal keys are the same download. */
    public static class Key {
        private final String value;

        protected Key(String value) {
            this.value = value == null ? "" : value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key && ((Key) o).value.equals(value);
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
