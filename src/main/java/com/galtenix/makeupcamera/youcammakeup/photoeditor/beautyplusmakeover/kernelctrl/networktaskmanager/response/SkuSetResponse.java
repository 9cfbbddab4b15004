package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.pf.common.annotation.JsonModel;

import java.util.Collections;
import java.util.List;

/**
 * Sku sets (e.g. hair dye sets): which skus and patterns each set holds.
 */
@JsonModel
public class SkuSetResponse extends BaseResponse {

    private final List<SkuSetItem> skuSets = Collections.emptyList();

    public List<SkuSetItem> getSkuSets() {
        return Collections.unmodifiableList(skuSets);
    }

    @JsonModel
    public static final class SkuSetItem {
        public final long skuSetId;
        public final String skuSetGUID;
        public final String name;
        public final String thumbnail;
        public final long lastModified;

        public SkuSetItem() {
            skuSetId = -1L;
            skuSetGUID = "";
            name = "";
            thumbnail = "";
            lastModified = 0L;
        }
    }
}
