/*
 * Represents one stored SKU set: five plain columns passed in directly plus an optional JSON text
 * kept as a Gson object, from which the guid, vendor, customer id, time window and shopping URL
 * are read on demand. Values missing from the JSON, or not primitives, read as empty strings or 0.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A set of SKUs shown together under one name and thumbnail; sets of one group share a panel
 * entry.
 */
public class SkuSet {
    /**
     * All-empty placeholder with an empty JSON object, so every JSON-backed getter returns empty
     * or 0.
     */
    public static final SkuSet EMPTY = new SkuSet("", "", "", "", "");

    private final String skuSetId;
    private final String groupId;
    private final String type;
    private final String name;
    private final String thumbnail;
    // The set as the service sent it, for the fields the upload sends back.
    private final JsonObject json;

    public SkuSet(String skuSetId, String groupId, String type, String name, String thumbnail) {
        this(skuSetId, groupId, type, name, thumbnail, null);
    }

    public SkuSet(String skuSetId, String groupId, String type, String name, String thumbnail, String json) {
        this.skuSetId = skuSetId;
        this.groupId = groupId;
        this.type = type;
        this.name = name;
        this.thumbnail = thumbnail;
        // Null or non-object JSON text leaves an empty object; malformed text makes JsonParser
        // throw JsonSyntaxException from the constructor.
        JsonElement element = json != null ? new JsonParser().parse(json) : null;
        this.json = element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    public String getId() {
        return skuSetId;
    }

    public String getGuid() {
        // The guid comes from the JSON's "skuSetGUID" and is separate from getId, which returns
        // the skuSetId column.
        return string("skuSetGUID");
    }

    public String getVendor() {
        return string("vendor");
    }

    public String getCustomerId() {
        return string("customerId");
    }

    public long getStartTime() {
        return number("startTime");
    }

    public long getEndTime() {
        return number("endTime");
    }

    public SkuSetInfo getInfo() {
        // Builds a new SkuSetInfo on each call; the shopping URL is the only part taken from the
        // JSON.
        return new SkuSetInfo(name, thumbnail, string("shoppingUrl"));
    }

    private String string(String key) {
        JsonElement element = json.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
    }

    private long number(String key) {
        JsonElement element = json.get(key);
        // A string primitive is parsed as a long, so text like "abc" throws NumberFormatException
        // instead of returning 0.
        return element != null && element.isJsonPrimitive() ? element.getAsLong() : 0L;
    }

    public String getSkuSetId() {
        return skuSetId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * What the set shows of itself: its name, thumbnail and the page it links to.
     */
    public static final class SkuSetInfo {
        public final String NAME;
        public final String THUMBNAIL;
        public final String SHOPPING_URL;

        SkuSetInfo(String name, String thumbnail, String shoppingUrl) {
            NAME = name;
            THUMBNAIL = thumbnail;
            SHOPPING_URL = shoppingUrl;
        }
    }
}
