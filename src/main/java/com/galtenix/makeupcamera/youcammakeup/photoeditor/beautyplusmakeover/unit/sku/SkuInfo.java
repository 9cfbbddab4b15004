/*
 * Immutable value describing a sku category by display name, numeric id, description and localized
 * name, built either directly or from a database SkuMetadata row. getDisplayName chooses between
 * the plain and localized names by reading a quick-launch preference on each call.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku;

import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;

public class SkuInfo {
    /**
     * Its name is read from string resources once, when the class first loads, so Globals must
     * already be usable then, and a later locale change does not update it.
     */
    public static final SkuInfo PERFECT_STYLE = new SkuInfo(
        Globals.getInstance().getString(R.string.common_perfect_style), -1L, "", "");
    // The collage style, whose templates the collage downloads fetch.
    public static final SkuInfo COLLAGE = new SkuInfo("collage", 10L, "", "");

    final String name;
    final long id;
    final String description;
    final String localizedName;

    public SkuInfo (String name, long id, String description, String localizedName) {
        this.name = name;
        this.id = id;
        this.description = description;
        this.localizedName = localizedName;
    }

    public SkuInfo (SkuMetadata sm) {
        // Unboxes the metadata id, so metadata with a null id fails here with a
        // NullPointerException.
        this(sm.getName(), sm.getId().longValue(), sm.getDescription(), sm.getLocalizedName());
    }

    public String getDisplayName() {
        if (QuickLaunchPreferenceHelper.QuickLaunchSettings.useLocalizedName()) {
            // A null or empty localized name falls back to name; e.g. with the preference on and
            // localizedName "", the plain name is returned.
            return TextUtils.isEmpty(localizedName) ? name : localizedName;
        }
        return name;
    }

    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SkuInfo skuInfo = (SkuInfo)o;

        // Equality uses only id, name and description; localizedName is ignored, matching
        // hashCode.
        if (id != skuInfo.id) return false;
        if (name != null ? !name.equals(skuInfo.name) : skuInfo.name != null) return false;
        return description != null ? description.equals(skuInfo.description) : skuInfo.description == null;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its halves; for PERFECT_STYLE's id -1 the
        // halves cancel and give 0.
        int result = (int)(id ^ (id >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        return result;
    }
}
