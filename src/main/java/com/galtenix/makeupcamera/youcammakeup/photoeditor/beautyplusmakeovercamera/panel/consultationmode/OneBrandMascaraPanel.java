/*
 * Runs the mascara feature with one palette list and no separate pattern list, so every pattern
 * hook returns null or does nothing. Both initBrandViews and initPalette take the main-menu
 * recycler and build a LivePaletteAdapter for MASCARA. setMakeupApplied rebuilds and fills that
 * adapter with all SKU items, refreshes SKU info and the brand series, and requests an apply when
 * makeup is present. Tapping a colour item goes through scrollToPattern, which updates the
 * adapter, skuCtrl and the shown info before requesting an apply. applyMakeup then builds a
 * one-colour effect and waits for it.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import android.support.v7.widget.RecyclerView;

import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraBasePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.concurrent.ExecutionException;

public final class OneBrandMascaraPanel extends OneBrandBasePanel {

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LASHES;
    }

    /**
     * Returns null when there is no live filter, the panel is not ready, no colour is selected or
     * the apply fails; otherwise returns the filter after the effect is applied.
     */
    @Override
    protected CLMakeupLiveFilter applyMakeup() {
        CLMakeupLiveFilter applyingFilter = cameraCtrl.getApplyEffectCtrl().getRenderer().getMakeupLiveFilter();
        if (applyingFilter == null || !isApplyReady()) {
            return null;
        }

        // The palette guid comes from the adapter selection and the pattern guid from skuCtrl's
        // current SKU.
        String styleName = ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getGuid();

        SkuUnit2.PatternSku sku = skuCtrl.getSku();
        String shadeName = sku.getGuid();

        // Mascara takes a single colour, wrapped in a singleton list for setColors; null means
        // nothing to apply, and handleNoColor gets the camera controller and beauty mode.
        YMKPrimitiveData.ColorValues selectedColor = getSelectedColor(skuCtrl, getBeautyMode(), paletteAdapter);
        if (selectedColor == null) {
            CameraBasePanel.handleNoColor(cameraCtrl, getBeautyMode());
            return null;
        }

        // No parameters are looked up from PanelDataCenter here, unlike the lipstick panel; only
        // the builder's first parameter is written back under EYE_LASHES.
        ApplyEffectCtrl.ApplyEffectBuilder applyEffectBuilder =
                cameraCtrl.getApplyEffectCtrl().newApplyBuilder()
                        .setBeautyMode(getBeautyMode())
                        .setPatternGuid(shadeName)
                        .setPaletteGuid(styleName)
                        .setColors(Collections.singletonList(selectedColor));

        PanelDataCenter.setParameter(getBeautyMode(), applyEffectBuilder.getParameter(0));

        ApplyEffectCtrl.ApplyResult applyResult = applyEffectBuilder.build();
        try {
            // Blocks until the apply completes; an interruption or failure inside it is logged and
            // yields null.
            cameraCtrl.getApplyEffectCtrl().apply(applyResult).get();
        } catch (InterruptedException | ExecutionException e) {
            Log.e("OneBrandMascaraPanel", "", e);
            return null;
        }
        return applyingFilter;
    }

    /**
     * Both are assigned in initPaletteViews and stay null until initBrandViews or setMakeupApplied
     * has run; getMainMenuAdapter returns this same adapter.
     */
    private OneBrandPaletteAdapter.LivePaletteAdapter paletteAdapter;
    private RecyclerView recyclerView;

    @Override
    protected void initBrandViews() {
        super.initBrandViews();
        initPaletteViews();
    }

    /**
     * The adapter is rebuilt and filled before its selected item is read, and the brand series is
     * set before any apply request; with hasMakeup false the palette is refreshed but nothing is
     * applied.
     */
    @Override
    protected void setMakeupApplied(boolean hasMakeup) {
        initPalette();

        updateSkuInfo();

        BaseItemAdapter.PaletteItem paletteItem = (BaseItemAdapter.PaletteItem) this.paletteAdapter.getSelectedItem();
        applyBrandSeries(paletteItem.getSkuItem());

        if (hasMakeup)
            requestApply();
    }

    @Override
    public ItemSubType getSkuItemSubType() {
        return ItemSubType.MASCARA;
    }

    /**
     * Because initPaletteViews runs again, each call replaces any adapter built earlier; the SKU
     * unit is attached before items are set, and the recycler gets the adapter only after both
     * trigger listeners are registered.
     */
    private void initPalette() {
        initPaletteViews();
        SkuUnit skuUnit = new SkuUnit(skuCtrl.getFeatureType());
        skuUnit.attachWidget(paletteAdapter);

        this.paletteAdapter.setSkuItems(skuCtrl.getAllSkuItems());

        // Listeners are keyed by view-type ordinal; tapping a colour item forwards its position to
        // scrollToPattern.
        paletteAdapter.setTriggerListener(OneBrandPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(),
                new ItemHolderBase.DeleteListener() {
                    @Override
                    public boolean onTrigger(ItemHolderBase.BaseViewHolder baseViewHolder) {
                        scrollToPattern(baseViewHolder.getItemPosition());
                        return true;
                    }
                });

        // Choosing the "none" item only moves the selection and removes the effect.
        paletteAdapter.setTriggerListener(OneBrandPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(),
                new ItemHolderBase.DeleteListener() {
                    @Override
                    public boolean onTrigger(ItemHolderBase.BaseViewHolder baseViewHolder) {
                        paletteAdapter.setSelectedPosition(baseViewHolder.getItemPosition());
                        clearEffect();
                        return true;
                    }
                });

        this.recyclerView.setAdapter(paletteAdapter);
    }

    /**
     * The selection is set first so getSelectedItem returns the tapped item; skuCtrl is then
     * updated and marked user-selected, and the apply request comes last, so applyMakeup reads the
     * new adapter selection.
     */
    @Override
    protected void scrollToPattern(int position) {
        paletteAdapter.setSelectedPosition(position);
        ItemScroller.scrollTo(this.recyclerView, position);

        BaseItemAdapter.PaletteItem paletteItem = (BaseItemAdapter.PaletteItem) this.paletteAdapter.getSelectedItem();
        SkuUnit2.SkuItem2 skuItem = paletteItem.getSkuItem();

        skuCtrl.setSelectedItem(skuItem);
        skuCtrl.setUserSelected(true);

        applyBrandSeries(skuItem);
        showItemInfo(skuItem.getInfo());

        requestApply();
    }

    private void initPaletteViews() {
        this.recyclerView = getMainMenuRecycler();
        this.paletteAdapter = (OneBrandPaletteAdapter.LivePaletteAdapter) this.createAdapter();
    }

    @Override
    protected BaseItemAdapter<?, ?> getMainMenuAdapter() {
        return this.paletteAdapter;
    }

    @Override
    protected BaseItemAdapter<?, ?> createAdapter() {
        return new OneBrandPaletteAdapter.LivePaletteAdapter(
                this.getActivity(), SkuBeautyMode.FeatureMode.MASCARA);
    }

    /**
     * With no pattern list, this hook and the next two return null, and selectPattern does
     * nothing.
     */
    @Override
    protected RecyclerView getPatternRecycler() {
        return null;
    }

    @Override
    protected OneBrandPatternAdapter createPatternAdapter(RecyclerView recyclerView) {
        return null;
    }

    @Override
    protected OneBrandPatternAdapter getPatternAdapter() {
        return null;
    }

    @Override
    protected void selectPattern(int pos) {

    }

    @Override
    protected boolean isLiveBrandShown() {
        return true;
    }

    @Override
    protected ColorEditData getEditorModel() {
        return LiveMakeupDataBuilder.getEyelashEditData();
    }

    /**
     * Reports an Eyelashes feature event through logEvent for tryouts.
     */
    SkuPanel.SkuPanelListener skuListener = new OneBrandBasePanel.TryoutSkuPanelListener(){
        @Override
        public void logEvent() {
            new FeatureEvent(YMKFeatures.EventFeature.Eyelashes).report();
        }
    };

    @Override
    public SkuPanel.SkuPanelListener getSkuListener() {
        return skuListener;
    }
}
