/*
 * Connects the hat accessory to the shared accessory panel flow, and mirrors the hair band panel
 * with hat-specific calls. Overrides choose the hat slot of the edit data, the HAT beauty mode,
 * category type, feature event and stylist state, and leave rendering to accessoryController.
 * applyAccessory does a full apply, refresh and enabled-state sync, and updateAccessory only
 * re-applies. The edit data from getEditData() is shared: restoreSetting and applyDefaultSetting
 * overwrite its hat edit, and createSettingWithoutCategory derives a new DataEditCenter from it.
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

public class HatAccessoryPanel extends AccessoryPanel {

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.HAT;
    }

    @Override
    protected void applyAccessory() {
        // The controller is always applied and refreshed; the enabled flag and the applied marker
        // are set only when a hat edit is present.
        accessoryController.applyHat(getEditData(), getApplyMode());
        accessoryController.refreshHat();
        if (getEditData().getHatEdit() != null) {
            boolean item = getEditData().getHatEdit().isEnabled();
            // getCategoryName() supplies the hat SKU guid as the item key.
            accessoryController.setItemEnabled(getBeautyMode(), getCategoryName(), item);
            accessoryController.setAccessoryApplied(true);
        }
    }

    @Override
    protected String getCategoryName() {
        // Null when no hat edit exists, otherwise the SKU guid of the selected hat.
        return getEditData().getHatEdit() == null ? null : getEditData().getHatEdit().getSkuGuid();
    }

    @Override
    protected YMKPrimitiveData.Mask getSelectedMask() {
        // Null when no hat has been selected.
        return getEditData().getHatEdit() == null ? null : getEditData().getHatEdit().getMask();
    }

    @Override
    protected void setupDownloadIntent(Intent intent) {
        // Nothing is set if the panel is detached from its activity.
        if (getActivity() != null) {
            intent.setClass(getActivity(), ExtraDownloadActivity.class);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(CategoryType.HAT));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", getString(R.string.accessories_hat));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", CategoryType.HAT);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_HIDE_TOP_NEW_TAB", true);
        }
    }

    @Override
    protected void onCategoryApplied(String itemGuid) {
        // Passes null as the image when VenusHelper has no hat bitmap, and skips the
        // getDrawingInfo lookup in that case.
        accessoryController.setImage(getBeautyMode(), VenusHelper.getInstance().getHatBitmap() == null ? null : AccessoryDrawingCtrl.getDrawingInfo(this.getBeautyMode()).getImagePath());
        // Both null and "" count as no selection, which also removes the drawn accessory.
        if (TextUtils.isEmpty(itemGuid)) {
            AccessoryDrawingCtrl.clearAccessory();
        }
    }

    @Override
    protected void restoreSetting() {
        // Assumes the controller stores a HatEdit for HAT; a stored null ends up as the hat edit.
        DataEditCenter.HatEdit edit = (DataEditCenter.HatEdit) accessoryController.getSetting(getBeautyMode());
        getEditData().setHatEdit(edit);
    }

    @Override
    void applyDefaultSetting(SkuMetadata skuMetadata) {
        AccessoryPosition editForCpp = new AccessoryPosition();
        // The default uses a new AccessoryPosition, an empty string and false, and overwrites the
        // existing hat edit.
        DataEditCenter.HatEdit test = new DataEditCenter.HatEdit(skuMetadata, "", editForCpp, false);
        DataEditCenter center = getEditData();
        center.setHatEdit(test);
    }

    @Override
    void sendFeatureEvent() {
        new FeatureEvent(YMKFeatures.EventFeature.Hat).send();

    }

    @Override
    Stylist.PanelState getStylistState() {
        return Stylist.getInstance().hatState;
    }

    @Override
    DataEditCenter createSettingWithoutCategory() {

        // Copy of the current edits with the hat item guid cleared
        DataEditCenter dataEditCenter = new DataEditCenter(getEditData());

        // Tests the live edit data but clears the guid on the new object, so both must agree on
        // whether a hat edit exists.
        if (getAccessorySetting() != null) {
            dataEditCenter.getHatEdit().setItemGuid("");
        }
        // The live edit data still carries the selected hat guid.
        return dataEditCenter;
    }

    @Override
    DataEditCenter.AccessorySetting getAccessorySetting() {
        // Null until a hat edit has been set.
        return getEditData().getHatEdit();
    }

    @Override
    protected void setAccessoryVisible(boolean visible) {
        accessoryController.setVisible(getBeautyMode(), visible);
    }

    @Override
    void updateAccessory() {
        // Only re-applies; no refresh and no change to the enabled or applied state.
        accessoryController.applyHat(getEditData(), getApplyMode());
    }
}
