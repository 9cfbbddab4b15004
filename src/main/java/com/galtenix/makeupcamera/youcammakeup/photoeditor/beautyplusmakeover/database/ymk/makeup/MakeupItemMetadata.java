/*
 * Describes one downloadable makeup item as the server lists it. The fields are read once from
 * JSON, or left at defaults by the no-argument constructor. Three addresses are kept as strings
 * and turned into URIs by the uri helper on each getter call; a blank or malformed address gives
 * null. inplaceUrl is returned as a plain string.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup;

import android.text.TextUtils;

import org.json.JSONObject;

import java.net.URI;

/**
 * One downloadable makeup item (look, pattern pack, ...) as the server lists it.
 */
public class MakeupItemMetadata {
    /**
     * A shared instance holding only the defaults: id and categoryId -1, empty strings and
     * lastModified 0.
     */
    public static final MakeupItemMetadata EMPTY = new MakeupItemMetadata();

    /**
     * -1 marks "no id" for id and categoryId, while strings default to "" so the constructors
     * never leave them null.
     */
    private long id = -1L;
    private String guid = "";
    private String name = "";
    private String type = "";
    private long categoryId = -1L;
    private String source = "";
    private String thumbnail = "";
    private String image = "";
    private String inplaceUrl = "";
    private String downloadUrl = "";
    private long lastModified;

    public MakeupItemMetadata() {
    }

    /**
     * Each absent key keeps its default, so {"guid":"a"} gives id -1, categoryId -1 and an empty
     * downloadUrl.
     */
    public MakeupItemMetadata(JSONObject json) {
        this.id = json.optLong("id", -1L);
        this.guid = json.optString("guid", "");
        this.name = json.optString("name", "");
        this.type = json.optString("type", "");
        this.categoryId = json.optLong("categoryId", -1L);
        this.source = json.optString("source", "");
        this.thumbnail = json.optString("thumbnail", "");
        this.image = json.optString("image", "");
        this.inplaceUrl = json.optString("inplaceUrl", "");
        this.downloadUrl = json.optString("downloadUrl", "");
        this.lastModified = json.optLong("lastModified", 0L);
    }

    /**
     * Null or empty input returns null without parsing. A string URI.create rejects, such as one
     * containing a space, also gives null because the IllegalArgumentException is caught.
     */
    private static URI uri(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return URI.create(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public long getId() {
        return id;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    // The download category the item is filed under (CategoryType's ids); -1 when the listing names none.
    public long getCategoryId() {
        return categoryId;
    }

    public String getSource() {
        return source;
    }

    /**
     * Parses the stored string on every call, so callers get a fresh URI or null each time.
     */
    public URI getThumbnailUri() {
        return uri(thumbnail);
    }

    public URI getImageUri() {
        return uri(image);
    }

    public String getInplaceUrl() {
        return inplaceUrl;
    }

    /**
     * Null when downloadUrl is empty or not a valid URI, so callers must check before downloading.
     */
    public URI getDownloadUri() {
        return uri(downloadUrl);
    }

    public long getLastModified() {
        return lastModified;
    }
}
