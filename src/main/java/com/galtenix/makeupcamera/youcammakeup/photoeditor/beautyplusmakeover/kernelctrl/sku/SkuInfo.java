/*
 * Wraps a SKU's metadata together with its image and face-data files and its panel flags, and
 * answers display and option questions from the metadata. Display getters fall back from optional
 * attributes to core metadata fields. JSON-valued attributes are parsed again on every call, and
 * missing or malformed text reads as an empty string. Panel data is looked up by guid in
 * PanelDataCenter on each call.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;

import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * A SKU loaded into memory: its metadata, its downloaded image and face-data files and its
 * panel flags, with the display texts read from the metadata.
 */
public final class SkuInfo {
    // Stands for a file the SKU does not have.
    public static final File EMPTY_FILE = new File("");

    public enum ButtonAction {
        UNDEFINED,
        SHOP,
        FREE_SAMPLE,
        MORE_INFO
    }

    public enum ButtonImage {
        UNDEFINED,
        CART,
        SAMPLE,
        INFO
    }

    private final SkuMetadata metadata;
    private final File image;
    private final File dfp;
    private final List<String> flags;

    public SkuInfo(SkuMetadata metadata, File image, File dfp, String panelFlags) {
        this.metadata = metadata;
        this.image = image;
        this.dfp = dfp;
        // Splits on commas with any whitespace around them, so "shop , try" gives shop and try.
        // Empty or null text gives no flags, and spaces at the very start or end of the whole text
        // are kept.
        this.flags = TextUtils.isEmpty(panelFlags) ? java.util.Collections.<String>emptyList() : Arrays.asList(panelFlags.split("\\s*,\\s*"));
    }

    public SkuMetadata getMetadata() {
        return metadata;
    }

    public File getImageFile() {
        return image;
    }

    public File getDfpFile() {
        return dfp;
    }

    private String attribute(String key) {
        return metadata.getAttribute(key);
    }

    // A value of a JSON object field of the SKU, e.g. "options"; empty when missing.
    private String member(String objectKey, String key) {
        String text = attribute(objectKey);
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            // The object is parsed anew on each call; a field absent from it gives the empty
            // default.
            return new JSONObject(text).optString(key, "");
        } catch (org.json.JSONException e) {
            return "";
        }
    }

    public String getName() {
        return metadata.getName();
    }

    public String getOriginalName() {
        return attribute("originalName");
    }

    // The localized name when there is one.
    public String getDisplayName() {
        return TextUtils.isEmpty(metadata.getLocalizedName()) ? metadata.getName() : metadata.getLocalizedName();
    }

    public String getTitle() {
        String title = attribute("title");
        // Fallback order: the title attribute, then the localized name, then the plain name.
        return TextUtils.isEmpty(title) ? getDisplayName() : title;
    }

    public String getDisplayTitle() {
        return getTitle();
    }

    public String getDisplaySubtitle() {
        String subtitle = attribute("subtitle");
        // A missing or empty subtitle shows the brand instead.
        return TextUtils.isEmpty(subtitle) ? metadata.getBrand() : subtitle;
    }

    public String getLabel() {
        return attribute("label");
    }

    public String getLabelText() {
        String label = getLabel();
        // A missing label falls back to the display name, which itself falls back to the plain
        // name.
        return TextUtils.isEmpty(label) ? getDisplayName() : label;
    }

    public String getIconUrl() {
        String icon = attribute("iconUrl");
        // Without an iconUrl attribute the metadata thumbnail is used.
        return TextUtils.isEmpty(icon) ? metadata.getThumbnail() : icon;
    }

    public String getVendorId() {
        return metadata.getVendorId();
    }

    public String getCategory() {
        return attribute("category");
    }

    public String getType() {
        return metadata.getType();
    }

    public String getSubtype() {
        return metadata.getSubType();
    }

    public String getBrand() {
        return metadata.getBrand();
    }

    public String getTag() {
        return attribute("tag");
    }

    public String getAttribute(String key) {
        return attribute(key);
    }

    public String getOption(String key) {
        return member("options", key);
    }

    public boolean hasOption(String key) {
        // An option that is present but set to an empty string counts as absent.
        return !TextUtils.isEmpty(getOption(key));
    }

    public String getProperty(String key) {
        return member("properties", key);
    }

    // A property stored as {"value": ...} gives its value; a plain property gives itself.
    public String getPropertyValue(String key) {
        String property = getProperty(key);
        // For example {"value":"3"} gives 3; text starting with a brace that is not valid JSON is
        // returned as it is.
        if (property.startsWith("{")) {
            try {
                return new JSONObject(property).optString("value", "");
            } catch (org.json.JSONException e) {
                return property;
            }
        }
        return property;
    }

    public String getExtra(String key) {
        // Read from the panel extras rather than from the attributes, with the same empty-string
        // results on missing or malformed text.
        String extras = metadata.getPanelExtras();
        if (TextUtils.isEmpty(extras)) {
            return "";
        }
        try {
            return new JSONObject(extras).optString(key, "");
        } catch (org.json.JSONException e) {
            return "";
        }
    }

    public String getText(String key) {
        return member("texts", key);
    }

    public boolean hasFlag(String flag) {
        // Exact, case-sensitive match against the split flags.
        return flags.contains(flag);
    }

    public ButtonAction getButtonAction() {
        return parse(ButtonAction.class, attribute("buttonAction"), ButtonAction.UNDEFINED);
    }

    public ButtonImage getButtonImage() {
        return parse(ButtonImage.class, attribute("buttonImage"), ButtonImage.UNDEFINED);
    }

    private static <E extends Enum<E>> E parse(Class<E> type, String name, E fallback) {
        for (E value : type.getEnumConstants()) {
            // Names match case-insensitively, so "free_sample" gives FREE_SAMPLE; a null or
            // unknown name gives the fallback.
            if (value.name().equalsIgnoreCase(name)) {
                return value;
            }
        }
        return fallback;
    }

    // The first template installed with the SKU.
    public PanelDataCenter.PanelData getPanelData() {
        // Panels are fetched on each call and the first is taken whatever its kind; null when none
        // is installed.
        List<PanelDataCenter.PanelData> panels = PanelDataCenter.findPanels(metadata.getGuid());
        return panels.isEmpty() ? null : panels.get(0);
    }

    // The first pattern installed with the SKU.
    public PanelDataCenter.PanelData getDefaultPanelData() {
        for (PanelDataCenter.PanelData data : PanelDataCenter.findPanels(metadata.getGuid())) {
            // With no pattern among them this falls back to the first panel, so the result is null
            // only when no panel exists.
            if (data.getKind() == PanelDataCenter.PanelData.Kind.PATTERN) {
                return data;
            }
        }
        return getPanelData();
    }

    // A second template, shown as the alternative; null when the SKU has one template only.
    public PanelDataCenter.PanelData getAltPanelData() {
        List<PanelDataCenter.PanelData> panels = PanelDataCenter.findPanels(metadata.getGuid());
        // Index 1 of the same lookup, so the lookup order decides which panel counts as the
        // alternative.
        return panels.size() > 1 ? panels.get(1) : null;
    }
}
