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
 * Hair band panel: binds the shared accessory panel flow to the hair band edit, the hair band
 * helpers and the hair band stylist slot.
 */
public class HairBandAccessoryPanel extends AccessoryPanel {

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.HAIR_BAND;
    }

    @Override
    protected void applySelection() {
        // The edit is applied and refreshed first; the item is reported only when a hair band edit
        // exists, so with none the accessory is not marked changed.
        AccessoryPanelHelper.applyHairBand(getDataEditCenter(), getEditState());
        AccessoryPanelHelper.refreshHairBand();
        if (getDataEditCenter().getHairBandEdit() != null) {
            boolean item = getDataEditCenter().getHairBandEdit().isEnabled();
            AccessoryPanelHelper.updateHairBandItem(getSelectedSkuId(), item);
            AccessoryPanelHelper.setAccessoryChanged(true);
        }


    }

    @Override
    protected String getSelectedSkuId() {
        // Null when no hair band edit has been set yet.
        return getDataEditCenter().getHairBandEdit() == null ? null : getDataEditCenter().getHairBandEdit().getSkuGuid();
    }

    @Override
    protected YMKPrimitiveData.Mask getMask() {
        return getDataEditCenter().getHairBandEdit() == null ? null : getDataEditCenter().getHairBandEdit().getMask();
    }

    @Override
    protected void fillDownloadIntent(Intent intent) {
        // With no activity attached, the intent is left untouched.
        if (getActivity() != null) {
            intent.setClass(getActivity(), ExtraDownloadActivity.class);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(CategoryType.HAIR_BAND));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", getString(R.string.accessories_hair_band));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", CategoryType.HAIR_BAND);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_HIDE_TOP_NEW_TAB", true);
        }
    }

    @Override
    protected void applyItemGuid(String itemGuid) {
        // Drawing info is null when the helper has no hair band info; a null or empty guid also
        // clears the current drawing.
        AccessoryPanelHelper.setHairBandDrawingInfo(VenusHelper.getInstance().getHairBandInfo() == null ? null : AccessoryDrawingCtrl.getCtrl(this.getBeautyMode()).getDrawingInfo());
        if (TextUtils.isEmpty(itemGuid)) {
            AccessoryDrawingCtrl.clearDrawing();
        }
    }

    @Override
    protected void applyDefaultEdit() {
        DataEditCenter.HairBandEdit edit = AccessoryPanelHelper.createHairBandEdit();
        getDataEditCenter().setHairBandEdit(edit);
    }

    @Override
    void applySkuMetadata(SkuMetadata skuMetadata) {
        // Replaces any existing hair band edit with one built from the metadata, using an empty
        // item guid and a fresh native edit object on each call.
        ay editForCpp = new ay();
        DataEditCenter.HairBandEdit test = new DataEditCenter.HairBandEdit(skuMetadata, "", editForCpp, false);
        DataEditCenter center = getDataEditCenter();
        center.setHairBandEdit(test);
    }

    @Override
    void logFeatureEvent() {
        new FeatureEvent(YMKFeatures.EventFeature.HairBand).send();
    }

    @Override
    Stylist.AccessorySlot getStylistSlot() {
        return Stylist.getInstance().hairBandSlot;
    }

    @Override
    DataEditCenter createDataEditor() {

        // Copy of the current edits with the hair band item guid cleared
        DataEditCenter dataEditCenter = new DataEditCenter(getDataEditCenter());
        // The null check reads the live center but the guid is cleared on the copy, so this relies
        // on the copy holding a hair band edit whenever the original does.
        if (getAccessoryEdit() != null) {
            dataEditCenter.getHairBandEdit().setItemGuid("");
        }

        return dataEditCenter;
    }

    @Override
    DataEditCenter.AccessoryEdit getAccessoryEdit() {
        return getDataEditCenter().getHairBandEdit();
    }

    @Override
    protected void setPanelVisible(boolean visible) {
        AccessoryPanelHelper.setHairBandVisible(visible);
    }

    @Override
    void refreshSelection() {
        // Only reapplies the edit: no refresh, item update or changed flag, unlike applySelection.
        AccessoryPanelHelper.applyHairBand(getDataEditCenter(), getEditState());
    }

}
