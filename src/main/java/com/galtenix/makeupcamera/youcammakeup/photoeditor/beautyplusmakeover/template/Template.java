package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template;

import android.text.TextUtils;

import com.pf.makeupcam.camera.ApplyEffectManager;

import java.util.Map;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;

/**
 * What a makeup panel starts from: the feature, the SKU and the item (pattern for pattern
 * features, palette otherwise) to select.
 */
public final class Template {
    private final BeautyMode beautyMode;
    private final ItemSubType subType;
    private final String skuGuid;
    private final String guid;

    public Template(BeautyMode beautyMode, ItemSubType subType, String skuGuid, String guid) {
        this.beautyMode = beautyMode;
        this.subType = subType != null ? subType : ItemSubType.NONE;
        this.skuGuid = skuGuid != null ? skuGuid : "";
        this.guid = guid != null ? guid : "";
    }

    // The SKU and item the effect manager has applied for the feature; empty when none is.
    public static Template fromApplied(ApplyEffectManager manager, BeautyMode mode, ItemSubType subType) {
        String item = SkuTemplateUtils.isPatternMode(mode) ? manager.getPatternGuid(mode) : manager.getPaletteGuid(mode);
        String sku = manager.getSelectedSkuId(mode);
        return new Template(mode, subType, TextUtils.isEmpty(sku) ? "" : sku, item);
    }

    /**
     * From saved settings: a Template stored for the feature is used as is, otherwise the
     * feature's applied state.
     */
    public static Template create(Map<BeautyMode, Object> settings, BeautyMode mode, ItemSubType subType) {
        Object saved = settings != null ? settings.get(mode) : null;
        if (saved instanceof Template) {
            return (Template) saved;
        }
        return fromApplied(ApplyEffectManager.getInstance(), mode, subType);
    }

    // From a "try it" link: its SKU, and its pattern for pattern features or its palette (or item) otherwise.
    public static Template fromUrl(SkuTemplateUtils.SkuTryItUrl url) {
        BeautyMode mode = SkuTemplateUtils.getBeautyMode(url.category);
        String item;
        if (SkuTemplateUtils.isPatternMode(mode)) {
            item = TextUtils.isEmpty(url.patternGuid) ? url.itemGuid : url.patternGuid;
        } else {
            item = TextUtils.isEmpty(url.paletteGuid) ? url.itemGuid : url.paletteGuid;
        }
        return new Template(mode, ItemSubType.NONE, url.skuGuid, item);
    }

    public BeautyMode getBeautyMode() {
        return beautyMode;
    }

    public ItemSubType getSubType() {
        return subType;
    }

    public String getSkuGuid() {
        return skuGuid;
    }

    public String getGuid() {
        return guid;
    }
}
