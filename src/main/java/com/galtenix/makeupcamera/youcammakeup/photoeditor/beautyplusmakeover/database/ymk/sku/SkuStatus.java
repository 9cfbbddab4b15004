package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku;

import org.json.JSONObject;

/**
 * The server's status of one SKU (its guid and a status code); a changed code means the SKU
 * changed since it was stored.
 */
public class SkuStatus {
    private final String skuGuid;
    private final int status;
    private final long lastModified;

    public SkuStatus(String skuGuid, int status, long lastModified) {
        this.skuGuid = skuGuid;
        this.status = status;
        this.lastModified = lastModified;
    }

    public SkuStatus(JSONObject json) {
        this(json.optString("skuGUID", json.optString("guid", "")), json.optInt("status", 0), json.optLong("lastModified", 0L));
    }

    public String getSkuGuid() {
        return skuGuid;
    }

    public int getStatus() {
        return status;
    }

    public long getLastModified() {
        return lastModified;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("skuGUID", skuGuid).put("status", status).put("lastModified", lastModified);
        } catch (org.json.JSONException ignored) {
            // The keys are constant and the values plain, so put never fails here.
        }
        return json;
    }
}
