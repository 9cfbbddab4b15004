/*
 * Shows a skin-toner palette in the live camera and applies the selected shade to the live filter,
 * with no sliders. setupMenuButtons creates the recycler reference and a first adapter.
 * refreshSelection rebuilds the adapter with the SKU controller's palettes and click triggers,
 * selects the default item and starts the filter task. Selecting an item also re-runs
 * onPanelCreated, which maps camera-screen views through SkuModeDescriptions; initValue2 decides
 * whether the brand name or the back button is used.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKFeatureEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.SkuModeDescriptions;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BaseLiveMakeupPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraBasePanel;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.concurrent.ExecutionException;

public final class SkinTonerConsultationPanel extends MultiBrandBasePanel
{
    /**
     * Replaced by refreshPanel on every call, so only the most recent instance is bound to the
     * list.
     */
    protected BaseItemAdapter<?, ?> paletteAdapter;
    private RecyclerView recyclerView;

    @Override
    public BeautyMode getBeautyMode()
    {
        return BeautyMode.SKIN_TONER;
    }

    @Override
    protected CLMakeupLiveFilter applyEffectFilter()
    {
        final CLMakeupLiveFilter liveFilter = camera.getCameraSession().getLiveCtrl().getFilter();

        // Nothing is applied when there is no live filter or the current item is disabled.
        if (liveFilter == null || !isCurrentItemEnabled()) {
            return null;
        }

        final String guid = ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuGuid();
        // A null result means no color data for the selection, so an unavailable notice is shown
        // and null is returned.
        final YMKPrimitiveData.ColorValues colorValues = pickPrimitiveData(skuCtrl, getBeautyMode(), paletteAdapter);
        if (colorValues == null) {
            CameraBasePanel.showUnavailable(camera, getBeautyMode());
            return null;
        }

        // One color value is passed as a single-element list, and no separate effect setting is
        // set.
        final ApplyEffectCtrl.ApplyEffectBuilder builder = camera.getCameraSession().getEffectEngine().setBeautyMode(getBeautyMode())
                .setPatternGuid("")
                .setPaletteGuid(guid)
                .setColors(Collections.singletonList(colorValues));

        // The builder's first data entry is stored under SKIN_TONER before the effect is built.
        PanelDataCenter.setData(getBeautyMode(), builder.getDataAt(0));

        final ApplyEffectCtrl.ApplyResult applyResult = builder.build();
        try {
            // Blocks until the apply completes. The filter is returned on success; an interrupt or
            // failure is logged and null is returned.
            camera.getCameraSession().applyEffect(applyResult).get();
            return liveFilter;
        } catch (InterruptedException | ExecutionException e) {
            Log.e("MultiBrandFoundationPanel", "", e);
        }

        return null;
    }

    @Override
    protected void setupMenuButtons()
    {
        super.setupMenuButtons();
        // refreshSelection rebuilds the adapter again through loadDeepLinkSku, replacing the one
        // created here.
        refreshPanel();
    }

    @Override
    protected void refreshSelection()
    {
        // The adapter is rebuilt and bound first, so the selected position checked below comes
        // from the adapter now on screen.
        loadDeepLinkSku();
        selectDefaultItems();

        if (paletteAdapter.getSelectedPosition() != -1) {
            bindSkuTemplate(((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getTemplate());
            startFilterTask();
        }
    }

    @Override
    protected BaseItemAdapter<?, ?> getPrimaryAdapter()
    {
        return paletteAdapter;
    }

    @Override
    protected BaseItemAdapter<?, ?> getPaletteAdapter()
    {
        // Builds a new adapter on every call, in SKIN_TONE feature mode.
        return new MultiBrandPaletteAdapter.LivePaletteAdapter(getActivity(), SkuBeautyMode.FeatureMode.SKIN_TONE);
    }

    @Override
    protected ColorEditData getDataCenter()
    {

        return LiveMakeupDataBuilder.buildSkinToner();
    }
    /**
     * Sends a Foundation feature event when the feature is opened.
     */
    SkuPanel.SkuPanelListener skuPanelListener = new TryoutEventListener() {
        @Override
        public void onFeatureOpened() {
            new YMKFeatureEvent(YMKFeatures.EventFeature.Foundation).send();
        }
    };
    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        return skuPanelListener;
    }

    /**
     * No pattern list is used, so the pattern hooks return null or do nothing.
     */
    @Override
    protected MultiBrandPatternAdapter createAdapter(RecyclerView recyclerView)
    {
        return null;
    }

    @Override
    protected void selectPattern(int i)
    {

    }

    @Override
    protected RecyclerView getSecondaryRecycler()
    {
        return null;
    }

    @Override
    protected MultiBrandPatternAdapter getPatternAdapter()
    {
        return null;
    }

    @Override
    protected boolean hasPrimaryMenu()
    {
        return true;
    }

    /******************************************Initialization*********************************************/

    /**
     * Initialize view of the panel and adapter
     */
    private void refreshPanel()
    {
        // Also replaces the adapter, so triggers and items from before this call stay with the old
        // instance.
        recyclerView = getMainMenuRecycler();
        paletteAdapter = getPaletteAdapter();
    }

    /**
     * Builds the palette adapter, fills it with the SKU items and binds it to the list.
     */
    private void loadDeepLinkSku() 
    {
        refreshPanel();

        // The SKU widget and palette items go onto the adapter just created.
        new SkuUnit(skuCtrl.getSkuSettings()).attachWidget(paletteAdapter);

        ((PaletteAdapterBase<?, ?>) paletteAdapter).updateItems(skuCtrl.getPalettes());
        recyclerView.setAdapter(paletteAdapter);

        // Triggers are registered only after the adapter is built and bound.
        findMainMenu();
    }
        
    private void findMainMenu() 
    {
        // A color item logs a tryout and goes through selectItem.
        paletteAdapter.setItemTrigger(MultiBrandPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(), new ItemHolderBase.DeleteListener()
        {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder)
            {
                BaseLiveMakeupPanel.logTryoutShort();
                selectItem(holder.getPosition());
                return true;
            }
        });

        // The "none" item is both selected and activated, then the current SKU is reapplied; no
        // filter task is started from here.
        paletteAdapter.setItemTrigger(MultiBrandPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(), new ItemHolderBase.DeleteListener() 
        {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder)
            {
                BaseLiveMakeupPanel.logTryoutShort();
                paletteAdapter.setSelectedPosition(holder.getPosition());
                paletteAdapter.setActivatedPosition(paletteAdapter.getSelectedPosition());
                applyCurrentSku();
                return true;
            }
        });
    }
    @Override
    protected void selectItem(int position)
    {
        // Selected and activated positions are both set before the template is read from the
        // selected item.
        paletteAdapter.setSelectedPosition(position);
        paletteAdapter.setActivatedPosition(position);
        ItemScroller.scrollTo(recyclerView, position);

        bindSkuTemplate(((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getTemplate());
        
        startFilterTask();
        // Re-running the view setup after each selection updates the brand-dependent mapping for
        // the new item.
        onPanelCreated(getActivity());

    }



    @Override
    public void onPanelCreated(Activity activity) {
        // Returns without touching views when the access check on the activity fails.
        if (!AccessChecker.check(activity).pass()) {
            return;
        }

        final View topBarContainer = activity.findViewById(R.id.cameraTopBarContainer);
        final View backToLive = activity.findViewById(R.id.brand_watermark_container);
        final View cameraActionText = activity.findViewById(R.id.consultation_mode_preview_text);
        final View main_menu = activity.findViewById(R.id.live_makeup_main_menu);
        final View menu_container = activity.findViewById(R.id.liveCameraCategoryContainer);
        final View photoEditorContainer = activity.findViewById(R.id.cameraMediaButtonContainer);
        final View makeupSettingsContainer = activity.findViewById(R.id.liveCamShowPatternButton);
        // Each call pairs one camera-screen view with a resource id.
        SkuModeDescriptions.setupView(topBarContainer,R.id.consultation_mode_preview_text);
        SkuModeDescriptions.setupView(cameraActionText,R.id.brand_watermark_container);
        // Uses the brand-name id when initValue2 is true and the back-button id otherwise; with
        // nothing selected, initValue2 gives false, so the back-button id is used.
        SkuModeDescriptions.setupView(backToLive, initValue2() ? R.id.product_brand_name : R.id.onebrand_back_button);
        SkuModeDescriptions.setupView(main_menu,R.id.liveCameraCategoryContainer);
        SkuModeDescriptions.setupView(menu_container,R.id.cameraMediaButtonContainer);
        SkuModeDescriptions.setupView(photoEditorContainer,R.id.cameraModeContainer);

        SkuModeDescriptions.setupView(makeupSettingsContainer, R.id.livePanelSubMenuRecyclerView);
    }



    boolean initValue2(){
        final boolean hasBrand;
        // With no adapter or no selection the position is -1, and the result is false.
        final int paletteSelectedPosition = paletteAdapter != null ? paletteAdapter.getSelectedPosition() : -1;
        if(paletteSelectedPosition != -1){
            final String corpName = skuCtrl.getSkuMetadata().getName();
            final String productName = ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getTemplate().getName();
            // True only when the corporation name is non-empty and differs from the literal
            // compared here, and the selected template has a non-empty name.
            hasBrand = !"Perfect".equals(corpName) && !TextUtils.isEmpty(corpName) && !TextUtils.isEmpty(productName);
        } else {
            hasBrand = false;
        }
        return hasBrand;
    }

}
