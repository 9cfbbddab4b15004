/*
 * Shows a hair-dye palette in the live camera with a color slider and a shine slider, and applies
 * the chosen shade to the live filter. setupMenuButtons creates a first adapter. refreshSelection
 * then creates the sliders, rebuilds the adapter with the SKU controller's palettes and click
 * triggers, loads slider values, picks the default item and starts the filter task. A color click
 * goes through selectItem, which updates the SKU controller and reloads the slider values, and
 * only starts the filter task once that load completes. applyEffectFilter reads the selected item
 * and both slider positions, builds a HairDyeSetting and waits for the camera to apply it.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKHairCamEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKTryoutEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SupportedMode;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.AppFeatureUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BaseLiveMakeupPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.hairdye.HairDyePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraBasePanel;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.HairDyeSetting;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

public final class HairDyeConsultationPanel extends MultiBrandBasePanel
{
    /**
     * Replaced by a new adapter from getPaletteAdapter every time initValue2 runs, so any
     * reference to an earlier instance stops matching the list on screen.
     */
    protected BaseItemAdapter<?, ?> paletteAdapter;
    private RecyclerView recyclerView;

    /**
     * Null until findMainMenu runs during refreshSelection. Its progress becomes the color
     * intensity in applyEffectFilter.
     */
    private SeekBarUnit colorSeekBar;
    /**
     * Null until findMainMenu runs. Its progress becomes the shine intensity in applyEffectFilter.
     */
    private SeekBarUnit shineSeekBar;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false, so the inflated view is returned here rather than added to the
        // container.
        rootView = inflater.inflate(R.layout.panel_live_cam_base_hair_dye, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The filter is enabled here and disabled in onDestroy, both only outside lite mode. The
        // two checks must stay in step.
        if (!AppFeatureUtils.isLiteMode()) {
            camera.getCameraSession().getLiveCtrl().setFilterEnabled(true);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (!AppFeatureUtils.isLiteMode()) {
            camera.getCameraSession().getLiveCtrl().setFilterEnabled(false);
        }
    }

    @Override
    public BeautyMode getBeautyMode()
    {
        return BeautyMode.HAIR_DYE;
    }

    @Override
    protected CLMakeupLiveFilter applyEffectFilter()
    {
        CLMakeupLiveFilter liveFilter = camera.getCameraSession().getLiveCtrl().getFilter();

        // Nothing is applied when the camera has no live filter yet or the current item is
        // disabled, and null tells the caller no filter was produced.
        if (liveFilter == null || !isCurrentItemEnabled()) {
            return null;
        }

        final List<YMKPrimitiveData.ColorValues> updated = new ArrayList<>();
        // The cast assumes a palette item is selected; callers reach this after a selection has
        // been made.
        final String guid = ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuGuid();

        final YMKPrimitiveData.ColorValues colorValues = pickPrimitiveData(skuCtrl, getBeautyMode(), paletteAdapter);
        // A null result means no color data exists for the selection, so an unavailable notice is
        // shown instead of applying anything.
        if (colorValues == null) {
            CameraBasePanel.showUnavailable(camera, getBeautyMode());
            return null;
        }

        // The slider positions are copied into the color values at apply time, so every slider
        // move rebuilds the effect with current numbers; a color slider at 50 gives intensity 50.
        colorValues.setIntensity(colorSeekBar.getProgress());
        colorValues.setShineIntensity(shineSeekBar.getProgress());
        updated.add(colorValues);

        // Pairs the single selected GUID with a one-element color list.
        final HairDyeSetting hairDyeSetting = new HairDyeSetting(Collections.singletonList(guid), updated);

        // The pattern GUID is left empty and only the palette GUID identifies the shade.
        final ApplyEffectCtrl.ApplyEffectBuilder builder = camera.getCameraSession().getEffectEngine().setBeautyMode(getBeautyMode())
                .setPatternGuid("")
                .setPaletteGuid(guid)
                .setColors(updated)
                .setEffectSetting(hairDyeSetting);

        // The builder's first data entry is stored under HAIR_DYE before the effect is built.
        PanelDataCenter.setData(getBeautyMode(), builder.getDataAt(0));

        ApplyEffectCtrl.ApplyResult applyResult = builder.build();
        try {
            // get() blocks until the camera session finishes applying. Only success returns the
            // filter; an interrupt or a failed apply is logged and null is returned.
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
        // Sets up the recycler reference and an initial adapter; refreshSelection later replaces
        // that adapter through refreshPanel.
        initValue2();
    }

    @Override
    protected void refreshSelection()
    {
        // The sliders must exist before refreshPanel passes them to loadSeekBarValues, so they are
        // created first.
        findMainMenu();
        refreshPanel();

        selectDefaultItems();

        // -1 means no default item was selected, and then no template is bound and no filter task
        // starts.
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
        // Returns a new instance on every call, never a cached one.
        return new MultiBrandPaletteAdapter.LiveHairPaletteAdapter(getActivity());
    }

    @Override
    protected ColorEditData getDataCenter()
    {

        return LiveMakeupDataBuilder.buildHairDye();
    }
     
    /**
     * onFeatureOpened is left empty; the other callbacks come from TryoutEventListener.
     */
    SkuPanel.SkuPanelListener skuPanelListener = new TryoutEventListener() {
        @Override
        public void onFeatureOpened() {
        }
    };


    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        return skuPanelListener;
    }

    /**
     * The panel has only the palette list, so every pattern hook returns null or does nothing.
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
    private void initValue2()
    {
        recyclerView = getMainMenuRecycler();
        paletteAdapter = getPaletteAdapter();
    }

    /**
     * Refresh the UI of panel
     */
    private void refreshPanel()
    {
        // A fresh adapter is built on each refresh, and everything below configures that new
        // instance.
        initValue2();

        // The SKU settings widget is attached before the items are loaded.
        new SkuUnit(skuCtrl.getSkuSettings()).attachWidget(paletteAdapter);

        ((PaletteAdapterBase<?, ?>) paletteAdapter).updateItems(skuCtrl.getPalettes());
        // The adapter is bound after its items are set, so the list opens with the current
        // palettes.
        recyclerView.setAdapter(paletteAdapter);

        // The triggers are registered on the new adapter; they would be lost if registered before
        // initValue2 replaced it.
        loadDeepLinkSku();

        // init adjust value
        HairDyePanel.loadSeekBarValues(skuCtrl, colorSeekBar, shineSeekBar).subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, RxSchedulers.mainThread);
    }

    /**
     * Registers the click handlers of the palette items.
     */
    private void loadDeepLinkSku()
    {
        // A color item logs a tryout and goes through selectItem; returning true marks the click
        // as handled.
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

        // The "none" item is marked as selected, then handleBackPressed applies the current SKU
        // and resets the sliders.
        paletteAdapter.setItemTrigger(MultiBrandPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(), new ItemHolderBase.DeleteListener()
        {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder)
            {
                BaseLiveMakeupPanel.logTryoutShort();
                paletteAdapter.setSelectedPosition(holder.getPosition());
                handleBackPressed();
                return true;
            }
        });
    }

    @Override
    protected void selectItem(int position)
    {
        // The selection is set first so that getSelectedItem below returns the item that was just
        // clicked.
        paletteAdapter.setSelectedPosition(position);

        ItemScroller.scrollTo(recyclerView, position);

        bindSkuTemplate(((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getTemplate());

        // The palette is passed to the SKU controller before loadSeekBarValues, so the loaded
        // slider values belong to the new palette.
        skuCtrl.setPalette(((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getTemplate());
        HairDyePanel.loadSeekBarValues(skuCtrl, colorSeekBar, shineSeekBar).subscribe(new Action()
        {
            @Override
            public void run() throws Exception
            {
                // The filter task starts only after the slider values finish loading on the main
                // thread, so the first apply uses them.
                startFilterTask();
            }
        }, RxSchedulers.mainThread);
    }

    private void handleBackPressed()
    {
        // setSeekBarsProgress sets both sliders to 4, and does nothing if the sliders have not
        // been created yet.
        applyCurrentSku();
        setSeekBarsProgress(4);
    }

    /******************************************Seekbars*********************************************/

    /**
     * Creates the color and shine sliders and attaches them to the SKU controller.
     */
    private void findMainMenu()
    {
        // New slider objects are created on every refreshSelection. A change restarts the filter
        // task, and an analytics event is sent only when the change is not a sync, so value loads
        // re-render without logging.
        colorSeekBar = new SeekBarUnit.PrimarySeekBar(getView())
        {
            @Override
            protected void onProgressChanged(int value, boolean changed, boolean sync)
            {
                if (changed) {
                    startFilterTask();
                    if (!sync) {
                        new YMKHairCamEvent(YMKHairCamEvent.Operation.COLOR_INTENSITY).send();
                    }
                }
            }
        };

        // The default of 50 holds until bindSeekBars or loadSeekBarValues sets other values.
        colorSeekBar.setProgress(50);
        colorSeekBar.setTitle(R.string.beautifier_color);

        shineSeekBar = new SeekBarUnit.SecondarySeekBar(getView())
        {
            @Override
            protected void onProgressChanged(int value, boolean changed, boolean sync)
            {
                if (changed) {
                    startFilterTask();
                    if (!sync) {
                        new YMKHairCamEvent(YMKHairCamEvent.Operation.SHINE_INTENSITY).send();
                    }
                }
            }
        };

        shineSeekBar.setProgress(50);
        shineSeekBar.setTitle(R.string.beautifier_hair_dye_shine);

        // Links both sliders to the SKU controller, which can then drive them as sync changes.
        skuCtrl.bindSeekBars(colorSeekBar, shineSeekBar);
    }

    /**
     * Applies the given value to both sliders when they exist.
     */
    private void setSeekBarsProgress(int progress)
    {
        // Guards calls made before findMainMenu has created the sliders.
        if (colorSeekBar == null || shineSeekBar == null) {
            return;
        }

        colorSeekBar.setProgress(progress);
        shineSeekBar.setProgress(progress);
    }

    @Override
    SkuUnit2.SkuControllerBuilder createSkuController()
    {
        // Takes the base controller builder and restricts it to the hair-dye mode.
        return super.createSkuController().setSupportedMode(SupportedMode.HAIR_DYE);
    }

    @Override
    YMKTryoutEvent.Page getEventPage()
    {
        return YMKTryoutEvent.Page.HAIR_CAM;
    }
}
