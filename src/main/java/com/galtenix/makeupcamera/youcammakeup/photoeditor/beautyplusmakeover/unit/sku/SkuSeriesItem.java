package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku;

import org.json.JSONObject;

/**
 * One SKU series (a brand's product line) as the series query answers it: its id and the url of
 * its logo.
 */
public final class SkuSeriesItem {
    private final String seriesId;
    private final String name;
    private final String imageUrl;

    public SkuSeriesItem(String seriesId, String name, String imageUrl) {
        this.seriesId = seriesId;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    /** Reads an entry of the reply's "results". */
    public SkuSeriesItem(JSONObject json) {
        this(json.optString("seriesId", json.optString("id", "")),
                json.optString("name", ""),
                json.optString("imageUrl", json.optString("logoUrl", "")));
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
