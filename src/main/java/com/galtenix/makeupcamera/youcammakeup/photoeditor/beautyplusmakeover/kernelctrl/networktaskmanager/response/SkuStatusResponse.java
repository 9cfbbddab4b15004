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
}
