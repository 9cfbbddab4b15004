package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import java.util.Collections;
import java.util.List;

/**
 * The SKUs the signed-in account has, read by Gson; the cache keeps each entry by its SKU id.
 */
public class GetSkuListResponse extends BaseResponse {

    /** One SKU of the account's list. */
    public static final class SkuListItem {
        private String skuId;
        private String name;
        private long lastModified;

        public String getSkuId() {
            return skuId;
        }

        public String getName() {
            return name;
        }

        public long getLastModified() {
            return lastModified;
        }
    }

    private List<SkuListItem> skus;

    public GetSkuListResponse() {
    }

    // Built from the stored entries when every requested SKU is cached.
    public GetSkuListResponse(List<SkuListItem> skus) {
        this.skus = skus;
    }

    public List<SkuListItem> getSkus() {
        return skus == null ? Collections.<SkuListItem>emptyList() : skus;
    }
}
