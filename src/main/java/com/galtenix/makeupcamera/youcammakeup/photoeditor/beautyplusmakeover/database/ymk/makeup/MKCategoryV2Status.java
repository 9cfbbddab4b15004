package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup;

import org.json.JSONObject;

/**
 * When the makeup category tree last changed on the server.
 */
public class MKCategoryV2Status {
    private final long lastModified;

    public MKCategoryV2Status(long lastModified) {
        this.lastModified = lastModified;
    }

    public MKCategoryV2Status(JSONObject json) {
        this(json.optLong("lastModified", 0L));
    }

    public long getLastModified() {
        return lastModified;
    }
}
