package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;

import org.json.JSONObject;

/**
 * One SKU of a server response: the raw JSON it was read from and the metadata read from it.
 */
public final class SkuEntry {
    private final JSONObject json;
    private final SkuMetadata metadata;

    public SkuEntry(JSONObject json, SkuMetadata metadata) {
        this.json = json;
        this.metadata = metadata;
    }

    public JSONObject getJson() {
        return json;
    }

    public SkuMetadata getMetadata() {
        return metadata;
    }
}
