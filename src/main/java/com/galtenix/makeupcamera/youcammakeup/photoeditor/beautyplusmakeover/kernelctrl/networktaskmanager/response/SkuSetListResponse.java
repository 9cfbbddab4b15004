/*
 * Lists sku sets by id and change time only, and an entry defaults to an empty id and 0.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.pf.common.annotation.JsonModel;

import java.util.Collections;
import java.util.List;

/**
 * The ids of the sku sets the service offers.
 */
@JsonModel
public class SkuSetListResponse extends BaseResponse {

    private final List<SkuSetEntry> skuSets = Collections.emptyList();

    public List<SkuSetEntry> getSkuSets() {
        // A null list gives an empty list; otherwise callers get a read-only view of the stored
        // one.
        return skuSets == null ? Collections.<SkuSetEntry>emptyList() : Collections.unmodifiableList(skuSets);
    }

    @JsonModel
    public static final class SkuSetEntry {
        public final String skuSetId;
        public final long lastModified;

        public SkuSetEntry() {
            skuSetId = "";
            lastModified = 0L;
        }
    }
}
