/*
 * Holds one film's id, guid, title, thumbnail, link and last-change time. The values come either
 * from a JSON object or from the field defaults through the no-argument constructor. There are no
 * setters, so the getters only report what construction set.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film;

import org.json.JSONObject;

/**
 * One beauty tip film of a category.
 */
public class Film {
    private long id;
    /**
     * String fields start as empty strings, so an instance built with the no-argument constructor
     * holds "" rather than null.
     */
    private String guid = "";
    private String title = "";
    private String thumbnail = "";
    private String url = "";
    private long lastModified;

    public Film() {
    }

    /**
     * Each missing key falls back to 0 or "", so {"guid":"g1"} builds a film with id 0, an empty
     * title and lastModified 0.
     */
    public Film(JSONObject json) {
        this.id = json.optLong("id", 0L);
        this.guid = json.optString("guid", "");
        this.title = json.optString("title", "");
        this.thumbnail = json.optString("thumbnail", "");
        this.url = json.optString("url", "");
        this.lastModified = json.optLong("lastModified", 0L);
    }

    public long getId() {
        return id;
    }

    public String getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public long getLastModified() {
        return lastModified;
    }
}
