package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.accessory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuMetadataUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao.SkuDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateChangedEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.accessorypreviewview.AccessoryDrawingCtrl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.pf.common.rx.RxSchedulers;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * An accessory room (eyewear, earrings, hair band, hat, necklace): the items of the accessory
 * SKUs, "none" first; the one tapped is put on the photo and kept in its history, and its colours
 * are offered. Each accessory tells what its setting is and how it is drawn.
 */
public abstract class AccessoryPanel extends EditingSessionPanel {
    protected final AccessoryDrawingCtrl accessoryController = AccessoryDrawingCtrl.getInstance();
    private AccessoryPatternAdapter patternAdapter;
    private RecyclerView colorList;

    // Hands the accessory's setting to the drawing and marks it applied.
    protected abstract void applyAccessory();

    // The item of the accessory chosen; null when none is.
    protected abstract String getCategoryName();

    protected abstract YMKPrimitiveData.Mask getSelectedMask();

    // Points the intent at the store page of the accessory.
    protected abstract void setupDownloadIntent(Intent data);

    // Draws the item chosen; an empty name takes the drawing off.
    protected abstract void onCategoryApplied(String categoryName);

    // Takes back the setting the drawing has.
    protected abstract void restoreSetting();

    // A new setting of the SKU with no item chosen yet.
    abstract void applyDefaultSetting(SkuMetadata sku);

    abstract void sendFeatureEvent();

    abstract Stylist.PanelState getStylistState();

    protected abstract void setAccessoryVisible(boolean isVisible);

    // A copy of the edit data with the accessory taken off.
    abstract DataEditCenter createSettingWithoutCategory();

    abstract DataEditCenter.AccessorySetting getAccessorySetting();

    // Hands the setting to the drawing again, as it is.
    abstract void updateAccessory();

    protected AccessoryDrawingCtrl.ApplyMode getApplyMode() {
        return AccessoryDrawingCtrl.ApplyMode.COMMIT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_accessory, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An accessory the drawing still has comes back into the edit data.
        if (getAccessorySetting() == null) {
            restoreSetting();
        }
        RecyclerView patternList = findView(R.id.accessoryPatternList);
        patternList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        patternAdapter = new AccessoryPatternAdapter(this, patternList);
        patternAdapter.setOnTriggerListener(AccessoryPatternAdapter.ViewType.NONE.ordinal(), holder -> {
            takeOff();
            return true;
        });
        patternAdapter.setOnTriggerListener(AccessoryPatternAdapter.ViewType.PATTERN.ordinal(), holder -> {
            putOn(patternAdapter.getItem(holder.getItemPosition()).getSku());
            return true;
        });
        patternList.setAdapter(patternAdapter);
        colorList = findView(R.id.accessoryColorList);
        colorList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        findView(R.id.accessoryMoreButton).setOnClickListener(getClickBinder().wrap(v -> {
            Intent intent = new Intent();
            setupDownloadIntent(intent);
            if (intent.getComponent() != null) {
                startActivity(intent);
            }
        }));
        // The adapter takes the items after they are handed on, so the choice is shown after it.
        addDisposable(patternAdapter.loadItems(loadItems()).subscribe(items -> colorList.post(this::selectCurrent), RxSchedulers.ERROR_CONSUMER));
    }

    @Override
    public void onResume() {
        super.onResume();
        setAccessoryVisible(true);
    }

    @Override
    public void onPause() {
        setAccessoryVisible(false);
        super.onPause();
    }

    // The items of every valid SKU of the accessory.
    private List<SkuUnit2.PatternSku> loadItems() {
        String type = getBeautyMode().getFeatureType().toString();
        List<SkuUnit2.PatternSku> items = new ArrayList<>();
        for (SkuMetadata sku : SkuMetadataUtils.getSkuMetadataList(SkuDao.getSkuGuids(AppContext.getReadableDatabase(), type), type)) {
            for (SkuMetadata.Entry entry : sku.getEntries()) {
                items.add(new SkuUnit2.PatternSku(sku, entry.getGuid(), getBeautyMode()));
            }
        }
        return items;
    }

    // The item the accessory has is shown chosen, with its colours.
    private void selectCurrent() {
        String current = getAccessorySetting() == null ? "" : Stylist.unpackCategoryName(getAccessorySetting().getCategoryName());
        colorList.setAdapter(null);
        for (int i = 0; i < patternAdapter.getItemCount(); i++) {
            if (patternAdapter.getItem(i).getGuid().equals(current)) {
                patternAdapter.setSelectedPosition(i);
                if (!current.isEmpty()) {
                    showColors(SkuMetadataUtils.findValidSkuMetadata(patternAdapter.getItem(i).getSku().getSkuGuid(), null), current);
                }
            }
        }
    }

    private void putOn(SkuUnit2.PatternSku item) {
        SkuMetadata sku = SkuMetadataUtils.findValidSkuMetadata(item.getSkuGuid(), null);
        applyDefaultSetting(sku);
        getAccessorySetting().setCategoryName(item.getGuid());
        onCategoryApplied(item.getGuid());
        applyAccessory();
        getStylistState().setItemGuid(item.getGuid());
        sendFeatureEvent();
        showColors(sku, item.getGuid());
        render(getEditData());
    }

    private void takeOff() {
        DataEditCenter without = createSettingWithoutCategory();
        if (getAccessorySetting() != null) {
            getAccessorySetting().setCategoryName("");
        }
        onCategoryApplied("");
        updateAccessory();
        getStylistState().setItemGuid("");
        colorList.setAdapter(null);
        render(without);
    }

    // The colours of the item's palette; the one tapped tints the accessory.
    private void showColors(SkuMetadata sku, String itemGuid) {
        for (SkuMetadata.Entry entry : sku != null ? sku.getEntries() : new ArrayList<SkuMetadata.Entry>()) {
            if (!entry.getGuid().equals(itemGuid)) {
                continue;
            }
            final AccessoryColorAdapter colors = new AccessoryColorAdapter(getActivity(), new PanelDataCenter.ColorPalette(entry.getItemGuid()));
            colors.setOnTriggerListener(AccessoryColorAdapter.ViewType.COLOR.ordinal(), holder -> {
                List<YMKPrimitiveData.ColorValues> picked = colors.getPanelData().getColors(holder.getItemPosition());
                getAccessorySetting().setMask(new YMKPrimitiveData.Mask(picked.get(0).getColor()));
                render(getEditData());
                return true;
            });
            colors.setSelectedPosition(colors.getColorIndex(getSelectedMask()));
            colorList.setAdapter(colors);
        }
    }

    private void render(DataEditCenter data) {
        applyStyle(new Stylist.StylistRequest.StylistRequestBuilder(new DataEditCenter(data),
                BeautifierTaskInfo.builder().withDefaults().build()).build());
    }

    // A step back or forth shows the accessory of that step.
    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        super.onImageStateChanged(event);
        if (event.isUndoRedo() && patternAdapter != null) {
            updateAccessory();
            patternAdapter.clearActivatedPosition();
            selectCurrent();
        }
    }
}
