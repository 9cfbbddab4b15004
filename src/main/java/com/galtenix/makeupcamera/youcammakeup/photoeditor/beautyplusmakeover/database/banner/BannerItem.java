package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.banner;

import org.json.JSONObject;

/**
 * One banner the service offers: its id and version, where its zip is, and until when it shows.
 */
public class BannerItem {
    private final String id;
    private final long version;
    private final String downloadUrl;
    private final long expiredTime;

    public BannerItem() {
        id = "";
        version = 0L;
        downloadUrl = "";
        expiredTime = 0L;
    }

    /** A banner without an id is rejected. */
    public BannerItem(JSONObject json) {
        id = json.optString("id", "");
        if (id.isEmpty()) {
            throw new IllegalArgumentException("banner without id: " + json);
        }
        version = json.optLong("version", 0L);
        downloadUrl = json.optString("downloadUrl", "");
        expiredTime = json.optLong("expiredTime", 0L);
    }

    public String getId() {
        return id;
    }

    public long getVersion() {
        return version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getExpiredTime() {
        return expiredTime;
    }
}
