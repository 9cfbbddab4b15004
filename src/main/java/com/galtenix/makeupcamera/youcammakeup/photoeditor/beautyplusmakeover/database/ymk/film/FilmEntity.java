/*
 * Reads one film's id, description, source, link and thumbnail from JSON once. The two addresses
 * are kept as parsed Uri objects, and all fields are final.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film;

import android.net.Uri;

import org.json.JSONObject;

/**
 * One beauty film (a short tutorial) as the service lists it.
 */
public class FilmEntity {
    private final long id;
    private final String description;
    private final String source;
    private final Uri linkUri;
    private final Uri thumbnailUri;

    public FilmEntity(JSONObject json) {
        // Prefers "filmId", then "id", then -1: {"id":7} gives 7, and {"filmId":2,"id":7} gives 2.
        id = json.optLong("filmId", json.optLong("id", -1L));
        description = json.optString("description", "");
        source = json.optString("source", "");
        // optString never yields null here, so a missing link is parsed from "" and the getter
        // still returns a Uri object, never null.
        linkUri = Uri.parse(json.optString("link", ""));
        thumbnailUri = Uri.parse(json.optString("thumbnail", ""));
    }

    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getSource() {
        return source;
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }
}
