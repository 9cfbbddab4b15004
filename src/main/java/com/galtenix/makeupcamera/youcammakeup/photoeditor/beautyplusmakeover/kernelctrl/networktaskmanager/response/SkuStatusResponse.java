package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import org.json.JSONException;

import java.io.IOException;

/**
 * Reply of the sku status check: when the skus and customers last changed.
 */
public class SkuStatusResponse extends BaseResponse2 {
    private final long lastModified;

    public SkuStatusResponse(String json) throws IOException, JSONException {
        super(json);
        lastModified = this.json.optLong("lastModified", 0L);
    }

    public long getLastModified() {
        return lastModified;
    }

    /**
     * The customers (brands) of a cached status reply, each with the address of its logo; entries
     * without an id are skipped.
     */
    public static java.util.Collection<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.CustomerInfo> parseCustomers(org.json.JSONObject json) {
        java.util.List<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.CustomerInfo> customers = new java.util.ArrayList<>();
        org.json.JSONArray array = json != null ? json.optJSONArray("customers") : null;
        if (array == null) {
            return customers;
        }
        for (int i = 0; i < array.length(); ++i) {
            org.json.JSONObject item = array.optJSONObject(i);
            if (item == null || item.optLong("customerId", 0L) == 0L) {
                continue;
            }
            customers.add(new com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.CustomerInfo.CustomerInfoBuilder()
                    .customerId(item.optLong("customerId"))
                    .imageUrl(item.optString("imageUrl", ""))
                    .build());
        }
        return customers;
    }
}
