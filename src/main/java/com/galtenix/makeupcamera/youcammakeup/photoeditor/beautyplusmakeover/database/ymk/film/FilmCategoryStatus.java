/*
 * Holds a film category's id, its last-change time and its badge time as fixed values. They are
 * given directly or read from JSON.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film;

import org.json.JSONObject;

/**
 * When a film category last changed and since when it shows a "new" badge.
 */
public class FilmCategoryStatus {
    private final long categoryId;
    private final long lastModified;
    private final long badgeTime;

    public FilmCategoryStatus(long categoryId, long lastModified, long badgeTime) {
        this.categoryId = categoryId;
        this.lastModified = lastModified;
        this.badgeTime = badgeTime;
    }

    /**
     * Each missing key becomes 0, so {"categoryId":5} yields lastModified 0 and badgeTime 0.
     */
    public FilmCategoryStatus(JSONObject json) {
        this(json.optLong("categoryId", 0L), json.optLong("lastModified", 0L), json.optLong("badgeTime", 0L));
    }

    public long getCategoryId() {
        return categoryId;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getBadgeTime() {
        return badgeTime;
    }
}
