// Stand-in for the outside library com.pf.common: non-null checks, equality, hashing and number-text cleanup.
package com.pf.common.helper;

import java.util.Arrays;
import java.util.Objects;

public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static <T> T checkNotNull(T value) {
        return Objects.requireNonNull(value);
    }

    public static <T> T checkNotNull(T value, Object message) {
        return Objects.requireNonNull(value, String.valueOf(message));
    }

    public static <T> T requireNonNull(T value) {
        return Objects.requireNonNull(value);
    }

    // The value itself, checked to be non-null.
    public static <T> T from(T value) {
        return Objects.requireNonNull(value);
    }

    public static <T> T findView(T view) {
        return Objects.requireNonNull(view);
    }

    public static boolean isSame(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }

    // Trimmed number text; null or blank becomes "0".
    public static String normalize(String text) {
        if (text == null || text.trim().isEmpty()) {
            return "0";
        }
        return text.trim();
    }
}
