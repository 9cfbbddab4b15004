/*
 * Holds one SKU's server description as mostly mutable fields and round-trips it through org.json.
 * The JSON constructor reads each field with a default, toJson writes the same keys back over a
 * copy of the raw object, and the copy constructor duplicates every field. Entries and features
 * are nested value objects parsed from the "items" and "features" arrays. Builder fills a
 * guid-only instance and hands out copies of it, while raw keeps the source JSON for getAttribute
 * and for keys that toJson does not overwrite.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One product SKU as the server describes it: its identity, validity window, vendor and the
 * entries (shades) and features it offers. Built from the server JSON, a database row or a copy.
 */
public class SkuMetadata {
    /**
     * Null until the JSON carries a "skuId" or setId is called; toJson writes it back only when it
     * is set.
     */
    private Long id;
    private final String guid;
    private String name = "";
    private String description = "";
    private String localizedName = "";
    private String type = "";
    private String subType = "";
    private String vendorId = "";
    private String customerId = "";
    private String skuSeriesId = "";
    private String brand = "";
    private String thumbnail = "";
    private String groupId = "";
    private String source = "";
    private String locale = "";
    private long startTime;
    /**
     * Defaults to Long.MAX_VALUE so an SKU with no end date stays valid in isValidAt at any time.
     */
    private long endTime = Long.MAX_VALUE;
    private long lastModified;
    private boolean available = true;
    private boolean featured;
    private boolean deleted;
    private boolean highlighted;
    private URI uri;
    private String panelFlags = "";
    private String panelExtras = "";
    private final List<Entry> entries;
    private final List<Feature> features;
    // The JSON this SKU was read from, for fields without their own getter.
    private final JSONObject raw;

    public SkuMetadata(String guid) {
        this.guid = guid;
        // The guid-only instance starts with immutable empty lists; Builder.build goes through the
        // copy constructor, which turns them into fresh mutable lists.
        this.entries = Collections.emptyList();
        this.features = Collections.emptyList();
        this.raw = new JSONObject();
    }

    /**
     * Reads the fields of one SKU object of the server response. Missing fields keep their
     * defaults; a missing end time means the SKU never expires.
     */
    public SkuMetadata(JSONObject json, String locale) {
        // "skuGUID" wins over "guid"; with neither the guid is empty, and isSame then treats it as
        // matching any other SKU with an empty guid.
        this.guid = json.optString("skuGUID", json.optString("guid", ""));
        this.locale = locale != null ? locale : "";
        // has is checked first so a missing id stays null instead of becoming 0 from optLong.
        this.id = json.has("skuId") ? json.optLong("skuId") : null;
        this.name = json.optString("name", "");
        this.description = json.optString("description", "");
        this.localizedName = json.optString("localizedName", "");
        this.type = json.optString("type", "");
        this.subType = json.optString("subType", "");
        this.vendorId = json.optString("vendorId", "");
        this.customerId = json.optString("customerId", "");
        this.skuSeriesId = json.optString("skuSeriesId", "");
        this.brand = json.optString("brand", "");
        this.thumbnail = json.optString("thumbnail", "");
        this.groupId = json.optString("groupId", "");
        this.source = json.optString("source", "");
        this.startTime = json.optLong("startDate", 0L);
        this.endTime = json.optLong("endDate", Long.MAX_VALUE);
        this.lastModified = json.optLong("lastModified", 0L);
        this.available = json.optBoolean("available", true);
        this.featured = json.optBoolean("featured", false);
        this.deleted = json.optBoolean("deleted", false);
        this.highlighted = json.optBoolean("highlighted", false);
        String url = json.optString("downloadurl", "");
        // URI.create throws IllegalArgumentException on a malformed download URL, so such a SKU
        // fails construction; an empty or missing URL leaves uri null.
        this.uri = TextUtils.isEmpty(url) ? null : URI.create(url);
        this.panelFlags = json.optString("panelFlags", "");
        this.panelExtras = json.optString("panelExtras", "");
        this.entries = readEntries(json.optJSONArray("items"));
        this.features = readFeatures(json.optJSONArray("features"));
        // The passed object itself is kept, not copied, so later changes to the caller's
        // JSONObject show through getAttribute and toJson.
        this.raw = json;
    }

    public SkuMetadata(SkuMetadata other) {
        this.id = other.id;
        this.guid = other.guid;
        this.name = other.name;
        this.description = other.description;
        this.localizedName = other.localizedName;
        this.type = other.type;
        this.subType = other.subType;
        this.vendorId = other.vendorId;
        this.customerId = other.customerId;
        this.skuSeriesId = other.skuSeriesId;
        this.brand = other.brand;
        this.thumbnail = other.thumbnail;
        this.groupId = other.groupId;
        this.source = other.source;
        this.locale = other.locale;
        this.startTime = other.startTime;
        this.endTime = other.endTime;
        this.lastModified = other.lastModified;
        this.available = other.available;
        this.featured = other.featured;
        this.deleted = other.deleted;
        this.highlighted = other.highlighted;
        this.uri = other.uri;
        this.panelFlags = other.panelFlags;
        this.panelExtras = other.panelExtras;
        // Entries and features get new list instances, but the Entry and Feature objects and the
        // raw JSON object are shared with the original.
        this.entries = new ArrayList<>(other.entries);
        this.features = new ArrayList<>(other.features);
        this.raw = other.raw;
    }

    private static List<Entry> readEntries(JSONArray array) {
        if (array == null) {
            return Collections.emptyList();
        }
        List<Entry> result = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); ++i) {
            JSONObject item = array.optJSONObject(i);
            // Non-object elements such as numbers, strings or nulls are skipped, so the list can
            // be shorter than the array.
            if (item != null) {
                result.add(new Entry(item));
            }
        }
        return result;
    }

    private static List<Feature> readFeatures(JSONArray array) {
        if (array == null) {
            return Collections.emptyList();
        }
        List<Feature> result = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); ++i) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                result.add(new Feature(item));
            }
        }
        return result;
    }

    // Two SKUs are the same when both are null or their guids match.
    public static boolean isSame(SkuMetadata a, SkuMetadata b) {
        // Identity also covers both being null; past that, a null on either side gives false.
        if (a == b) {
            return true;
        }
        return a != null && b != null && TextUtils.equals(a.guid, b.guid);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGuid() {
        return guid;
    }

    public String getSkuGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public String getType() {
        return type;
    }

    public String getSkuType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    public String getVendorId() {
        return vendorId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getSkuSeriesId() {
        return skuSeriesId;
    }

    public String getBrand() {
        return brand;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getLocale() {
        return locale;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getLastModified() {
        return lastModified;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public URI getUri() {
        return uri;
    }

    public String getPanelFlags() {
        return panelFlags;
    }

    public void setPanelFlags(String panelFlags) {
        this.panelFlags = panelFlags;
    }

    public String getPanelExtras() {
        return panelExtras;
    }

    public void setPanelExtras(String panelExtras) {
        this.panelExtras = panelExtras;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public List<Feature> getFeatures() {
        return features;
    }

    // A field of the SKU JSON without its own getter; empty when missing.
    /** The colour of each palette of the SKU as hex text ("FFCC99"), by palette guid. */
    public java.util.Map<String, String> getPaletteColorMap() {
        java.util.Map<String, String> map = new java.util.LinkedHashMap<>();
        for (Entry entry : getEntries()) {
            // Entries without a palette or pattern guid or without a colour are left out; a later
            // entry with the same guid overwrites the earlier value but keeps the first one's
            // position in the LinkedHashMap.
            if (!entry.getItemGuid().isEmpty() && !entry.getColor().isEmpty()) {
                // Only one leading # is stripped: "#A1B2C3" becomes "A1B2C3", while "A1B2C3" is
                // kept as it is.
                map.put(entry.getItemGuid(), entry.getColor().startsWith("#") ? entry.getColor().substring(1) : entry.getColor());
            }
        }
        return map;
    }

    public String getAttribute(String key) {
        // Reads the raw JSON, so SKUs made from a guid alone or by the Builder return empty for
        // every key.
        return raw.optString(key, "");
    }

    // Valid at the given time: inside the start/end window and not deleted.
    public boolean isValidAt(long now) {
        // Both window ends are inclusive: with start 100 and end 200, now 100 and now 200 are
        // valid and 201 is not; a deleted SKU is never valid.
        return !deleted && startTime <= now && now <= endTime;
    }

    /**
     * The fields under the keys the JSON constructor reads, so a stored copy reads back equal.
     */
    public JSONObject toJson() {
        JSONObject json;
        try {
            // Parsing raw's text again gives an independent object, so the puts below never change
            // raw, and keys the constructor does not read survive into the output.
            json = new JSONObject(raw.toString());
            json.put("skuGUID", guid);
            if (id != null) {
                // Without an id, any "skuId" already in raw is left as it was.
                json.put("skuId", id.longValue());
            }
            // Every field goes back under the key the JSON constructor reads it from; a null uri
            // is written as an empty string, which the constructor turns back into null.
            json.put("name", name).put("description", description).put("localizedName", localizedName)
                    .put("type", type).put("subType", subType).put("vendorId", vendorId)
                    .put("customerId", customerId).put("skuSeriesId", skuSeriesId).put("brand", brand)
                    .put("thumbnail", thumbnail).put("groupId", groupId).put("source", source)
                    .put("startDate", startTime).put("endDate", endTime).put("lastModified", lastModified)
                    .put("available", available).put("featured", featured).put("deleted", deleted)
                    .put("highlighted", highlighted).put("downloadurl", uri != null ? uri.toString() : "")
                    .put("panelFlags", panelFlags).put("panelExtras", panelExtras);
            JSONArray items = new JSONArray();
            for (Entry entry : entries) {
                items.put(entry.toJson());
            }
            // The "items" array is rebuilt from the parsed entries, so item fields that Entry does
            // not read are dropped from the output.
            json.put("items", items);
            JSONArray featureArray = new JSONArray();
            for (Feature feature : features) {
                featureArray.put(feature.toJson());
            }
            json.put("features", featureArray);
        } catch (org.json.JSONException e) {
            // The copy of valid JSON and the plain values put into it do not fail.
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public String toString() {
        return "SkuMetadata{guid=" + guid + ", type=" + type + ", name=" + name + "}";
    }

    /**
     * One shade or item of the SKU, pointing at the palette or pattern it uses.
     */
    public static class Entry {
        private final String guid;
        private final String name;
        private final String itemGuid;
        private final String color;

        Entry(JSONObject json) {
            // The entry guid comes from "itemGUID", falling back to "guid", then to empty.
            this.guid = json.optString("itemGUID", json.optString("guid", ""));
            this.name = json.optString("name", "");
            // A palette guid takes precedence over a pattern guid; since toJson writes itemGuid
            // under "paletteGUID", an entry read from "patternGUID" reads back with the same
            // itemGuid.
            this.itemGuid = json.optString("paletteGUID", json.optString("patternGUID", ""));
            this.color = json.optString("color", "");
        }

        public String getGuid() {
            return guid;
        }

        public String getName() {
            return name;
        }

        public String getItemGuid() {
            return itemGuid;
        }

        public String getColor() {
            return color;
        }

        public JSONObject toJson() throws org.json.JSONException {
            // Writes only the four fields read, so any other keys of the item are not kept.
            return new JSONObject().put("itemGUID", guid).put("name", name).put("paletteGUID", itemGuid).put("color", color);
        }
    }

    /**
     * A feature (e.g. a pattern) the SKU brings along.
     */
    public static class Feature {
        private final String guid;
        private final String type;

        Feature(JSONObject json) {
            this.guid = json.optString("guid", "");
            this.type = json.optString("type", "");
        }

        public String getGuid() {
            return guid;
        }

        public String getType() {
            return type;
        }

        public JSONObject toJson() throws org.json.JSONException {
            return new JSONObject().put("guid", guid).put("type", type);
        }
    }

    /**
     * A purchasable variant of the SKU as a product page shows it.
     */
    public static class Variant {
        private final String guid;
        private final String name;

        public Variant(String guid, String name) {
            this.guid = guid;
            this.name = name;
        }

        public String getGuid() {
            return guid;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Builds the placeholder SKUs of SKU sets, which carry only a name, thumbnail and group id.
     */
    public static class Builder {
        private final SkuMetadata metadata;

        public Builder(String guid) {
            // The builder edits one private instance and build copies it, so setters called after
            // build do not change instances already built.
            this.metadata = new SkuMetadata(guid);
        }

        public Builder setName(String name) {
            metadata.name = name;
            return this;
        }

        public Builder setThumbnail(String thumbnail) {
            metadata.thumbnail = thumbnail;
            return this;
        }

        public Builder setGroupId(String groupId) {
            metadata.groupId = groupId;
            return this;
        }

        public SkuMetadata build() {
            return new SkuMetadata(metadata);
        }
    }
}
