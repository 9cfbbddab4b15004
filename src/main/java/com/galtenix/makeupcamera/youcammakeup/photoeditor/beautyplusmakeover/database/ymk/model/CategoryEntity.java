package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.model;

import android.graphics.Rect;

import org.json.JSONObject;

import java.net.URI;

/**
 * One look category of the "more makeup" page: its names, cover image, and where the image and
 * its caption sit on the page.
 */
public class CategoryEntity {
    private final long id;
    private final String name;
    private final String longName;
    private final URI coverUri;
    private final Rect imageBounds;
    private final Rect textBounds;

    public CategoryEntity(JSONObject json) {
        id = json.optLong("categoryId", -1L);
        name = json.optString("name", "");
        longName = json.optString("longName", name);
        String cover = json.optString("coverImgURL", "");
        coverUri = cover.isEmpty() ? null : URI.create(cover);
        imageBounds = bounds(json, "x", "y", "w", "h");
        textBounds = bounds(json, "textX", "textY", "textW", "textH");
    }

    private static Rect bounds(JSONObject json, String x, String y, String w, String h) {
        int left = json.optInt(x, 0);
        int top = json.optInt(y, 0);
        return new Rect(left, top, left + json.optInt(w, 0), top + json.optInt(h, 0));
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLongName() {
        return longName;
    }

    /** Null when the category has no cover image. */
    public URI getCoverUri() {
        return coverUri;
    }

    public Rect getImageBounds() {
        return new Rect(imageBounds);
    }

    public Rect getTextBounds() {
        return new Rect(textBounds);
    }
}
