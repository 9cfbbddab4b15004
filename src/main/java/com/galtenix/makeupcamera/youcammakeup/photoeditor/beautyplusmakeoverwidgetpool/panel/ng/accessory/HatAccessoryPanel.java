package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.accessory;

import android.content.Intent;
import android.text.TextUtils;

import com.cyberlink.youcammakeup.jniproxy.ay;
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

/**
 * Hat panel: binds the shared accessory panel flow to the hat edit, the hat helpers and the hat
 * stylist slot.
 */
public class HatAccessoryPanel extends AccessoryPanel {

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.HAT;
    }

    /**
     * The edit is applied and refreshed first; the item is reported only when a hat edit exists,
     * so with none the accessory is not marked changed.
     */
    @Override
    protected void applySelection() {
        AccessoryPanelHelper.applyHat(getDataEditCenter(), getEditState());
        AccessoryPanelHelper.refreshHat();
        if (getDataEditCenter().getHatEdit() != null) {
            boolean item = getDataEditCenter().getHatEdit().isEnabled();
            AccessoryPanelHelper.updateHatItem(getSelectedSkuId(), item);
            AccessoryPanelHelper.setAccessoryChanged(true);
        }
    }

    @Override
    protected String getSelectedSkuId() {
        // Null when no hat edit has been set yet.
        return getDataEditCenter().getHatEdit() == null ? null : getDataEditCenter().getHatEdit().getSkuGuid();
    }

    @Override
    protected YMKPrimitiveData.Mask getMask() {
        return getDataEditCenter().getHatEdit() == null ? null : getDataEditCenter().getHatEdit().getMask();
    }

    @Override
    protected void fillDownloadIntent(Intent intent) {
        // With no activity attached, the intent is left untouched.
        if (getActivity() != null) {
            intent.setClass(getActivity(), ExtraDownloadActivity.class);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(CategoryType.HAT));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", getString(R.string.accessories_hat));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", CategoryType.HAT);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_HIDE_TOP_NEW_TAB", true);
        }
    }

    @Override
    protected void applyItemGuid(String itemGuid) {
        // Drawing info is null when the helper has no hat info; a null or empty guid also clears
        // the current drawing.
        AccessoryPanelHelper.setHatDrawingInfo(VenusHelper.getInstance().getHatInfo() == null ? null : AccessoryDrawingCtrl.getCtrl(this.getBeautyMode()).getDrawingInfo());
        if (TextUtils.isEmpty(itemGuid)) {
            AccessoryDrawingCtrl.clearDrawing();
        }
    }

    @Override
    protected void applyDefaultEdit() {
        DataEditCenter.HatEdit edit = AccessoryPanelHelper.createHatEdit();
        getDataEditCenter().setHatEdit(edit);
    }

    @Override
    void applySkuMetadata(SkuMetadata skuMetadata) {
        // Replaces any existing hat edit with one built from the metadata, using an empty item
        // guid and a fresh native edit object on each call.
        ay editForCpp = new ay();
        DataEditCenter.HatEdit test = new DataEditCenter.HatEdit(skuMetadata, "", editForCpp, false);
        DataEditCenter center = getDataEditCenter();
        center.setHatEdit(test);
    }

    @Override
    void logFeatureEvent() {
        new FeatureEvent(YMKFeatures.EventFeature.Hat).send();

    }

    @Override
    Stylist.AccessorySlot getStylistSlot() {
        return Stylist.getInstance().hatSlot;
    }

    @Override
    DataEditCenter createDataEditor() {

        // Copy of the current edits with the hat item guid cleared
        DataEditCenter dataEditCenter = new DataEditCenter(getDataEditCenter());

        // The null check reads the live center but the guid is cleared on the copy, so this relies
        // on the copy holding a hat edit whenever the original does.
        if (getAccessoryEdit() != null) {
            dataEditCenter.getHatEdit().setItemGuid("");
        }
        return dataEditCenter;
    }

    @Override
    DataEditCenter.AccessoryEdit getAccessoryEdit() {
        return getDataEditCenter().getHatEdit();
    }

    @Override
    protected void setPanelVisible(boolean visible) {
        AccessoryPanelHelper.setHatVisible(visible);
    }

    @Override
    void refreshSelection() {
        // Only reapplies the edit: no refresh, item update or changed flag, unlike applySelection.
        AccessoryPanelHelper.applyHat(getDataEditCenter(), getEditState());
    }
}
