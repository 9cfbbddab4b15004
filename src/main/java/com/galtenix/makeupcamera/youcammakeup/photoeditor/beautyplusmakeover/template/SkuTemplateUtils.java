package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template;

import android.net.Uri;
import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;

import java.io.File;
import java.io.Serializable;

/**
 * Helpers tying SKUs to the makeup features and template files they use.
 */
public final class SkuTemplateUtils {
    private static final String IMAGE_FOLDER = "sku_images";

    private SkuTemplateUtils() {
    }

    // The feature a SKU type name belongs to; UNDEFINED when none does.
    public static BeautyMode getBeautyMode(String typeName) {
        return BeautyMode.valueOfDeepLinkType(typeName);
    }

    // A SKU without a sub type matches every sub type; NONE matches every SKU.
    public static boolean matchesSubType(SkuMetadata skuMetadata, ItemSubType subType) {
        if (subType == null || subType == ItemSubType.NONE || TextUtils.isEmpty(skuMetadata.getSubType())) {
            return true;
        }
        return ItemSubType.of(getBeautyMode(skuMetadata.getType()), skuMetadata.getSubType()) == subType;
    }

    // Path of a bundled SKU image in the app's files folder.
    public static String getImagePath(String name) {
        return new File(new File(com.pf.common.AppContext.get().getFilesDir(), IMAGE_FOLDER), name).getPath();
    }

    /**
     * The web page that lets the user try a SKU item on, passed to the sponsor page as its content.
     */
    public static final class SkuTryItUrl implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final String BASE = "ymk://action_tryit";

        private final String category;
        private final String skuGuid;
        private final String itemGuid;
        private final String paletteGuid;

        public SkuTryItUrl(String category, String skuGuid, String itemGuid, String paletteGuid) {
            this.category = category;
            this.skuGuid = skuGuid;
            this.itemGuid = itemGuid;
            this.paletteGuid = paletteGuid;
        }

        @Override
        public String toString() {
            Uri.Builder builder = Uri.parse(BASE).buildUpon();
            appendIfPresent(builder, "category", category);
            appendIfPresent(builder, "skuGuid", skuGuid);
            appendIfPresent(builder, "itemGuid", itemGuid);
            appendIfPresent(builder, "paletteGuid", paletteGuid);
            return builder.build().toString();
        }

        private static void appendIfPresent(Uri.Builder builder, String key, String value) {
            if (!TextUtils.isEmpty(value)) {
                builder.appendQueryParameter(key, value);
            }
        }
    }
}
