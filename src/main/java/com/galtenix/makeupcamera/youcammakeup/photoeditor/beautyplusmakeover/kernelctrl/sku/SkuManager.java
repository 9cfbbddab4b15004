package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import android.text.TextUtils;

import com.google.common.collect.Collections2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.VendorSku;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.ItemSubType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Get sku related information.
 */
public class SkuManager {

    /**
     * Every lookup goes through this source; the manager keeps no other state.
     */
    private final SkuRepository.Source source;

    /**
     * Fails fast on a null source, so no method below needs a null check on it.
     */
    SkuManager(SkuRepository.Source source) {
        this.source = Objects.requireNonNull(source);
    }

    /** This is shortcut API, The same as findSku(guid, false) */
    public SkuMetadata getSkuMetadata(String skuGuid) {
        return findSku(skuGuid, false);
    }

    /**
     * Whether the SKU can be applied now: it is loaded and, when an item guid is given, carries
     * that item. An empty item guid (a unit SKU, or one without items) asks about the SKU only.
     */
    public boolean isReady(String skuGuid, String itemGuid) {
        if (!isSkuAvailable(skuGuid, false)) {
            return false;
        }
        return TextUtils.isEmpty(itemGuid) || findSkuEntry(skuGuid, itemGuid, false) != null;
    }

    /** The SKU of an item about to be applied, or the PERFECT_SKU placeholder while it is not ready. */
    public SkuMetadata getMetadata(String skuGuid, String itemGuid) {
        return isReady(skuGuid, itemGuid) ? getSkuMetadata(skuGuid) : SkuManager2.PERFECT_SKU;
    }

    /**
     * The path of the SKU's downloaded image in the SKU session of the key, or "" when the SKU is
     * not loaded there.
     */
    public String loadMetadata(String skuGuid, String key) {
        SkuInfo info = SkuManager2.getSkuCacheFor(key).source.getSkuInfo(skuGuid, false);
        return info == null ? "" : info.getImageFile().getPath();
    }

    public SkuMetadata findSku(String skuGuid, boolean ignoreExpire) {
        return source.getSkuMetadata(skuGuid, ignoreExpire);
    }

    /** The SKU of the guid when it is of the feature type (case-insensitive), else null. */
    public SkuMetadata getSku(String type, String skuGuid, boolean ignoreExpire) {
        SkuMetadata skuMetadata = findSku(skuGuid, ignoreExpire);
        return skuMetadata != null && type != null && type.equalsIgnoreCase(skuMetadata.getType()) ? skuMetadata : null;
    }

    /**
     * The image of the SKU's series: its thumbnail. White-listed SKUs are read even when
     * expired; "" when the SKU is not known.
     */
    public String getSeriesImagePath(String skuGuid, boolean whiteListed) {
        SkuMetadata skuMetadata = findSku(skuGuid, whiteListed);
        return skuMetadata != null && skuMetadata.getThumbnail() != null ? skuMetadata.getThumbnail() : "";
    }

    public SkuMetadata findSkuByIds(String skuGuid, String brandKey, Collection<String> skuIds) {
        return source.findSkuByIds(skuGuid, brandKey, skuIds);
    }

    /**
     * Returns null for the PERFECT_SKU placeholder and when no entry matches. Matching calls
     * equals on each entry guid, so a null skuEntryGuid never matches.
     */
    public SkuMetadata.Entry findSkuEntry(String skuGuid, String skuEntryGuid, boolean ignoreExpire) {
        SkuMetadata skuMetadata = source.getSkuMetadata(skuGuid, ignoreExpire);

        // The placeholder is compared by identity and is treated as having no entries to search.
        if (skuMetadata == SkuManager2.PERFECT_SKU) {
            return null;
        }

        // The first match wins; a later entry with the same guid is never returned.
        for (SkuMetadata.Entry entry : skuMetadata.getEntries()) {
            if (entry.getGuid().equals(skuEntryGuid)) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Same rules as findSkuEntry, applied to the feature list: null for the placeholder or when
     * nothing matches, and the first match wins.
     */
    public SkuMetadata.Feature findSkuFeature(String skuGuid, String featureGuid, boolean ignoreExpire) {
        SkuMetadata skuMetadata = source.getSkuMetadata(skuGuid, ignoreExpire);

        if (skuMetadata == SkuManager2.PERFECT_SKU) {
            return null;
        }

        for (SkuMetadata.Feature entry : skuMetadata.getFeatures()) {
            if (entry.getGuid().equals(featureGuid)) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Get the sku name.
     *
     * @param skuGuid The sku object guid.
     * @return Returns the sku name, or null if the sku is not found.
     */
    public String getSkuName(String skuGuid, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null ? skuInfo.getName() : null;
    }

    /**
     * Get the sku label.
     *
     * @param skuGuid The sku object guid.
     * @return Returns the sku label, or null if the sku is not found.
     */
    public String getSkuLabel(String skuGuid, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null ? skuInfo.getLabel() : null;
    }

    /**
     * Get sku icon url.
     *
     * @param skuGuid    The sku object guid.
     * @return Returns the url to the target sku icon, it may be null.
     */
    public String getSkuIconUrl(String skuGuid, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null ? skuInfo.getIconUrl() : null;
    }

    /**
     * Get the sku panel data.
     *
     * @param skuGuid  The sku object guid.
     * @return Returns the panel data of the target sku, it may be null.
     */
    public PanelDataCenter.PanelData getSkuPanelData(String skuGuid, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null ? skuInfo.getPanelData() : null;
    }

    /**
     * Get the vendor Id of the Sku
     */
    public String getSkuVendorId(String skuGuid, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null ? skuInfo.getVendorId() : null;
    }

    /**
     * Get the category of the Sku
     */
    public String getSkuCategory(String skuGuid, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null ? skuInfo.getCategory() :  null;
    }

    public String getSkuType(String skuGuid, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null ? skuInfo.getType() :  null;
    }

    public String getSkuSubtype(String skuGuid, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null ? skuInfo.getSubtype() :  null;
    }

    /**
     * Get the sku default panel data.
     */
    public PanelDataCenter.PanelData getSkuDefaultPanelData(String skuGuid, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null ? skuInfo.getDefaultPanelData() :  null;
    }

    /**
     * Get the sku alternative panel data.
     */
    public PanelDataCenter.PanelData getSkuAltPanelData(String skuGuid, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null ? skuInfo.getAltPanelData() :  null;
    }

    /**
     * Unlike the getters above, which return null, this group returns "" or UNDEFINED when the sku
     * is missing. Callers must not test for null to detect a missing sku.
     */
    public String getSkuBrand(String skuGuid, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null ? skuInfo.getBrand() : "";
    }

    /**
     * A non-empty original name wins; otherwise the display name is used. For example, original ""
     * with display "Rose" gives "Rose".
     */
    public String getSkuDisplayName(String skuGuid, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        if (skuInfo != null) {
            return !TextUtils.isEmpty(skuInfo.getOriginalName()) ? skuInfo.getOriginalName() : skuInfo.getDisplayName();
        } else {
            return "";
        }
    }

    /**
     * True exactly when getSkuDisplayName would return the original name rather than fall back.
     */
    public boolean hasSkuName(String skuGuid, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null && !TextUtils.isEmpty(skuInfo.getOriginalName());
    }

    /**
     * just return original Name of SKU. If name has no value, return title.
     */
    public String getSkuFallbackName(String skuGuid, boolean ignoreExpire) {
        // Same order as getSkuDisplayName, but the fallback is the title.
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        if (skuInfo != null) {
            return !TextUtils.isEmpty(skuInfo.getOriginalName()) ? skuInfo.getOriginalName() : skuInfo.getTitle();
        } else {
            return "";
        }
    }

    public String getSkuTag(String skuGuid, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null ? skuInfo.getTag() : "";
    }

    public String getSkuAttribute(String skuGuid, String key, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null ? skuInfo.getAttribute(key) : "";
    }

    public String getSkuOption(String skuGuid, String key, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null ? skuInfo.getOption(key) : "";
    }

    public String getSkuDisplayTitle(String skuGuid, boolean ignoreExpire) {
        // The perfect-style id returns the localized string before the source is queried, so
        // ignoreExpire and the source contents have no effect on it.
        if (SkuManager2.isPerfectSkuId(skuGuid)) return Globals.getContext().getString(R.string.common_perfect_style);
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null ? skuInfo.getDisplayTitle() : "";
    }

    public String getSkuDisplaySubtitle(String skuGuid, boolean ignoreExpire) {
        if (SkuManager2.isPerfectSkuId(skuGuid)) return Globals.getContext().getString(R.string.common_perfect_style);
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null ? skuInfo.getDisplaySubtitle() : "";
    }

    public String getSkuProperty(String skuGuid, String key, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null ? skuInfo.getProperty(key) : "";
    }

    public String getSkuPropertyValue(String skuGuid, String key, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null ? skuInfo.getPropertyValue(key) : "";
    }

    public String getSkuExtra(String skuGuid, String key, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null ? skuInfo.getExtra(key) : "";
    }

    public String getSkuLabelOrName(String skuGuid, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        // Same order again, falling back to the label text.
        return skuInfo != null ? (!TextUtils.isEmpty(skuInfo.getOriginalName()) ? skuInfo.getOriginalName() : skuInfo.getLabelText()) : "";
    }

    public SkuInfo.ButtonAction getSkuButtonAction(String skuGuid, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null ? skuInfo.getButtonAction() : SkuInfo.ButtonAction.UNDEFINED;
    }

    public SkuInfo.ButtonImage getSkuButtonImage(String skuGuid, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null ? skuInfo.getButtonImage() : SkuInfo.ButtonImage.UNDEFINED;
    }

    public boolean hasSkuFlag(String skuGuid, String flag, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null && skuInfo.hasFlag(flag);
    }

    /**
     * Check if sku has <code>skuOption</code> or not.
     *
     * @param skuGuid The sku object guid.
     * @return True or false that indicates if sku has <code>skuOption</code> or no.
     */
    public boolean hasSkuOption(String skuGuid, String skuOption, boolean ignoreExpire) {
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, ignoreExpire);
        return skuInfo != null && skuInfo.hasOption(skuOption);
    }

    /**
     * Check if sku is available or not.
     *
     * @param skuGuid The sku object guid.
     * @return If the target sku exists, returns true or else false.
     */
    public boolean isSkuAvailable(String skuGuid, boolean ignoreExpire) {
        // Existence is judged by getSkuInfo, not by findSku.
        return source.getSkuInfo(skuGuid, ignoreExpire) != null;
    }

    /**
     * Checks run in this order: supported mode, non-empty entries, makeup-collection exclusion,
     * then the white list or deleted rule. The result is a new list in source order.
     */
    public List<SkuMetadata> getSkusWithFilter(final SkuQuery skuQueryObj) {
        List<SkuMetadata> ret = new ArrayList<>();
        Collection<SkuMetadata> skus = source.getSkusByType(skuQueryObj.type, true, skuQueryObj.subTypes);

        // The transform is a lazy view. It is walked only when this string is built, and
        // describeSku keeps a null element from throwing.
        ConsultationModeUnit.log("SkuManager", "[getSkusWithFilter] all skus in type " + skuQueryObj.type + " is " + Collections2.transform(skus, (sku)->describeSku(sku)));

        ConsultationModeUnit.log("SkuManager", "[getSkusWithFilter] setting support mode " + skuQueryObj.supportedModes + " white list " + skuQueryObj.whiteList +
                " includeNonDeletedSkus " + skuQueryObj.includeNonDeleted + " useOnlyWhiteListSkus " + skuQueryObj.useOnlyWhiteListSkus);

        for (SkuMetadata skuMetadata : skus) {
            // The mode check comes before the white list, so a whitelisted sku in an unsupported
            // mode is still dropped.
            if (!skuQueryObj.supportedModes.contains(SupportedMode.of(skuMetadata))) {
                ConsultationModeUnit.log("SkuManager", "[getSkusWithFilter] " + skuMetadata.getGuid() + " is filtered by SupportedMode, its SupportedMode=" + SupportedMode.of(skuMetadata));
                continue;
            }

            // Skip skus without any entries.
            if (CollectionUtils.isEmpty(skuMetadata.getEntries())) {
                continue;
            }

            // MAKEUP_COLLECTION skus are dropped unless the query opts in.
            if (!skuQueryObj.includeMakeupCollection && TextUtils.equals("MAKEUP_COLLECTION",skuMetadata.getType())){
                continue;
            }

            // The white list overrides deletion, so a listed sku is kept even if it is deleted.
            // Any other sku is kept only when white-list-only mode is off, non-deleted inclusion
            // is on, and the sku is not deleted.
            if (skuQueryObj.whiteList.contains(skuMetadata.getGuid())) {
                ret.add(skuMetadata);
            } else if (!skuQueryObj.useOnlyWhiteListSkus && skuQueryObj.includeNonDeleted && !skuMetadata.isDeleted()) {
                ret.add(skuMetadata);
            } else {
                ConsultationModeUnit.log("SkuManager", "[getSkusWithFilter] " + skuMetadata.getGuid() + " is filtered, isDeleted=" + skuMetadata.isDeleted());
            }
        }

        ConsultationModeUnit.log("SkuManager", "[getSkusWithFilter] return skus with size " + ret.size());


        return ret;
    }

    private static String describeSku(SkuMetadata skuMetadata) {
        return skuMetadata != null ? skuMetadata.getGuid() : "NullMetadata";
    }

    /**
     * get all the vendors for a type of sku, like lipstick
     */
    public List<VendorSku> getSkuVendors(final SkuQuery skuQueryObj) {
        List<VendorSku> ret = new ArrayList<>();

        ConsultationModeUnit.log("SkuManager", "[getSkuVendors] filter setting " + skuQueryObj);

        for (SkuMetadata skuMetadata: getSkusWithFilter(skuQueryObj))
        {
            VendorSku skuInfo = new VendorSku(skuMetadata);
            boolean vendorInList = false;
            for (VendorSku skuContained : ret)
            {
                // The new sku's vendor id is the receiver of equals, so it must be non-null. The
                // scan is quadratic in the number of vendors.
                if (skuInfo.getVendorId().equals(skuContained.getVendorId()))// the two skus have same vendor id
                    vendorInList = true;
            }
            if (!vendorInList)
            {
                ret.add(skuInfo);
            }
        }

        // Sorting happens after deduplication, so the sku that represents each vendor depends on
        // filter order, not on the sort.
        Collections.sort(ret, (skuinfo1, skuinfo2) -> {
            // sort by Vendor id
            return compareVendors(skuinfo1, skuinfo2);
        });

        ConsultationModeUnit.log("SkuManager", "[getSkuVendors] return with vendor size " + ret.size());

        return ret;
    }

    private static int compareVendors(VendorSku obj, VendorSku anotherObj) {
        return obj.getVendorId().compareTo(anotherObj.getVendorId());
    }

    /**
     * get all the vendors, deduped by brand for a type of sku, like lipstick based on the query
     */
    public List<VendorSku> getSkuVendorsDeduped(final SkuQuery skuQueryObj) {
        List<VendorSku> ret = new ArrayList<>();

        // list of sku with no vendor id. Fallback to see if they have brand
        List<SkuMetadata> skusWIthNoVendorId = new ArrayList<>();

        ConsultationModeUnit.log("SkuManager", "[getSkuVendors] filter setting " + skuQueryObj);

        // first handle Skus with vendor ids
        ArrayList<VendorSku> skusMatchedVendor = new ArrayList<>();
        // Skus are split on whether they have a vendor id, but the first group is deduplicated by
        // brand, not by vendor id.
        for (SkuMetadata skuMetadata: getSkusWithFilter(skuQueryObj))
        {
            if (TextUtils.isEmpty(skuMetadata.getVendorId())) {
                // store away the skus with no vendor id, then we will handle them after the vendor id based skus
                skusWIthNoVendorId.add(skuMetadata);
            }
            else {
                VendorSku skuInfo = new VendorSku(skuMetadata);
                boolean vendorInList = false;
                for (VendorSku skuContained : skusMatchedVendor) {
                    // The new sku's brand is the receiver of equals, so it must be non-null.
                    if (skuInfo.getBrand().equals(skuContained.getBrand()))// the two skus have same brand
                        vendorInList = true;
                }
                if (!vendorInList) {
                    skusMatchedVendor.add(skuInfo);
                }
            }
        }

        // Order of the result: every vendor-id sku comes first in filter order, followed by the
        // ones without a vendor id.
        ret.addAll(skusMatchedVendor);

        ArrayList<VendorSku> skusMatchedBrand = new ArrayList<>();
        for (SkuMetadata skuMetadata: skusWIthNoVendorId)
        {
            VendorSku skuInfo = new VendorSku(skuMetadata);
            boolean brandInList = false;
            for (VendorSku skuContained : skusMatchedBrand)
            {
                if (skuInfo.getBrandKey() == skuContained.getBrandKey())// the two skus have same brand
                    brandInList = true;
            }
            if (!brandInList)
            {
                skusMatchedBrand.add(skuInfo);
            }
        }

        ret.addAll(skusMatchedBrand);

        return ret;
    }

    /**
     * Get sku metadatas by type and sub types.
     */
    public List<SkuMetadata> getSkusByType(String type, ItemSubType... subTypes) {
        // With no subTypes, an empty list is passed on.
        return source.getSkusByType(type, true, Arrays.asList(subTypes));
    }

    /**
     * Get the sku text for the given key.
     */
    public String getSkuTextForKey(String skuGuid, String textKey) {
        // Always respects expiry and never ignores it.
        SkuInfo skuInfo = source.getSkuInfo(skuGuid, false);
        return skuInfo != null ? skuInfo.getText(textKey) : "";
    }
}
