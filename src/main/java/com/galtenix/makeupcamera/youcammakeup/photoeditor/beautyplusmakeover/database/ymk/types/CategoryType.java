package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types;

import java.util.Locale;

/**
 * The download categories of makeup content, each with the id the server knows it by.
 */
public enum CategoryType {
    LOOKS(1L),
    EYE_LINES(2L),
    WIGS(3L),
    EYE_WEAR(4L),
    HAIR_BAND(5L),
    NECKLACE(6L),
    EARRINGS(7L),
    HAT(8L),
    FACE_PAINT(9L),
    COLLAGES(10L),
    EFFECTS(11L);

    private final long id;

    CategoryType(long id) {
        this.id = id;
    }

    public static long toCategoryId(CategoryType type) {
        return type.id;
    }

    public static long getCategoryId(CategoryType type) {
        return type.id;
    }

    public static long getId(CategoryType type) {
        return type.id;
    }

    // The key naming the category in download requests, e.g. "eye_wear".
    public static String toKey(CategoryType type) {
        return type.name().toLowerCase(Locale.US);
    }

    // The key of the category with this id; empty for an id no category has.
    public static String toKey(long categoryId) {
        for (CategoryType type : values()) {
            if (type.id == categoryId) {
                return toKey(type);
            }
        }
        return "";
    }
}
