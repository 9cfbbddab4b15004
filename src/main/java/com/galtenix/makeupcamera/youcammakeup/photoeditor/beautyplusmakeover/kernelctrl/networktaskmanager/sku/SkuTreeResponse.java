/*
 * Gson model for the SKU tree reply: a list of SKU GUIDs, each with its last-modified value.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.sku;

import com.google.gson.annotations.SerializedName;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.pf.common.annotation.GsonModel;

import java.util.Collections;
import java.util.List;

@GsonModel
public class SkuTreeResponse  extends BaseResponse{

    /**
     * When the reply has no skus, this stays an empty list. Gson fills the field through
     * reflection even though it is final.
     */
    private final List<SkuItem> skus = Collections.emptyList();

    public List<SkuItem> getSkus() {
        return skus;
    }

    private final String message;

    SkuTreeResponse() {
        message = "";
    }

    @GsonModel
    public static final class SkuItem {
        @SerializedName("skuGUID")
        private final String skuGuid;

        SkuItem() {
            // These defaults, "" and -1, remain when the JSON lacks skuGUID or lastModified.
            skuGuid = "";
            lastModified = -1;
        }

        public String getSkuGuid() {
            return skuGuid;
        }

        public long getLastModified() {
            return lastModified;
        }

        private final long lastModified;
    }
}
