/*
 * Reads one notice's id, title, description, link, publish time and button label from JSON once.
 * Missing text fields become "", a missing id becomes -1, and a missing publishDate becomes 0.
 * getDate builds a new Date from the stored time on each call.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.notice;

import org.json.JSONObject;

import java.util.Date;

/**
 * One notice (news item) the service sent.
 */
public class NoticeRecord {
    private final long id;
    private final String title;
    private final String description;
    private final String link;
    private final long publishDate;
    private final String actionName;

    public NoticeRecord(JSONObject json) {
        // "nId" wins over "id": {"nId":4,"id":9} gives 4, {"id":9} gives 9, and neither gives -1.
        id = json.optLong("nId", json.optLong("id", -1L));
        title = json.optString("title", "");
        description = json.optString("description", "");
        link = json.optString("link", "");
        // Read as a long and later passed to new Date, which takes milliseconds since the epoch,
        // so 0 means the epoch itself.
        publishDate = json.optLong("publishDate", 0L);
        actionName = json.optString("actionName", "");
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public long getPublishDate() {
        return publishDate;
    }

    /**
     * Each call makes a new Date, so changing the returned object does not change the record.
     */
    public Date getDate() {
        return new Date(publishDate);
    }

    // The label of the button that opens the notice's link.
    public String getActionName() {
        return actionName;
    }
}
