/*
 * Stores a long and a short name for one category, with the rectangles of its cover and its title,
 * and only hands them back.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview;

import android.graphics.Rect;

/**
 * Where a category's cover and title sit on the category page, in the page's design pixels.
 */
public class CategoryInfo {
    private final String longName;
    private final Rect imageBounds;
    private final String name;
    private final Rect textBounds;

    /**
     * The Rects are stored as given, not copied, so a caller that changes one later also moves
     * this category.
     */
    public CategoryInfo(String longName, Rect imageBounds, String name, Rect textBounds) {
        this.longName = longName;
        this.imageBounds = imageBounds;
        this.name = name;
        this.textBounds = textBounds;
    }

    public String getLongName() {
        return this.longName;
    }

    public Rect getImageBounds() {
        return this.imageBounds;
    }

    public String getName() {
        return this.name;
    }

    public Rect getTextBounds() {
        return this.textBounds;
    }
}
