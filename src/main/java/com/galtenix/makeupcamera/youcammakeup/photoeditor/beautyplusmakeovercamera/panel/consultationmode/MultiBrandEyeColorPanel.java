/*
 * Drives the live eye colour panel, where patterns are listed first and choosing one fills the
 * palette list for that pattern. findMainMenu loads the controller's patterns asynchronously, then
 * on the main thread showBarrier puts the pattern adapter into the palette recycler and
 * refreshPanel installs the tap handlers. A tap goes to selectPattern, which updates the sku
 * controller, picks a palette row and starts the filter task. applyEffectFilter then builds
 * parameters from the selected pattern and palette, saves them as the live setting and blocks
 * until the camera applies them.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureTryoutEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraBasePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItems.PatternItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public final class MultiBrandEyeColorPanel extends LivePatternPanel {
    private final boolean enabled = false;
    
    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_CONTACT;
    }
    
    @Override
    protected void refreshPanel() {
        // The NONE row and pattern rows share one handler, so both paths go through selectPattern.
        patternAdapter.setTriggerListener(MultiBrandPatternAdapter.LiveEyeColorPatternAdapter.ViewType.NONE.ordinal(), this::onSelectionChanged);
        patternAdapter.setTriggerListener(MultiBrandPatternAdapter.LiveEyeColorPatternAdapter.ViewType.PATTERN.ordinal(), this::onSelectionChanged);
    }
    
    private boolean onSelectionChanged(ItemHolderBase.BaseViewHolder simpleAdapter) {
        logTryoutShort();
        selectPattern(simpleAdapter.getItemPosition());
        return true;
    }
    
    @Override
    protected CLMakeupLiveFilter applyEffectFilter() {
        // Returns the pipeline's live filter on success, or null when there is no filter, the
        // current item is not enabled, no colours are found or the apply fails.
        CLMakeupLiveFilter liveFilter = camera.getApplyEffectCtrl().getPipeline().getLiveFilter();
        if (liveFilter == null) {
            return null;
        }
        // Nothing is applied until isCurrentItemEnabled is true. The checked items below are read without
        // further checks.
        if (!isCurrentItemEnabled()) {
            return null;
        }
        final BaseItemAdapter.PaletteItem paletteItem = (BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem();
        final PatternItem patternItem = (PatternItem) patternAdapter.getSelectedItem();
        final String skuGuid = paletteItem.getGuid();
        final String patternGuid = patternItem.getGuid();

        final List<YMKPrimitiveData.ColorValues> colorValues = getColorList(skuCtrl, getBeautyMode(), paletteAdapter);
        // An empty colour list removes the eye effect from the camera instead of applying
        // parameters with no colours.
        if (CollectionUtils.isEmpty(colorValues)) {
            CameraBasePanel.removeEffect(camera, getBeautyMode());
            return null;
        }

        // Style index of the pattern within this sku; a pattern not found (-1) falls back to the
        // first style, 0.
        int tiltShiftFilePos = PanelDataCenter.indexOf(patternGuid, skuGuid);
        if (tiltShiftFilePos == -1) {
            tiltShiftFilePos = 0;
        }

        final ApplyEffectCtrl.ApplyEffectBuilder builder;
        builder = camera.getApplyEffectCtrl().newParameters()
                .beautyMode(getBeautyMode())
                .pattern(patternGuid)
                .palette(skuGuid)
                .colors(colorValues)
                .setStyleIndex(tiltShiftFilePos);

        // The setting is saved before the apply, so it is stored even if the apply below is
        // interrupted or fails.
        PanelDataCenter.saveLiveSetting(getBeautyMode(), builder.toSetting(0));
        ApplyEffectCtrl.ApplyResult result = builder.build();
        try {
            // get() blocks until the apply completes; errors are logged and null is returned.
            camera.getApplyEffectCtrl().apply(result).get();
            return liveFilter;
        } catch (InterruptedException | ExecutionException e) {
            Log.e("MultiBrandEyeColorPanel", "", e);
    
            return null;
        }
    }
    
    @Override
    protected BaseItemAdapter<?, ?> getPaletteAdapter() {
        return new OneBrandPaletteAdapter.LivePaletteAdapter(getActivity(), SkuBeautyMode.FeatureMode.EYE_CONTACT);
    }
    
    @Override
    protected MultiBrandPatternAdapter createAdapter(RecyclerView recyclerView) {
        return new MultiBrandPatternAdapter.LiveEyeColorPatternAdapter(this, recyclerView);
    }

    @Override
    protected ColorEditData getDataCenter() {
        return LiveMakeupDataBuilder.buildEyeContact();
    }
    
    @Override
    void loadDeepLinkSku() {
        // Deep links skip the pattern step: the palette list is reset, refilled from the
        // controller and shown in the sub menu, and the palette triggers are installed again.
        paletteAdapter.reset();
        ((PaletteAdapterBase<?, ?>) paletteAdapter).updateItems(skuCtrl.getPalettes());
        subMenuRecyclerView.setAdapter(paletteAdapter);
        initValue2();
    }
    
    @Override
    Completable findMainMenu() {
        // The pattern adapter is attached to a fresh SkuUnit on the controller's source and
        // emptied before loading, so old patterns are dropped.
        new SkuUnit(skuCtrl.getSkuSource())
                .attachWidget(patternAdapter);
        
        patternAdapter.clear();
        
        // The returned Completable completes only after the patterns are loaded and showBarrier
        // has run on the main thread; a load error skips showBarrier.
        return patternAdapter
                .loadPatterns(skuCtrl.getPatterns())
                .observeOn(AndroidSchedulers.mainThread())
                .ignoreElement()
                .andThen(Completable.fromCallable((Callable<Object>) this::showBarrier));
    }
    
    /**
     * Hides the pattern button and the sub menu recycler and shows patterns in the palette
     * recycler; fromCallable discards the returned value, so only completion matters.
     */
    private Object showBarrier() throws Exception {
        patternButton.setVisibility(View.GONE);
        patternButton.setActivated(false);
        setViewsVisibility(View.GONE, R.id.livePanelSubMenuRecyclerView);
        paletteRecyclerView.setAdapter(patternAdapter);
        refreshPanel();
        return Completable.complete();
    }
    
    /**
     * Choosing the ROOT pattern applies the current sku and resets the palette list. Any other
     * pattern is set on the controller as a user choice. The palettes are reloaded only if they
     * changed, then a palette row is picked, its sku is bound, and the filter task starts.
     */
    @Override
    protected void selectPattern(int position) {
        patternAdapter.setSelectedPosition(position);
        SkuUnit2.PatternSku patternSku = ((PatternItem) patternAdapter.getSelectedItem()).getPatternSku();
        if (patternSku == SkuUnit2.PatternSku.ROOT) {
            applyCurrentSku();
            paletteAdapter.reset();
        } else {
            skuCtrl.setPattern(patternSku);
            skuCtrl.setUserSelected(true);
    
            if (skuCtrl.isPaletteChanged()) {
                ((PaletteAdapterBase<?, ?>) paletteAdapter).updateItems(skuCtrl.getPalettes());
            }
            
            resetPaletteIndex();
            SkuUnit2.SkuItem2 item = ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem();
            skuCtrl.setSkuItem(item);
            bindSkuTemplate(item);
            startFilterTask();
        }
    }
    
    /**
     * Keeps the chosen palette when the list still has it, else checks the first colour (never the
     * none row).
     */
    private void resetPaletteIndex() {
        final int index = findSkuIndex();
        final boolean kept = index != -1 && !((PaletteAdapterBase<?, ?>) paletteAdapter).isNoneItem(index);
        paletteAdapter.setSelectedPosition(kept ? index : paletteAdapter.getDefaultPosition());
    }
    
    @Override
    protected void selectDefaultItems() {
        // After the base defaults, each recycler is scrolled only when its adapter exists: the
        // palette list to the sku index and the pattern list to the pattern index.
        super.selectDefaultItems();
        if (getPrimaryAdapter() != null) {
            ItemScroller.scrollTo(getSecondaryRecycler(), findSkuIndex());
        }
        if (getPatternAdapter() != null) {
            ItemScroller.scrollTo(getMainMenuRecycler(), findPatternIndex());
        }
    }
    
    //region SkuPanelListener
    SkuPanel.SkuPanelListener skuPanelListener = new MultiBrandBasePanel.TryoutEventListener() {
        @Override
        public void onTryout() {
            // Sends the EyeColor feature event each time the sku panel reports a tryout.
            new FeatureTryoutEvent(YMKFeatures.EventFeature.EyeColor).send();
        }
    };
    
    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        return skuPanelListener;
    }
    //endregion
}
