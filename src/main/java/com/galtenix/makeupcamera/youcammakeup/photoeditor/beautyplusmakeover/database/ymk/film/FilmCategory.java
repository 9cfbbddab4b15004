/*
 * Holds one film category's id, name, thumbnail and film count. The values are read from JSON or
 * left at the field defaults by the no-argument constructor.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film;

import org.json.JSONObject;

/**
 * A category of beauty tip films.
 */
public class FilmCategory {
    private long id;
    private String name = "";
    private String thumbnail = "";
    private long totalCount;

    public FilmCategory() {
    }

    /**
     * Missing keys become 0 or "", so {"id":3} gives an unnamed category with totalCount 0 rather
     * than failing.
     */
    public FilmCategory(JSONObject json) {
        this.id = json.optLong("id", 0L);
        this.name = json.optString("name", "");
        this.thumbnail = json.optString("thumbnail", "");
        this.totalCount = json.optLong("totalCount", 0L);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public long getTotalCount() {
        return totalCount;
    }
}
