/*
 * Holds one server list entry's id, guid, name and last-change time. They are read from JSON or
 * left at defaults by the no-argument constructor.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.item;

import org.json.JSONObject;

/**
 * One entry of a server item list: its id, guid and name.
 */
public class ItemEntity {
    private long id;
    private String guid = "";
    private String name = "";
    private long lastModified;

    public ItemEntity() {
    }

    /**
     * Absent keys fall back to 0 or "", so an empty object gives id 0 and blank guid and name.
     */
    public ItemEntity(JSONObject json) {
        this.id = json.optLong("id", 0L);
        this.guid = json.optString("guid", "");
        this.name = json.optString("name", "");
        this.lastModified = json.optLong("lastModified", 0L);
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

    public long getLastModified() {
        return lastModified;
    }
}
