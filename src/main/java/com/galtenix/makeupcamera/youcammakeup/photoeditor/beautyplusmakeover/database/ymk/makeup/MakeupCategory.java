package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup;

import org.json.JSONObject;

/**
 * One makeup category (a group of looks) as the service names it.
 */
public class MakeupCategory {
    private final long id;
    private final String name;
    private final long lastModified;
    // Set when a newer version of a known category arrives, so its "new" badge can show.
    private boolean updated;

    public MakeupCategory(JSONObject json) {
        id = json.optLong("categoryId", json.optLong("id", -1L));
        name = json.optString("name", "");
        lastModified = json.optLong("lastModified", 0L);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getLastModified() {
        return lastModified;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
