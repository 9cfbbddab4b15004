/*
 * Runs the live eye-contact panel: the main menu shows patterns and the submenu recycler holds the
 * palette. initViews builds both adapters and fills the palette, then prepareInBackground loads
 * the patterns and, on the main thread, showPanel hides the submenu and puts the pattern adapter
 * on the main menu. A tap on a pattern goes through onSkuTrigger to selectPattern, which updates
 * skuCtrl, picks a color and requests an apply. applyLiveFilter then reads both selections, saves
 * the effect setting and blocks until the camera has applied the effect.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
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
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public final class EyeColorPanel2 extends OneBrandBasePanel {

  @Override
  public BeautyMode getBeautyMode() { return BeautyMode.EYE_CONTACT; }

  private final boolean subMenuDisabled = false;

  /**
   * Called from showPanel only after the pattern adapter is on the main menu. The NONE item and
   * the pattern items share one handler, so both reach selectPattern.
   */
  private void registerSelectionListener() {
    patternAdapter.setTriggerListener(OneBrandPatternAdapter.LiveEyeColorPatternAdapter.ViewType.NONE.ordinal(), this::onSkuTrigger);
    patternAdapter.setTriggerListener(OneBrandPatternAdapter.LiveEyeColorPatternAdapter.ViewType.PATTERN.ordinal(), this::onSkuTrigger);
  }

  /**
   * Reports the user action before the selection changes, and returns true for every tap.
   */
  private boolean onSkuTrigger(ItemHolderBase.BaseViewHolder holder) {
    notifyUserAction();

    selectPattern(holder.getAdapterPosition());

    return true;
  }

  /**
   * Returns null when there is no makeup filter, when makeup is inactive, when no colors are
   * found, or when the apply fails; otherwise it returns the camera's filter.
   */
  @Override
  protected CLMakeupLiveFilter applyLiveFilter() {
    CLMakeupLiveFilter filter = camera.getLiveMakeupCtrl().getFilterCtrl().getMakeupFilter();
    if (filter == null || !isMakeupActive()) {
      return null;
    }

    // Both casts expect each adapter to have a selected item; if either has none, the getGuid
    // calls below throw.
    BaseItemAdapter.PaletteItem paletteItem = (BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem();
    PatternItem subitem = (PatternItem) patternAdapter.getSelectedItem();
    String styleName = paletteItem.getGuid();
    String brandName = subitem.getGuid();

    // A null or empty color list is reported through handleMissingColors and nothing is applied.
    List<YMKPrimitiveData.ColorValues> colors = getSelectedColors(skuCtrl, getBeautyMode(), paletteAdapter);
    if (CollectionUtils.isEmpty(colors)) {
      CameraBasePanel.handleMissingColors(camera, getBeautyMode());
      return null;
    }

    // The style index falls back to 0 when PanelDataCenter.indexOf returns -1; if it returns 3,
    // the builder gets style index 3.
    int color = 0;
    int index = PanelDataCenter.indexOf(brandName, styleName);
    if (index != -1) {
      color = index;
    }

    ApplyEffectCtrl.ApplyEffectBuilder builder = camera
      .getLiveMakeupCtrl().newEffectBuilder()
      .setBeautyMode(getBeautyMode())
      .setPatternGuid(brandName)
      .setPaletteGuid(styleName)
      .setColors(colors)
      .setStyleIndex(color);

    // The setting is saved before build and before the apply, so it is stored even when the apply
    // below fails.
    PanelDataCenter.saveSetting(getBeautyMode(), builder.getSetting(0));
    ApplyEffectCtrl.ApplyResult applyResult = builder.build();

    try {
      // get() blocks this thread until the camera finishes; an interrupt or execution failure is
      // logged and returns null instead of the filter.
      camera.getLiveMakeupCtrl().applyEffect(applyResult).get();
    } catch (InterruptedException | ExecutionException e) {
      Log.e("OneBrandEyeColorPanel", "", e);
      return null;
    }

    return filter;
  }

  @Override
  protected BaseItemAdapter<?, ?> createPaletteAdapter() {
    return new OneBrandPaletteAdapter.LivePaletteAdapter(getActivity(), SkuBeautyMode.FeatureMode.EYE_CONTACT);
  }

  @Override
  protected OneBrandPatternAdapter createPatternAdapter(RecyclerView recyclerView) {
    return new OneBrandPatternAdapter.LiveEyeColorPatternAdapter(this, recyclerView);
  }

  /**
   * The palette goes on the submenu recycler at once. The pattern adapter is created here for the
   * main menu but is attached only later, in showPanel.
   */
  @Override
  void initViews() {
    categoryFlipper = getMainMenuRecycler();
    RecyclerView recyclerView = findView(R.id.livePanelSubMenuRecyclerView);
    paletteAdapter = createPaletteAdapter();
    patternAdapter = createPatternAdapter(categoryFlipper);
    // Clears the palette selection before new items load, so no stale position carries over.
    paletteAdapter.clearSelection();

    ((PaletteAdapterBase<?, ?>) paletteAdapter).updateItems(skuCtrl.getPaletteItems());
    recyclerView.setAdapter(paletteAdapter);
    registerColorListeners();
    addDisposable(prepareInBackground().subscribe());
  }

  /**
   * Attaches a SkuUnit and clears the pattern selection before loading. observeOn moves the rest
   * to the main thread, and ignoreElement drops the load result, so showPanel runs only after the
   * patterns load without error.
   */
  io.reactivex.Completable prepareInBackground() {
    new SkuUnit(skuCtrl.getFeatureType())
      .attachWidget(patternAdapter);
    patternAdapter.clearSelection();

    return patternAdapter.loadPatterns(skuCtrl.getPatterns())
      .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
      .ignoreElement()
      .andThen(io.reactivex.Completable.fromCallable((Callable<Object>) this::showPanel));
  }

  /**
   * Hides and deactivates the pattern button and hides the submenu recycler, then sets the adapter
   * and only after that registers listeners. The Completable returned is discarded by
   * Completable.fromCallable; it exists only to satisfy Callable.
   */
  private Object showPanel() throws Exception {
    // The button that shows the pattern list, which here is the main menu.
    View eyelashesUnit = findView(R.id.liveCamShowPatternButton);
    eyelashesUnit.setVisibility(View.GONE);
    eyelashesUnit.setActivated(false);
    setViewsVisibility(View.GONE, new int[]{R.id.livePanelSubMenuRecyclerView});

    categoryFlipper.setAdapter(patternAdapter);
    registerSelectionListener();
    return io.reactivex.Completable.complete();
  }

  /**
   * The ROOT sku only clears the effect. For any other sku the palette must be refreshed before
   * selectDefaultColor, so that position 1 refers to the new pattern's palette. That item's sku is
   * then passed to skuCtrl and applyBrandSeries before the apply is requested.
   */
  @Override
  protected void selectPattern(int position) {
    patternAdapter.setSelectedPosition(position);
    SkuUnit2.PatternSku skuItem = ((PatternItem) patternAdapter.getSelectedItem()).getPatternSku();
    if (skuItem == SkuUnit2.PatternSku.ROOT) {
      clearEffect();
    }
    else {
      skuCtrl.setPattern(skuItem);
      skuCtrl.setUserSelected(true);

      if (skuCtrl.isPaletteChanged()) {
        ((PaletteAdapterBase<?, ?>) paletteAdapter).updateItems(skuCtrl.getPaletteItems());
      }
      selectDefaultColor();
      SkuUnit2.SkuItem2 item = ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem();
      skuCtrl.selectSku(item);
      applyBrandSeries(item);
      requestApply();
    }
  }

  protected void resetPalette() {
    paletteAdapter.clearSelection();
  }

  /**
   * Always selects palette position 1, not 0.
   */
  private void selectDefaultColor() {
    paletteAdapter.setSelectedPosition(1);
  }

  @Override
  protected ColorEditData getEditCenterCtrl() { return LiveMakeupDataBuilder.buildEyeContact(); }

  @Override
  public SkuPanel.SkuPanelListener getSkuListener() { return skuListener; }
    /**
     * Built once with the panel and returned by getSkuListener; its onTryout sends the eye color
     * tryout event.
     */
    SkuPanel.SkuPanelListener skuListener = new EyeColorPanelListener(this);

  /**
   * Returns the pattern adapter, which this panel shows on the main menu.
   */
  protected OneBrandPatternAdapter getCurrentAdapter() { return patternAdapter; }

}
