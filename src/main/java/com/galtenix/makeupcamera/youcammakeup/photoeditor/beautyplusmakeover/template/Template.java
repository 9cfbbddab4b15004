package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.SessionState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.DownloadUseUtils;
import android.app.Activity;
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
    // The downloaded item the screen was opened to use (a DownloadUseUtils.UseTemplate); null
    // when the template is not one.
    private Object useInfo;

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

    public static Template build(ApplyEffectManager manager, BeautyMode mode, ItemSubType subType) {
        return fromApplied(manager, mode, subType);
    }

    public static Template getSkuSetting(ApplyEffectManager manager, BeautyMode mode, ItemSubType subType) {
        return fromApplied(manager, mode, subType);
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

    // The downloaded template the screen was opened with; null when there is none.
    public static Template fromActivity(Activity activity) {
        DownloadUseUtils.UseTemplate use = DownloadUseUtils.getUseTemplate(activity);
        if (use == null || use.beautyMode == null) {
            return null;
        }
        Template template = new Template(use.beautyMode, ItemSubType.NONE, "", DownloadUseUtils.UseTemplate.buildGuid(use.beautyMode, use.typeGUID, use.paletteGUID));
        template.useInfo = use;
        return template;
    }

    public Object getUseInfo() {
        return useInfo;
    }

    // From the session's edit of the feature: its SKU and item; the applied state when none.
    public static Template create(SessionState session, BeautyMode mode, ItemSubType subType) {
        DataEditCenter center = session != null ? session.getEditCenter() : null;
        DataEditCenter.ColorEditData edit = center != null ? center.getColorData(mode) : null;
        if (edit == null) {
            return create((Map<BeautyMode, Object>) null, mode, subType);
        }
        String item = SkuTemplateUtils.isPatternMode(mode) ? edit.getPatternGuid() : edit.getPaletteGuid();
        return new Template(mode, subType, edit.getSkuGuid(), item);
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
