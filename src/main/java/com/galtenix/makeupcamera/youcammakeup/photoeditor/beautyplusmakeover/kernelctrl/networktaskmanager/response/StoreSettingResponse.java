/*
 * Reads a @JsonModel reply holding two nested objects: result, with lists of filter GUIDs, and
 * storeSetting, with the SKUs to hide. Flat getters expose those lists. Every list defaults to
 * empty, so the getters return empty lists rather than null while the nested objects keep their
 * defaults.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.pf.common.annotation.JsonModel;

import java.util.Collections;
import java.util.List;

@JsonModel
public class StoreSettingResponse extends BaseResponse {
    private final FilterSettings result = new FilterSettings();
    private final StoreSettingHideSkus storeSetting = new StoreSettingHideSkus();

    public List<String> getFilterGuids() {
        return result.filterGuids;
    }

    public List<String> getFilterHighResolutionGuids() {
        return result.filterHighResolutionGuids;
    }

    /**
     * Returns the list as held, with no unmodifiable wrapper.
     */
    public List<HiddenSku> getHideSkus() {
        return storeSetting.hideSkus;
    }

    @JsonModel
    private static final class FilterSettings {
        private final List<String> filterGuids = Collections.emptyList();
        private final List<String> filterHighResolutionGuids = Collections.emptyList();
    }

    @JsonModel
    private static final class StoreSettingHideSkus {
        private final List<HiddenSku> hideSkus = Collections.emptyList();
    }

    /**
     * Pairs a skuGUID with a list of item strings, defaulting to an empty string and an empty
     * list. The constructor is private, so only this class or reflection can create one.
     */
    @JsonModel
    public static final class HiddenSku {
        public final String skuGUID;
        public final List<String> items;

        private HiddenSku() {
            skuGUID = "";
            items = Collections.emptyList();
        }
    }
}
