/*
 * Earrings version of AccessoryPanel: each hook reads or writes the earrings setting in the
 * panel's edit data and calls the controller's earrings methods. Left and right earrings are
 * handled separately: applying refreshes both sides, and the controller's per-side enabled,
 * intensity and reset flags are keyed by the category name after Stylist.unpackCategoryName.
 * onCategoryApplied sets the image for each side and then clears or refreshes the drawing,
 * depending on whether a category name is present. The download intent opens ExtraDownloadActivity
 * on the earrings category and hides the top new tab.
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

public class EarringsPanel extends AccessoryPanel {
    public EarringsPanel() {
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EARRINGS;
    }

    @Override
    protected void applyAccessory() {
        // The setting is applied first, and then both sides are refreshed so each one picks up the
        // values just applied.
        accessoryController.applyEarrings(this.getEditData(), this.getApplyMode());
        accessoryController.refreshLeftEarring();
        accessoryController.refreshRightEarring();
        // The four flags are only pushed when an earrings setting exists; with none, nothing is
        // marked as applied.
        if (this.getEditData().getEarringsSetting() != null) {
            boolean leftEnabled = this.getEditData().getEarringsSetting().isLeftEnabled();
            boolean rightEnabled = this.getEditData().getEarringsSetting().isRightEnabled();
            boolean intensityAdjustable = this.getEditData().getEarringsSetting().isIntensityAdjustable();
            boolean isReset = this.getEditData().getEarringsSetting().isReset();
            // The controller's flags are keyed by the unpacked form of the category name, here and
            // in onCategoryApplied.
            String unpackedCategoryName = Stylist.unpackCategoryName(this.getCategoryName());
            accessoryController.setLeftEarringEnabled(unpackedCategoryName, leftEnabled);
            accessoryController.setRightEarringEnabled(unpackedCategoryName, rightEnabled);
            accessoryController.setEarringsIntensityAdjustable(unpackedCategoryName, intensityAdjustable);
            accessoryController.setEarringsReset(unpackedCategoryName, isReset);
            accessoryController.setAccessoryApplied(true);
        }

    }

    @Override
    protected String getCategoryName() {
        // Null when no earrings setting exists.
        return this.getEditData().getEarringsSetting() == null ? null : this.getEditData().getEarringsSetting().getCategoryName();
    }

    @Override
    protected YMKPrimitiveData.Mask getSelectedMask() {
        return this.getEditData().getEarringsSetting() == null ? null : this.getEditData().getEarringsSetting().getMask();
    }

    @Override
    protected void setupDownloadIntent(Intent data) {
        if (this.getActivity() != null) {
            data.setClass(this.getActivity(), ExtraDownloadActivity.class);
            data.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getId(CategoryType.EARRINGS));
            data.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", this.getString(R.string.accessories_earrings));
            data.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", CategoryType.EARRINGS);
            // Unlike the other extras, this flag asks the download screen to hide its top new tab.
            data.putExtra("KEY_EXTRA_DOWNLOAD_HIDE_TOP_NEW_TAB", true);
        }

    }

    @Override
    protected void onCategoryApplied(String categoryName) {
        String unpackedCategoryName = Stylist.unpackCategoryName(categoryName);
        // A newly applied category always starts with intensity adjustable and reset set to true,
        // whatever the setting holds.
        accessoryController.setEarringsIntensityAdjustable(unpackedCategoryName, true);
        accessoryController.setEarringsReset(unpackedCategoryName, true);
        // Each side's image path is set only when that side's bitmap exists; otherwise that side
        // gets null. The two sides are checked independently.
        accessoryController.setLeftEarringImage(VenusHelper.getInstance().getLeftEarringBitmap() == null ? null
                : AccessoryDrawingCtrl.getDrawingInfo(AccessoryDrawingCtrl.AccessoryType.LEFT_EARRING).getImagePath());
        accessoryController.setRightEarringImage(VenusHelper.getInstance().getRightEarringBitmap() != null
                ? AccessoryDrawingCtrl.getDrawingInfo(AccessoryDrawingCtrl.AccessoryType.RIGHT_EARRING).getImagePath()
                : null);
        // A null or empty category clears the drawn accessory; any other name redraws it with the
        // images just set.
        if (TextUtils.isEmpty(categoryName)) {
            AccessoryDrawingCtrl.clearAccessory();
        } else {
            AccessoryDrawingCtrl.refreshAccessory();
        }

    }

    @Override
    protected void restoreSetting() {
        // Puts the controller's earrings setting back into the edit data, undoing panel changes.
        DataEditCenter.EarringsSetting panelData = accessoryController.getEarringsSetting();
        this.getEditData().setEarringsSetting(panelData);
    }

    @Override
    void applyDefaultSetting(SkuMetadata sku) {
        AccessoryPosition leftPosition = new AccessoryPosition();
        AccessoryPosition rightPosition = new AccessoryPosition();
        // New default setting: the given sku, an empty category name, new left and right
        // positions, and all four boolean flags false.
        DataEditCenter.EarringsSetting setting = new DataEditCenter.EarringsSetting(sku, "", leftPosition, rightPosition, false, false, false, false);
        this.getEditData().setEarringsSetting(setting);
    }

    @Override
    void sendFeatureEvent() {
        (new FeatureEvent(YMKFeatures.EventFeature.Earrings)).send();
    }

    @Override
    Stylist.PanelState getStylistState() {
        return Stylist.getInstance().earringsState;
    }

    // Copy of the current setting with the category name cleared.
    @Override
    DataEditCenter createSettingWithoutCategory() {
        DataEditCenter copy = new DataEditCenter(this.getEditData());
        // The setting is checked first so the copy's earrings setting is only changed when one
        // exists.
        if (this.getAccessorySetting() != null) {
            copy.getEarringsSetting().setCategoryName("");
        }

        return copy;
    }

    @Override
    DataEditCenter.AccessorySetting getAccessorySetting() {
        return this.getEditData().getEarringsSetting();
    }

    @Override
    protected void setAccessoryVisible(boolean isVisible) {
        accessoryController.setEarringsVisible(isVisible);
    }

    @Override
    void updateAccessory() {
        // Only applies the setting; no per-side refresh and no flags are pushed, unlike
        // applyAccessory.
        accessoryController.applyEarrings(this.getEditData(), this.getApplyMode());
    }
}
