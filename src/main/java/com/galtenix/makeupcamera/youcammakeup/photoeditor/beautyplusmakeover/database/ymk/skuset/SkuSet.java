package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset;

/**
 * A set of SKUs shown together under one name and thumbnail; sets of one group share a panel
 * entry.
 */
public class SkuSet {
    public static final SkuSet EMPTY = new SkuSet("", "", "", "", "");

    private final String skuSetId;
    private final String groupId;
    private final String type;
    private final String name;
    private final String thumbnail;

    public SkuSet(String skuSetId, String groupId, String type, String name, String thumbnail) {
        this.skuSetId = skuSetId;
        this.groupId = groupId;
        this.type = type;
        this.name = name;
        this.thumbnail = thumbnail;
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
}
