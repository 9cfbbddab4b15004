/*
 * Eyewear version of AccessoryPanel: each hook reads or writes the eyewear setting inside the
 * panel's edit data and calls the eyewear methods of the shared accessory controller.
 * applyAccessory and updateAccessory send that setting to the controller, restoreSetting copies
 * the controller's setting back into the edit data, and applyDefaultSetting builds a new setting
 * from a sku. The category name and mask are read from the same setting and are null when none is
 * set. The download intent opens ExtraDownloadActivity on the eyewear category.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.accessory;

import android.content.Intent;
import android.text.TextUtils;

import com.cyberlink.youcammakeup.jniproxy.AccessoryPosition;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.CategoryType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.VenusHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.ExtraDownloadActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.accessorypreviewview.AccessoryDrawingCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

public class AccessoryPanelHelper extends AccessoryPanel {
    public AccessoryPanelHelper() {
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_WEAR;
    }

    @Override
    protected void applyAccessory() {
        // The setting is applied first and then refreshed, so the refresh works on the values just
        // applied.
        accessoryController.applyEyewear(this.getEditData(), this.getApplyMode());
        accessoryController.refreshEyewear();
        // With no eyewear setting the controller gets no intensity flag and the accessory is not
        // marked as applied.
        if (this.getEditData().getEyewearSetting() != null) {
            boolean intensityAdjustable = this.getEditData().getEyewearSetting().isIntensityAdjustable();
            // The category name is passed as stored, without unpacking.
            accessoryController.setEyewearIntensityAdjustable(this.getCategoryName(), intensityAdjustable);
            accessoryController.setAccessoryApplied(true);
        }

    }

    @Override
    protected String getCategoryName() {
        // Null, not empty, when no eyewear setting exists, so callers must handle both null and an
        // empty name.
        return this.getEditData().getEyewearSetting() == null ? null : this.getEditData().getEyewearSetting().getCategoryName();
    }

    @Override
    protected YMKPrimitiveData.Mask getSelectedMask() {
        return this.getEditData().getEyewearSetting() == null ? null : this.getEditData().getEyewearSetting().getMask();
    }

    @Override
    protected void setupDownloadIntent(Intent data) {
        // With no activity the intent is left unchanged.
        if (this.getActivity() != null) {
            // Eyewear opens the store and sets no hide-new-tab extra.
            data.setClass(this.getActivity(), ExtraDownloadActivity.class);
            data.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getId(CategoryType.EYE_WEAR));
            data.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", this.getString(R.string.accessories_eyewear));
            data.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", CategoryType.EYE_WEAR);
        }

    }

    @Override
    protected void onCategoryApplied(String categoryName) {
        // The image path comes from the drawing info only while a bitmap exists; otherwise the
        // controller gets null.
        accessoryController.setEyewearImage(VenusHelper.getInstance().getEyewearBitmap() == null ? null
                : AccessoryDrawingCtrl.getDrawingInfo(this.getBeautyMode()).getImagePath());
        // A null or empty category clears the drawn accessory.
        if (TextUtils.isEmpty(categoryName)) {
            AccessoryDrawingCtrl.clearAccessory();
        }

    }

    @Override
    protected void restoreSetting() {
        // Puts the controller's current eyewear setting back into the edit data, undoing changes
        // made in the panel.
        DataEditCenter.EyewearSetting panelData = accessoryController.getEyewearSetting();
        this.getEditData().setEyewearSetting(panelData);
    }

    @Override
    void applyDefaultSetting(SkuMetadata sku) {
        AccessoryPosition position = new AccessoryPosition();
        // New default setting: the given sku, an empty category name, a new AccessoryPosition and
        // a false flag.
        DataEditCenter.EyewearSetting setting = new DataEditCenter.EyewearSetting(sku, "", position, false);
        this.getEditData().setEyewearSetting(setting);
    }

    @Override
    void sendFeatureEvent() {
        (new FeatureEvent(YMKFeatures.EventFeature.EyeWear)).send();
    }

    @Override
    Stylist.PanelState getStylistState() {
        return Stylist.getInstance().eyewearState;
    }

    @Override
    protected void setAccessoryVisible(boolean isVisible) {
        accessoryController.setEyewearVisible(isVisible);
    }

    // Copy of the current setting with the category name cleared.
    @Override
    DataEditCenter createSettingWithoutCategory() {
        DataEditCenter copy = new DataEditCenter(this.getEditData());
        // The setting is checked first so the copy's setting is only touched when one exists.
        if (this.getAccessorySetting() != null) {
            copy.getEyewearSetting().setCategoryName("");
        }

        return copy;
    }

    @Override
    DataEditCenter.AccessorySetting getAccessorySetting() {
        return this.getEditData().getEyewearSetting();
    }

    @Override
    void updateAccessory() {
        // Only applies the setting; unlike applyAccessory it does no refresh and pushes no flags.
        accessoryController.applyEyewear(this.getEditData(), this.getApplyMode());
    }
}
