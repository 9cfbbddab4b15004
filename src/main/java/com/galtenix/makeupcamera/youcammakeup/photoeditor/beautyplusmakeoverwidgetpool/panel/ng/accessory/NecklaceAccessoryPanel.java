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
 * Necklace panel: binds the shared accessory panel flow to the necklace edit, the necklace helpers
 * and the necklace stylist slot.
 */
public class NecklaceAccessoryPanel extends AccessoryPanel {
    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.NECKLACE;
    }

    @Override
    protected void applySelection() {

        // The edit is applied and refreshed first; the item is reported only when a necklace edit
        // exists, so with none the accessory is not marked changed.
        AccessoryPanelHelper.applyNecklace(getDataEditCenter(), getEditState());
        AccessoryPanelHelper.refreshNecklace();

        if (getDataEditCenter().getNecklaceEdit() != null) {
            boolean item = getDataEditCenter().getNecklaceEdit().isEnabled();
            // The necklace item update takes only the enabled flag, not the selected sku id.
            AccessoryPanelHelper.updateNecklaceItem( item);
            AccessoryPanelHelper.setAccessoryChanged(true);
        }
    }


    @Override
    protected String getSelectedSkuId() {
        // Null when no necklace edit has been set yet.
        return getDataEditCenter().getNecklaceEdit() == null ? null : getDataEditCenter().getNecklaceEdit().getSkuGuid();
    }

    @Override
    protected YMKPrimitiveData.Mask getMask() {
        return getDataEditCenter().getNecklaceEdit() == null ? null : getDataEditCenter().getNecklaceEdit().getMask();
    }

    @Override
    protected void fillDownloadIntent(Intent intent) {
        // With no activity attached, the intent is left untouched.
        if (getActivity() != null) {
            intent.setClass(getActivity(), ExtraDownloadActivity.class);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(CategoryType.NECKLACE));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", getString(R.string.accessories_necklace));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", CategoryType.NECKLACE);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_HIDE_TOP_NEW_TAB", true);
        }
    }

    @Override
    protected void applyItemGuid(String itemGuid) {
        // Drawing info is null when the helper has no necklace info; a null or empty guid also
        // clears the current drawing.
        AccessoryPanelHelper.setNecklaceDrawingInfo(VenusHelper.getInstance().getNecklaceInfo() == null ? null : AccessoryDrawingCtrl.getCtrl(this.getBeautyMode()).getDrawingInfo());
        if (TextUtils.isEmpty(itemGuid)) {
            AccessoryDrawingCtrl.clearDrawing();
        }
    }

    @Override
    protected void applyDefaultEdit() {
        DataEditCenter.NecklaceEdit edit = AccessoryPanelHelper.createNecklaceEdit();
        getDataEditCenter().setNecklaceEdit(edit);
    }

    @Override
    void applySkuMetadata(SkuMetadata skuMetadata) {
        // Replaces any existing necklace edit with one built from the metadata, using an empty
        // item guid and a fresh native edit object on each call.
        ay editForCpp = new ay();
        DataEditCenter.NecklaceEdit test = new DataEditCenter.NecklaceEdit(skuMetadata, "", editForCpp, false);
        DataEditCenter center = getDataEditCenter();
        center.setNecklaceEdit(test);
    }

    @Override
    void logFeatureEvent() {
        new FeatureEvent(YMKFeatures.EventFeature.Necklace).send();
    }

    @Override
    Stylist.AccessorySlot getStylistSlot() {
        return Stylist.getInstance().necklaceSlot;
    }

    @Override
    DataEditCenter createDataEditor() {
        // Copy of the current edits with the necklace item guid cleared
        DataEditCenter dataEditCenter = new DataEditCenter(getDataEditCenter());
        // The null check reads the live center but the guid is cleared on the copy, so this relies
        // on the copy holding a necklace edit whenever the original does.
        if (getAccessoryEdit() != null) {
            dataEditCenter.getNecklaceEdit().setItemGuid("");
        }


        return dataEditCenter;
    }

    @Override
    DataEditCenter.AccessoryEdit getAccessoryEdit() {
        return getDataEditCenter().getNecklaceEdit();
    }

    @Override
    protected void setPanelVisible(boolean visible) {
        AccessoryPanelHelper.setNecklaceVisible(visible);
    }

    @Override
    void refreshSelection() {
        // Only reapplies the edit: no refresh, item update or changed flag, unlike applySelection.
        AccessoryPanelHelper.applyNecklace(getDataEditCenter(), getEditState());
    }
}
