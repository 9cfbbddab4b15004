package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.pf.common.annotation.JsonModel;

import java.util.Collections;
import java.util.List;

/**
 * Skus (or some of their items) a store hides from its preview.
 */
@JsonModel
public class PreviewResponse extends BaseResponse {

    private final List<HiddenSku> hideSkus = Collections.emptyList();

    public List<HiddenSku> getHideSkus() {
        return hideSkus == null ? Collections.<HiddenSku>emptyList() : Collections.unmodifiableList(hideSkus);
    }

    /** An empty item list hides the whole sku. */
    @JsonModel
    public static final class HiddenSku {
        public final String skuGUID;
        public final List<String> items;

        public HiddenSku() {
            skuGUID = "";
            items = Collections.emptyList();
        }
    }
}
