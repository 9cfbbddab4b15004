/*
 * Holds one recommended product's fields as given to its constructor and hands them out through
 * getters. The sku type getters fall back step by step from skuTypeXmlName to skuType to type. The
 * sku ids can be read as a list or joined into one string.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.recommend;

import com.pf.common.annotation.JsonModel;

import java.util.Collections;
import java.util.List;

/**
 * One product an AI recommendation suggests: what it is and which of its skus fit.
 */
@JsonModel
public class RecommendedProduct {
    private final String guid;
    private final String type;
    private final String skuType;
    private final String skuTypeXmlName;
    private final String name;
    private final String brand;
    private final String thumbnail;
    private final String color;
    private final String price;
    private final String url;
    private final String description;
    private final String category;
    private final List<String> skuIds;
    private final String extra;

    public RecommendedProduct() {
        // Passes ten empty strings, an empty id list and an empty extra.
        this("", "", "", "", "", "", "", "", "", "", Collections.<String>emptyList(), "");
    }

    public RecommendedProduct(String guid, String type, String name, String brand, String thumbnail, String color,
                              String price, String url, String description, String category, List<String> skuIds,
                              String extra) {
        this.guid = guid;
        this.type = type;
        // Both sku type fields copy type here, so for objects built this way the getters'
        // fallbacks return type.
        this.skuType = type;
        this.skuTypeXmlName = type;
        this.name = name;
        this.brand = brand;
        this.thumbnail = thumbnail;
        this.color = color;
        this.price = price;
        this.url = url;
        this.description = description;
        this.category = category;
        // Stored as passed, not copied.
        this.skuIds = skuIds;
        this.extra = extra;
    }

    public String getGuid() {
        return guid;
    }

    /** The guid as the service sent it, before any sku id was picked. */
    public String getRawGuid() {
        // Gives the same value as getGuid, since both read the one guid field.
        return guid;
    }

    public String getType() {
        return type;
    }

    public String getSkuType() {
        // A null or empty skuType yields type, so skuType "" with type "A" gives "A".
        return skuType == null || skuType.isEmpty() ? type : skuType;
    }

    /** The sku type as the app's template files name it. */
    public String getSkuTypeXmlName() {
        // A null or empty skuTypeXmlName defers to getSkuType, which may in turn fall back to
        // type.
        return skuTypeXmlName == null || skuTypeXmlName.isEmpty() ? getSkuType() : skuTypeXmlName;
    }

    public List<String> getSkuIds() {
        // A null list reads as empty; otherwise the stored list itself is returned, not a copy.
        return skuIds == null ? Collections.<String>emptyList() : skuIds;
    }

    /** The skus joined by commas, as requests send them. */
    public String getSkuGuid() {
        // Ids "a" and "b" give "a,b", and no ids give the empty string.
        return String.join(",", getSkuIds());
    }

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getColor() {
        return color;
    }

    public String getPrice() {
        return price;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getExtra() {
        return extra;
    }
}
