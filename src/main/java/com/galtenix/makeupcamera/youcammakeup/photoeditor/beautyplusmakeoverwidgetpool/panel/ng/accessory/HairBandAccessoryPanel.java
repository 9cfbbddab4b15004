/*
 * Connects the hair band accessory to the shared accessory panel flow. Each override points the
 * generic steps at the hair band slot of the edit data, the HAIR_BAND beauty mode, category type,
 * feature event and stylist state, and hands rendering to accessoryController. applyAccessory
 * pushes the current edit, refreshes it and then mirrors its enabled flag, while updateAccessory
 * only re-applies. The edit data returned by getEditData() is the shared state. restoreSetting and
 * applyDefaultSetting replace its hair band edit, and createSettingWithoutCategory builds a
 * separate DataEditCenter from it.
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

public class HairBandAccessoryPanel extends AccessoryPanel {

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.HAIR_BAND;
    }

    @Override
    protected void applyAccessory() {
        // Apply and refresh run before the null check, so the controller receives the edit data
        // even when no hair band edit is set; only the enabled state and applied flag depend on an
        // edit existing.
        accessoryController.applyHairBand(getEditData(), getApplyMode());
        accessoryController.refreshHairBand();
        if (getEditData().getHairBandEdit() != null) {
            boolean item = getEditData().getHairBandEdit().isEnabled();
            // The item key here is getCategoryName(), which for this panel is the SKU guid of the
            // hair band edit.
            accessoryController.setItemEnabled(getBeautyMode(), getCategoryName(), item);
            accessoryController.setAccessoryApplied(true);
        }


    }

    @Override
    protected String getCategoryName() {
        // Yields the SKU guid rather than a display name, and null when no hair band edit exists,
        // so callers must accept null.
        return getEditData().getHairBandEdit() == null ? null : getEditData().getHairBandEdit().getSkuGuid();
    }

    @Override
    protected YMKPrimitiveData.Mask getSelectedMask() {
        return getEditData().getHairBandEdit() == null ? null : getEditData().getHairBandEdit().getMask();
    }

    @Override
    protected void setupDownloadIntent(Intent intent) {
        // With no attached activity the intent is returned untouched, without a target class or
        // any extras.
        if (getActivity() != null) {
            intent.setClass(getActivity(), ExtraDownloadActivity.class);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(CategoryType.HAIR_BAND));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", getString(R.string.accessories_hair_band));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", CategoryType.HAIR_BAND);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_HIDE_TOP_NEW_TAB", true);
        }
    }

    @Override
    protected void onCategoryApplied(String itemGuid) {
        // The image path is looked up only while VenusHelper holds a hair band bitmap; otherwise
        // null is passed, and getDrawingInfo is not called at all.
        accessoryController.setImage(getBeautyMode(), VenusHelper.getInstance().getHairBandBitmap() == null ? null : AccessoryDrawingCtrl.getDrawingInfo(this.getBeautyMode()).getImagePath());
        // TextUtils.isEmpty treats null and "" alike, so either one means no item and also clears
        // the drawn accessory.
        if (TextUtils.isEmpty(itemGuid)) {
            AccessoryDrawingCtrl.clearAccessory();
        }
    }

    @Override
    protected void restoreSetting() {
        // The cast expects the controller to keep a HairBandEdit under HAIR_BAND; a null setting
        // passes through the cast and is stored as is.
        DataEditCenter.HairBandEdit edit = (DataEditCenter.HairBandEdit) accessoryController.getSetting(getBeautyMode());
        getEditData().setHairBandEdit(edit);
    }

    @Override
    void applyDefaultSetting(SkuMetadata skuMetadata) {
        AccessoryPosition editForCpp = new AccessoryPosition();
        // The default edit gets a fresh AccessoryPosition, an empty string and false, and replaces
        // any hair band edit already held.
        DataEditCenter.HairBandEdit test = new DataEditCenter.HairBandEdit(skuMetadata, "", editForCpp, false);
        DataEditCenter center = getEditData();
        center.setHairBandEdit(test);
    }

    @Override
    void sendFeatureEvent() {
        new FeatureEvent(YMKFeatures.EventFeature.HairBand).send();
    }

    @Override
    Stylist.PanelState getStylistState() {
        return Stylist.getInstance().hairBandState;
    }

    @Override
    DataEditCenter createSettingWithoutCategory() {

        // Copy of the current edits with the hair band item guid cleared
        DataEditCenter dataEditCenter = new DataEditCenter(getEditData());
        // The check reads the live edit data, not the new object, so it relies on the new object
        // holding a hair band edit whenever the live data does.
        if (getAccessorySetting() != null) {
            dataEditCenter.getHairBandEdit().setItemGuid("");
        }

        // Only the new object loses its guid; the panel's own edit data keeps the selected item.
        return dataEditCenter;
    }

    @Override
    DataEditCenter.AccessorySetting getAccessorySetting() {
        // Returns the same object as getHairBandEdit(), so it is null until a hair band edit is
        // set.
        return getEditData().getHairBandEdit();
    }

    @Override
    protected void setAccessoryVisible(boolean visible) {
        accessoryController.setVisible(getBeautyMode(), visible);
    }

    @Override
    void updateAccessory() {
        // Unlike applyAccessory, this skips the refresh and leaves the enabled state and applied
        // flag unchanged.
        accessoryController.applyHairBand(getEditData(), getApplyMode());
    }

}
