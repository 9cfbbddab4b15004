/*
 * Shows skin toner shades from the current SKU as a single palette list on the live camera and
 * applies the chosen shade as the skin toner effect. There is no pattern list: the main menu
 * recycler holds a live palette adapter. Picking a color entry selects it, scrolls to it, applies
 * its brand series and SKU, and subscribes the filter. Picking the none entry selects it and
 * resets the live makeup. setMakeupApplied rebuilds the list from the SKU controller each time it
 * runs, so the recycler and adapter fields are replaced on every rebuild.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import android.support.v7.widget.RecyclerView;

import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureTryoutEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraBasePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BaseLiveMakeupPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.concurrent.ExecutionException;

/**
 * OneBrand skin toner panel
 */
public class SkinTonerPanel extends OneBrandBasePanel {
    /**
     * Both fields are reassigned by prepareSkuFromIntent, and each call creates a fresh adapter.
     * Any code holding an older adapter reference will not see later selections.
     */
    protected RecyclerView recyclerView;
    protected BaseItemAdapter<?,?> adapter;

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.SKIN_TONER;
    }

    @Override
    protected CLMakeupLiveFilter applyLiveEffect() {
        CLMakeupLiveFilter liveEffect = liveCamera.getMakeupCtrl().getFilterHolder().getLiveFilter();
        if (liveEffect == null) {
            return null;
        }

        if (!isEffectReady()) {
            return null;
        }

        // The main adapter doubles as the palette here, so the color GUID comes from its
        // selection. Skin toner has no pattern, which is why the pattern GUID below is empty.
        BaseItemAdapter.PaletteItem palette = (BaseItemAdapter.PaletteItem) adapter.getSelectedItem();
        final String mkupGuid = palette.getGuid();
        YMKPrimitiveData.ColorValues colorValues = getColorValues(skuCtrl, getBeautyMode(), adapter);
        if (colorValues == null) {
            CameraBasePanel.onColorNotFound(liveCamera, getBeautyMode());
            return null;
        }
        ApplyEffectCtrl.ApplyEffectBuilder applyEffectBuilder = liveCamera.getMakeupCtrl().getApplyEffectCtrl().newBuilder(getBeautyMode())
                .setPatternGuid("")
                .setPaletteGuid(mkupGuid)
                .setColors(Collections.singletonList(colorValues));
        PanelDataCenter.setEffectParam(getBeautyMode(), applyEffectBuilder.getEffectParam(0));
        ApplyEffectCtrl.ApplyResult applyResult = applyEffectBuilder.build();
        try {
            // Blocks until the apply finishes. An interrupt or a failed apply is logged and
            // returns null, the same as a missing filter.
            liveCamera.getMakeupCtrl().applyEffect(applyResult).get();
        } catch (InterruptedException | ExecutionException e) {
            Log.e("OneBrandFoundationPanel", "", e);
            return null;
        }
        return liveEffect;
    }

    @Override
    protected void initBrandViews() {
        super.initBrandViews();
        // Runs after the base setup, giving the panel its recycler and a first adapter before any
        // rebuild in setMakeupApplied.
        initSkuFlow();
    }

    protected void initSkuFlow() {
        prepareSkuFromIntent();
    }

    @Override
    protected void setMakeupApplied(boolean makeupApplied) {
        // The list is rebuilt first so that the selection sync and the check below work on the
        // fresh adapter. With no selection (position -1), no series is applied and the filter is
        // never subscribed. With a selection, the filter is subscribed only when makeupApplied is
        // true.
        initMainMenuRecycler();
        syncMainMenuSelection();
        if (adapter.getSelectedPosition() != -1) {
            applyBrandSeries(((BaseItemAdapter.PaletteItem) adapter.getSelectedItem()).getSkuItem());

            if (makeupApplied) {
                subscribeFilter();
            }
        }
    }

    @Override
    protected BaseItemAdapter<?,?> getMainMenuAdapter() {
        return adapter;
    }

    @Override
    protected BaseItemAdapter<?,?> getSubMenuAdapter() {
        return new OneBrandPaletteAdapter.LivePaletteAdapter(getActivity(), SkuBeautyMode.FeatureMode.SKIN_TONE);
    }

    protected void prepareSkuFromIntent() {
        recyclerView = getMainMenuRecycler();
        adapter = getSubMenuAdapter();
    }

    protected void initMainMenuRecycler() {
        // Builds a new adapter and binds it to the SKU source. It then fills the adapter with the
        // controller's palettes and preselects the selected SKU before attaching it to the
        // recycler and registering its click handlers. The cast below assumes the new adapter is a
        // palette adapter base.
        prepareSkuFromIntent();
        SkuUnit skuUnit = new SkuUnit(skuCtrl.getSkuSource());
        skuUnit.attachWidget(adapter);
        ((PaletteAdapterBase<?, ?>) adapter).updateItems(skuCtrl.getPalettes());
        adapter.setSkuSelection(skuCtrl.getSelectedSku());
        recyclerView.setAdapter(adapter);
        loadFilterAsync();
    }

    /**
     * Nothing is loaded here. Trigger listeners are registered, keyed by view-type ordinal: one
     * for color entries and one for the none entry. Both log a short tryout and consume the event
     * by returning true.
     */
    protected void loadFilterAsync() {
        adapter.setTriggerListener(OneBrandPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(), new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
                BaseLiveMakeupPanel.logTryoutShort();
                scrollToPattern(holder.getItemPosition());
                return true;
            }
        });
        adapter.setTriggerListener(OneBrandPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(), new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
                BaseLiveMakeupPanel.logTryoutShort();
                // The none entry is selected before the reset so that the list shows no shade once
                // the live makeup is cleared.
                adapter.setSelectedPosition(holder.getItemPosition());
                resetLiveMakeup();
                return true;
            }
        });
    }

    /**
     * Skin toner has no separate pattern list. The pattern adapter, pattern recycler and pattern
     * adapter getter all return null, and selectPattern does nothing.
     */
    @Override
    protected OneBrandPatternAdapter createPatternAdapter(RecyclerView recycler) {
        return null;
    }

    @Override
    protected void scrollToPattern(int index) {
        // The selection must be set first, because the SKU item is read back from the adapter's
        // selected item. The brand series and SKU are applied and recorded in the controller
        // before the filter is subscribed to show the shade.
        adapter.setSelectedPosition(index);
        ItemScroller.scrollToPosition(recyclerView, index);
        SkuUnit2.SkuItem2 skuItem = ((BaseItemAdapter.PaletteItem)adapter.getSelectedItem()).getSkuItem();
        applyBrandSeries(skuItem);
        applySku(skuItem.getSku());
        skuCtrl.selectSku(skuItem);

        subscribeFilter();
    }

    @Override
    protected RecyclerView getPatternRecycler() {
        return null;
    }

    @Override
    protected ColorEditData getEditCenterCtrl() {
        return LiveMakeupDataBuilder.buildSkinToner();
    }

    @Override
    protected OneBrandPatternAdapter getPatternAdapter() {
        return null;
    }

    /**
     * Tryouts from this panel are reported under the foundation feature.
     */
    SkuPanel.SkuPanelListener listener = new TryoutSkuPanelListener() {
        @Override
        public void onTryout() {
            new FeatureTryoutEvent(YMKFeatures.EventFeature.Foundation).send();
        }
    };
    @Override
    public SkuPanel.SkuPanelListener getSkuPanelListener() {
        return listener;
    }

    @Override
    protected boolean isLiveBrandShown() {
        return true;
    }

    /**
     * Has no effect here, because color picks go through scrollToPattern instead.
     */
    @Override
    protected void selectPattern(int index) {

    }
}
