/*
 * Describes sku sets in full, each with ids, a name, a thumbnail, a list of SkuSetEntry items and
 * a change time. The no-arg constructor sets empty strings, an empty list and 0.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset.SkuSetEntry;
import com.pf.common.annotation.JsonModel;

import java.util.Collections;
import java.util.List;

/**
 * Full sku sets: what each set is and which skus it holds.
 */
@JsonModel
public class SkuSetInfoResponse extends BaseResponse {

    private final List<SkuSetInfo> skuSets = Collections.emptyList();

    public List<SkuSetInfo> getSkuSets() {
        // A null list gives a shared empty list; otherwise each call returns a read-only view of
        // the stored list.
        return skuSets == null ? Collections.<SkuSetInfo>emptyList() : Collections.unmodifiableList(skuSets);
    }

    @JsonModel
    public static final class SkuSetInfo {
        public final String skuSetId;
        public final String skuSetGUID;
        public final String name;
        public final String thumbnail;
        public final List<SkuSetEntry> items;
        public final long lastModified;

        public SkuSetInfo() {
            skuSetId = "";
            skuSetGUID = "";
            name = "";
            thumbnail = "";
            items = Collections.emptyList();
            lastModified = 0L;
        }
    }
}
