/*
 * Describes sku sets with their skus, patterns, shopping url, vendor, customer id, and start and
 * end times. SkuSetItem carries the set, SkuSetRef pairs one sku guid with one item guid, and
 * SkuSetPattern holds a pattern's ombre values. All of their fields are final and set in
 * constructors, and getSkuSets returns a read-only view, or an empty list when the stored list is
 * null.
 */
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
        return skuSets != null ? Collections.unmodifiableList(skuSets) : Collections.<SkuSetItem>emptyList();
    }

    @JsonModel
    public static final class SkuSetItem {
        public final String skuSetId;
        public final String skuSetGUID;
        public final String name;
        public final String thumbnail;
        public final long lastModified;
        public final String shoppingUrl;
        public final String vendor;
        public final String customerId;
        public final long startTime;
        public final long endTime;
        public final List<SkuSetRef> items;
        public final List<SkuSetPattern> supportedPatterns;

        public SkuSetItem() {
            // Delegates with seven empty strings, two zero times and two empty lists.
            this("", "", "", "", "", "", "", 0L, 0L, Collections.<SkuSetRef>emptyList(), Collections.<SkuSetPattern>emptyList());
        }

        // A set as the colour picker uploads it, after its colours were edited.
        public SkuSetItem(String skuSetId, String skuSetGuid, String name, String thumbnail, String shoppingUrl,
                          String vendor, String customerId, long startTime, long endTime,
                          List<SkuSetRef> items, List<SkuSetPattern> supportedPatterns) {
            this.skuSetId = skuSetId;
            this.skuSetGUID = skuSetGuid;
            this.name = name;
            this.thumbnail = thumbnail;
            // Set to 0 here, because no constructor parameter carries a value for it.
            this.lastModified = 0L;
            this.shoppingUrl = shoppingUrl;
            this.vendor = vendor;
            this.customerId = customerId;
            this.startTime = startTime;
            this.endTime = endTime;
            // The lists are stored as passed, not copied, so the caller's later changes to them
            // show in this set.
            this.items = items;
            this.supportedPatterns = supportedPatterns;
        }
    }

    // One SKU of a set and its palette.
    @JsonModel
    public static final class SkuSetRef {
        public final String skuGUID;
        public final String skuItemGUID;

        public SkuSetRef(String skuGuid, String paletteGuid) {
            this.skuGUID = skuGuid;
            // The second argument lands in skuItemGUID, so the palette guid becomes the item guid
            // of the pair.
            this.skuItemGUID = paletteGuid;
        }
    }

    // One pattern of a set with its ombre values.
    @JsonModel
    public static final class SkuSetPattern {
        public final String patternGuid;
        public final String thumbnail;
        public final float ombreRange;
        public final float ombreLineOffset;
        public final long lastModified;

        public SkuSetPattern(String patternGuid, String thumbnail, float ombreRange, float ombreLineOffset, long lastModified) {
            this.patternGuid = patternGuid;
            this.thumbnail = thumbnail;
            this.ombreRange = ombreRange;
            this.ombreLineOffset = ombreLineOffset;
            this.lastModified = lastModified;
        }
    }
}
