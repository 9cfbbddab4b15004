/*
 * Runs the multi-brand eyelashes panel of the live camera, which has one palette list and no
 * pattern list. refreshSelection rebuilds a new palette adapter from skuCtrl, picks the default
 * items and starts the filter task. A tap on a color row goes through selectItem, which pushes the
 * chosen SKU item into skuCtrl, rebinds the template, reorders accessibility traversal and
 * restarts the filter. A tap on the none row only marks it and calls applyCurrentSku.
 * hideCloseButton applies the single selected color with the pattern taken from skuCtrl and saves
 * the setting.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.SkuModeDescriptions;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.FlingGestureListener;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraBasePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraPatternPalettePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BaseLiveMakeupPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class MultiBrandEyelashesPanel extends MultiBrandBasePanel {

    /**
     * Both fields are set together by initViews, and the adapter is replaced with a new instance
     * each time initViews runs.
     */
    private RecyclerView recyclerView;
    private LiveEyelashesPaletteAdapter paletteAdapter;

    /**
     * Color rows run the full selectItem path, which updates skuCtrl and restarts the filter task.
     */
    private final ItemHolderBase.DeleteListener colorTriggerListener = new ItemHolderBase.DeleteListener() {
        @Override
        public boolean onTrigger(ItemHolderBase.BaseViewHolder viewHolder) {
            BaseLiveMakeupPanel.logTryoutShort();
            MultiBrandEyelashesPanel.this.selectItem(viewHolder.getItemIndex());
            return true;
        }
    };

    /**
     * The none row only moves the selection and calls applyCurrentSku. skuCtrl's SKU item and the
     * template binding are left as they were.
     */
    private final ItemHolderBase.DeleteListener noneTriggerListener = new ItemHolderBase.DeleteListener() {
        @Override
        public boolean onTrigger(ItemHolderBase.BaseViewHolder viewHolder) {
            BaseLiveMakeupPanel.logTryoutShort();
            paletteAdapter.setSelectedPosition(viewHolder.getItemIndex());
            paletteAdapter.notifyItemSelected(paletteAdapter.getSelectedPosition());
            MultiBrandEyelashesPanel.this.applyCurrentSku();
            return true;
        }
    };

    /**
     * Returned by getSkuPanelMode; it sends the FakeEyelashes usage event on each try-out.
     */
    SkuPanel.SkuPanelListener skuPanelListener = new EyelashesTryoutListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.panel_live_cam_base_eyelashes, container, false);
        return rootView;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LASHES;
    }

    /**
     * @return If success, then return wholeParam.
     */
    @Override
    protected CLMakeupLiveFilter hideCloseButton() {
        // Returns null when there is no live filter, when the item is disabled, when no color is
        // selected (after clearing this mode's effect), or when the apply fails. Otherwise it
        // waits on the apply future and returns the filter.
        CLMakeupLiveFilter wholeParam = camera.getEffectCtrl().getFilterHolder().getLiveFilter();
        if (wholeParam == null) {
            return null;
        }
        if (!isCurrentItemEnabled()) {
            return null;
        }
        BaseItemAdapter.PaletteItem currentColor = (BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem();
        final String paletteSkuGuid = currentColor.getGuid();
        // The pattern guid comes from skuCtrl, because this panel has no pattern adapter.
        final SkuUnit2.PatternSku skuData = skuCtrl.getSelectedPattern();
        YMKPrimitiveData.ColorValues currentPaletteColor = getSelectedColor(skuCtrl, getBeautyMode(), paletteAdapter);

        if (currentPaletteColor == null) {
            CameraBasePanel.clearEffect(camera, getBeautyMode());
            return null;
        }

        // Only the one selected color is applied, wrapped in a singleton list.
        ApplyEffectCtrl.ApplyEffectBuilder applyBuilder = camera.getEffectCtrl()
                .newApplyBuilder()
                .setBeautyMode(getBeautyMode())
                .setPatternGuid(skuData.getGuid())
                .setPaletteGuid(paletteSkuGuid)
                .setColors(Collections.singletonList(currentPaletteColor));

        // The builder's first setting is saved before the result is built.
        PanelDataCenter.saveSetting(getBeautyMode(), applyBuilder.getSetting(0));

        ApplyEffectCtrl.ApplyResult applyResult = applyBuilder.build();


        // get() blocks the calling thread; an interrupt or failure is logged and gives null.
        Future future = camera.getEffectCtrl().apply(applyResult);
        try {
            future.get();
        } catch (InterruptedException | ExecutionException e) {
            Log.e("MultiBrandEyelashesPanel", "", e);
            return null;
        }

        return wholeParam;
    }

    @Override
    protected void setupMenuButtons() {
        super.setupMenuButtons();
        // Runs after the base menu setup, so recyclerView and paletteAdapter are set even before
        // the first refreshSelection.
        initViews();
    }

    @Override
    protected void refreshSelection() {
        // The order matters. The adapter is rebuilt first and the default items are selected on
        // it. Only then is the template bound to the selected item and the filter started.
        refreshPanel();
        selectDefaultItems();

        if (paletteAdapter != null) {
            bindSkuTemplate(((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem());
        }
        startFilterTask();
    }

    @Override
    public ItemSubType getSubType() {
        return ItemSubType.EYELASHES;
    }

    private void refreshPanel() {
        // Each refresh creates a new adapter, attaches the SKU config to it, loads skuCtrl's
        // palettes and registers the color and none triggers. Only then is it handed to the
        // recycler.
        initViews();

        new SkuUnit(skuCtrl.getSkuConfig())
                .attachWidget(paletteAdapter);

        paletteAdapter.updateItems(skuCtrl.getPalettes());

        paletteAdapter.setTriggerListener(LiveEyelashesPaletteAdapter.ViewType.COLOR.ordinal(), colorTriggerListener);
        paletteAdapter.setTriggerListener(LiveEyelashesPaletteAdapter.ViewType.NONE.ordinal(), noneTriggerListener);
        recyclerView.setAdapter(paletteAdapter);
    }

    private void initViews() {
        this.recyclerView = getMainMenuRecycler();
        paletteAdapter = (LiveEyelashesPaletteAdapter) getPaletteAdapter();
    }

    @Override
    protected void selectItem(int position) {
        // Marks and centers the row, then makes its SKU item the user's choice in skuCtrl before
        // binding the template. onPanelCreated reruns because the traversal target depends on
        // shouldShowBrandName, which reads the new selection. startFilterTask then applies the
        // change.
        paletteAdapter.setSelectedPosition(position);
        paletteAdapter.notifyItemSelected(position);
        ItemScroller.scrollToCenter(recyclerView, position);
        skuCtrl.setSkuItem(((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem());
        skuCtrl.setUserSelected(true);
        bindSkuTemplate(((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem());
        onPanelCreated(getActivity());
        startFilterTask();
    }

    @Override
    protected BaseItemAdapter<?, ?> getPrimaryAdapter() {
        return paletteAdapter;
    }

    @Override
    protected RecyclerView getSecondaryRecycler() {
        // The panel has a single list, so there is no secondary recycler.
        return null;
    }

    @Override
    protected BaseItemAdapter<?, ?> getPaletteAdapter() {
        // Called by initViews, so every call yields a new adapter.
        return new LiveEyelashesPaletteAdapter(getActivity());
    }

    @Override
    public void onFling(FlingGestureListener.Direction direction) {
        BaseItemAdapter<?, ?> paletteAdapter = getPrimaryAdapter();
        // Nothing happens on an empty list or while LiveMakeupCtrl reports busy, so flings during
        // an apply are dropped.
        if (paletteAdapter == null || paletteAdapter.getDataCount() == 0) {
            return;
        }
        if (LiveMakeupCtrl.isBusy()) {
            return;
        }
        // The target index comes from the fling direction, the data count and the current
        // selection. The list is then scrolled there and the item is selected just as a tap would
        // select it.
        int targetPosition = CameraPatternPalettePanel.getNextIndexOnFling(direction, 1, paletteAdapter.getDataCount(), java.util.Collections.singleton(paletteAdapter.getSelectedPosition()));
        ItemScroller.scrollTo(getMainMenuRecycler(), targetPosition);
        selectItem(targetPosition);
    }

    @Override
    protected ColorEditData getDataCenter() {
        return LiveMakeupDataBuilder.buildEyeLashes();
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        return skuPanelListener;
    }

    @Override
    public void onPanelCreated(Activity activity) {
        // Runs only when the activity passes AccessChecker. The calls chain accessibility
        // traversal from the top bar through the preview text and brand watermark, then to either
        // the brand name or the back button. A second chain runs from the main menu through
        // categories and media buttons to the mode container, and the pattern button is linked to
        // the sub-menu list.
        if (AccessChecker.check(activity).pass()) {
            View topBarContainer = activity.findViewById(R.id.cameraTopBarContainer);
            View brandWatermarkContainer = activity.findViewById(R.id.brand_watermark_container);
            View previewText = activity.findViewById(R.id.consultation_mode_preview_text);
            View mainMenu = activity.findViewById(R.id.live_makeup_main_menu);

            View categoryContainer = activity.findViewById(R.id.liveCameraCategoryContainer);
            View mediaButtonContainer = activity.findViewById(R.id.cameraMediaButtonContainer);
            View showPatternButton = activity.findViewById(R.id.liveCamShowPatternButton);

            SkuModeDescriptions.setTraversalBefore(topBarContainer, R.id.consultation_mode_preview_text);
            SkuModeDescriptions.setTraversalBefore(previewText, R.id.brand_watermark_container);
            SkuModeDescriptions.setTraversalBefore(brandWatermarkContainer, (shouldShowBrandName()) ? R.id.product_brand_name : R.id.onebrand_back_button);
            SkuModeDescriptions.setTraversalBefore(mainMenu, R.id.liveCameraCategoryContainer);
            SkuModeDescriptions.setTraversalBefore(categoryContainer, R.id.cameraMediaButtonContainer);
            SkuModeDescriptions.setTraversalBefore(mediaButtonContainer, R.id.cameraModeContainer);
            SkuModeDescriptions.setTraversalBefore(showPatternButton, R.id.livePanelSubMenuRecyclerView);
        }
    }

    boolean shouldShowBrandName() {
        // Position -1 stands for both a missing adapter and no selection.
        final int selectedIndex = null == paletteAdapter ? -1 : paletteAdapter.getSelectedPosition();
        if (selectedIndex == -1) {
            return false;
        }

        final String skuSubCategory = skuCtrl.getSelectedSku().getVendor();
        final String colorId = ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem().getColorGuid();

        // Returns true only when the vendor is neither empty nor "Perfect" and the color guid is
        // not empty. Example: vendor "Perfect" gives false, and any other non-empty vendor with a
        // color guid gives true.
        return !"Perfect".equals(skuSubCategory) && !TextUtils.isEmpty(skuSubCategory) && !TextUtils.isEmpty(colorId);
    }

    @Override
    protected MultiBrandPatternAdapter createAdapter(RecyclerView listView) {
        // No pattern list exists here: createAdapter and getPatternAdapter return null and
        // selectPattern does nothing.
        return null;
    }

    @Override
    protected void selectPattern(int position) {

    }

    @Override
    protected MultiBrandPatternAdapter getPatternAdapter() {
        return null;
    }

    @Override
    protected boolean hasPrimaryMenu() {
        return true;
    }
}
