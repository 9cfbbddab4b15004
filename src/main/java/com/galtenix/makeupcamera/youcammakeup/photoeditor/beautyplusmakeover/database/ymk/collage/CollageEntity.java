package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.collage;

import java.net.URI;

import org.json.JSONObject;

/**
 * One collage template the service offers: its guid, kind and where to download it.
 */
public class CollageEntity {
    private final String guid;
    private final String type;
    private final URI downloadUri;
    private final long lastModified;

    /** A template without a guid or download address is rejected. */
    public CollageEntity(JSONObject json) {
        guid = json.optString("guid", "");
        type = json.optString("type", "");
        String url = json.optString("downloadUrl", "");
        if (guid.isEmpty() || url.isEmpty()) {
            throw new IllegalArgumentException("incomplete collage: " + json);
        }
        downloadUri = URI.create(url);
        lastModified = json.optLong("lastModified", 0L);
    }

    public String getGuid() {
        return guid;
    }

    public String getType() {
        return type;
    }

    public URI getDownloadUri() {
        return downloadUri;
    }

    public long getLastModified() {
        return lastModified;
    }

    /** The key the filter cache stores the template under: its guid. */
    public String getId() {
        return guid;
    }

    /** The fields the constructor reads, so a stored copy builds the same entity again. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("guid", guid);
            json.put("type", type);
            json.put("downloadUrl", downloadUri.toString());
            json.put("lastModified", lastModified);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
