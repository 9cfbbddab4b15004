/*
 * Connects the necklace accessory to the shared accessory panel flow. Each override directs the
 * generic steps at the necklace slot of the edit data, the NECKLACE beauty mode, category type,
 * feature event and stylist state, with accessoryController doing the rendering. applyAccessory
 * applies, refreshes and syncs the enabled flag, while updateAccessory only re-applies. State is
 * shared through getEditData(): restoreSetting and applyDefaultSetting replace its necklace edit,
 * and createSettingWithoutCategory builds a separate DataEditCenter from it.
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

public class NecklaceAccessoryPanel extends AccessoryPanel {
    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.NECKLACE;
    }

    @Override
    protected void applyAccessory() {

        // Apply and refresh happen whether or not a necklace edit exists; the enabled and applied
        // updates below need one.
        accessoryController.applyNecklace(getEditData(), getApplyMode());
        accessoryController.refreshNecklace();

        if (getEditData().getNecklaceEdit() != null) {
            boolean item = getEditData().getNecklaceEdit().isEnabled();
            // The item key is the necklace SKU guid returned by getCategoryName().
            accessoryController.setItemEnabled(getBeautyMode(), getCategoryName(), item);
            accessoryController.setAccessoryApplied(true);
        }
    }


    @Override
    protected String getCategoryName() {
        // Returns null with no necklace edit; otherwise the SKU guid, not a readable category
        // name.
        return getEditData().getNecklaceEdit() == null ? null : getEditData().getNecklaceEdit().getSkuGuid();
    }

    @Override
    protected YMKPrimitiveData.Mask getSelectedMask() {
        // Null when no necklace is selected.
        return getEditData().getNecklaceEdit() == null ? null : getEditData().getNecklaceEdit().getMask();
    }

    @Override
    protected void setupDownloadIntent(Intent intent) {
        // A detached panel leaves the intent without a target class or extras.
        if (getActivity() != null) {
            intent.setClass(getActivity(), ExtraDownloadActivity.class);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(CategoryType.NECKLACE));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", getString(R.string.accessories_necklace));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", CategoryType.NECKLACE);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_HIDE_TOP_NEW_TAB", true);
        }
    }

    @Override
    protected void onCategoryApplied(String itemGuid) {
        // Without a necklace bitmap in VenusHelper the image is set to null and no drawing info is
        // requested.
        accessoryController.setImage(getBeautyMode(), VenusHelper.getInstance().getNecklaceBitmap() == null ? null : AccessoryDrawingCtrl.getDrawingInfo(this.getBeautyMode()).getImagePath());
        // A null or empty guid means nothing is selected, so the drawn accessory is cleared as
        // well.
        if (TextUtils.isEmpty(itemGuid)) {
            AccessoryDrawingCtrl.clearAccessory();
        }
    }

    @Override
    protected void restoreSetting() {
        // The cast requires a NecklaceEdit, or null, to be stored for NECKLACE; null is written
        // back unchanged.
        DataEditCenter.NecklaceEdit edit = (DataEditCenter.NecklaceEdit) accessoryController.getSetting(getBeautyMode());
        getEditData().setNecklaceEdit(edit);
    }

    @Override
    void applyDefaultSetting(SkuMetadata skuMetadata) {
        AccessoryPosition editForCpp = new AccessoryPosition();
        // The default edit is made from a fresh AccessoryPosition, an empty string and false, and
        // it replaces the current necklace edit.
        DataEditCenter.NecklaceEdit test = new DataEditCenter.NecklaceEdit(skuMetadata, "", editForCpp, false);
        DataEditCenter center = getEditData();
        center.setNecklaceEdit(test);
    }

    @Override
    void sendFeatureEvent() {
        new FeatureEvent(YMKFeatures.EventFeature.Necklace).send();
    }

    @Override
    Stylist.PanelState getStylistState() {
        return Stylist.getInstance().necklaceState;
    }

    @Override
    DataEditCenter createSettingWithoutCategory() {
        // Copy of the current edits with the necklace item guid cleared
        DataEditCenter dataEditCenter = new DataEditCenter(getEditData());
        // The condition inspects the live edit data while the guid is cleared on the new object,
        // so the new object must carry a necklace edit whenever the live data does.
        if (getAccessorySetting() != null) {
            dataEditCenter.getNecklaceEdit().setItemGuid("");
        }


        // The panel's own edit data keeps its necklace guid; only the returned object has it
        // emptied.
        return dataEditCenter;
    }

    @Override
    DataEditCenter.AccessorySetting getAccessorySetting() {
        // The same object as getNecklaceEdit(), and null before one is set.
        return getEditData().getNecklaceEdit();
    }

    @Override
    protected void setAccessoryVisible(boolean visible) {
        // Visibility is toggled for the NECKLACE mode only.
        accessoryController.setVisible(getBeautyMode(), visible);
    }

    @Override
    void updateAccessory() {
        // A lighter path than applyAccessory, with no refresh and no enabled-state sync.
        accessoryController.applyNecklace(getEditData(), getApplyMode());
    }
}
