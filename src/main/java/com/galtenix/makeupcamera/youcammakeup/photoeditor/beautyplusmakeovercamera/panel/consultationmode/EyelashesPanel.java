/*
 * Runs the live eyelashes panel without a pattern list. The pattern recycler and both pattern
 * adapter hooks return null, and selectPattern does nothing. The palette adapter serves as the
 * main menu adapter. Color taps and flings reach onPaletteItemChanged, which updates skuCtrl and
 * requests an apply, while the none item clears the effect. setMakeupApplied rebuilds the palette
 * each time. applyLiveFilter combines skuCtrl's pattern sku with the selected palette guid and a
 * single color.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.support.v7.widget.RecyclerView;

import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.FlingGestureListener;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraBasePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraPatternPalettePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BaseLiveMakeupPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.concurrent.ExecutionException;

public final class EyelashesPanel extends OneBrandBasePanel {

  @Override
  protected RecyclerView getPatternRecycler() {
    return null;
  }

  @Override
  protected OneBrandPatternAdapter getPatternAdapter() {
    return null;
  }

  @Override
  protected OneBrandPatternAdapter createPatternAdapter(RecyclerView recyclerView) {
    return null;
  }

  @Override
  protected boolean isLiveBrandShown() {
    return false;
  }

  @Override
  protected CLMakeupLiveFilter applyLiveFilter() {
    CLMakeupLiveFilter filter = camera.getLiveMakeupCtrl().getFilterCtrl().getMakeupFilter();
    if (filter == null || !isMakeupActive()) {
      return null;
    }

    // With no pattern adapter, the pattern guid comes from skuCtrl.getSku(); only the palette guid
    // comes from the selection.
    String sample = ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getGuid();
    SkuUnit2.PatternSku item = skuCtrl.getSku();

    // A null color is reported through handleMissingColors and nothing is applied.
    YMKPrimitiveData.ColorValues colorValues = getSelectedColor(skuCtrl, getBeautyMode(), paletteAdapter);
    if (colorValues == null) {
      CameraBasePanel.handleMissingColors(camera, getBeautyMode());
      return null;
    }

    ApplyEffectCtrl.ApplyEffectBuilder builder = camera
      .getLiveMakeupCtrl().newEffectBuilder()
      .setBeautyMode(getBeautyMode())
      .setPatternGuid(item.getGuid())
      .setPaletteGuid(sample)
      .setColors(Collections.singletonList(colorValues));

    // Saved before build and the apply, so it is stored even if the apply fails.
    PanelDataCenter.saveSetting(getBeautyMode(), builder.getSetting(0));
    ApplyEffectCtrl.ApplyResult applyResult = builder.build();

    try {
      // Blocks until the camera finishes; an interrupt or failure is logged and returns null.
      camera.getLiveMakeupCtrl().applyEffect(applyResult).get();
    } catch (InterruptedException | ExecutionException e) {
      Log.e("OneBrandEyelashesPanel", "", e);
      return null;
    }

    return filter;
  }

  @Override
  public BeautyMode getBeautyMode() { return BeautyMode.EYE_LASHES; }

  /**
   * Reports the click, then treats the tapped position as a palette change, which requests an
   * apply.
   */
  private final ItemHolderBase.DeleteListener colorTriggerListener = new ItemHolderBase.DeleteListener() {
    @Override
    public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
      BaseLiveMakeupPanel.notifyItemClicked();

      onPaletteItemChanged(holder.getAdapterPosition());
      return true;
    }
  };

  /**
   * Clears the effect first and then marks the none item as selected, without requesting an apply.
   */
  private final ItemHolderBase.DeleteListener noneTriggerListener = new ItemHolderBase.DeleteListener() {
    @Override
    public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
      BaseLiveMakeupPanel.notifyItemClicked();

      clearEffect();
      paletteAdapter.setSelectedPosition(holder.getAdapterPosition());
      return true;
    }
  };

  @Override
  protected void initBrandViews() {
    super.initBrandViews();
    // Fills recyclerView and paletteAdapter right after the base brand views, so both fields are
    // set.
    initPaletteFields();
  }

  /**
   * Does not call super. initPalette makes a new adapter on each call. The sku series is applied
   * either way, but an apply is requested only when makeup is on.
   */
  @Override
  protected void setMakeupApplied(boolean isMakeup) {
    initPalette();
    refreshSelection();
    if (paletteAdapter != null) {
      applyBrandSeries(((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem());
    }
    if (isMakeup) {
      requestApply();
    }
  }

  @Override
  protected void selectPattern(int position) {

  }

  private RecyclerView recyclerView;
  /**
   * This private field hides the inherited paletteAdapter, so methods of this class use this
   * adapter while base-class code uses its own.
   */
  private OneBrandLiveEyelashesPaletteAdapter paletteAdapter;
  /**
   * Replaces the adapter each time, attaches a SkuUnit, loads skuCtrl's palette items and
   * registers both triggers before setting the adapter on the recycler.
   */
  private void initPalette() {
    initPaletteFields();
    // init sku palette
    new SkuUnit(skuCtrl.getFeatureType())
      .attachWidget(paletteAdapter);
    paletteAdapter.setSkuItems(skuCtrl.getPaletteItems());

    // register color and none triggers
    paletteAdapter.setTriggerListener(OneBrandLiveEyelashesPaletteAdapter.ViewType.COLOR.ordinal(), colorTriggerListener);
    paletteAdapter.setTriggerListener(OneBrandLiveEyelashesPaletteAdapter.ViewType.NONE.ordinal(), noneTriggerListener);
    recyclerView.setAdapter(paletteAdapter);
  }

  private void initPaletteFields() {
    recyclerView = getPaletteRecycler();
    paletteAdapter = (OneBrandLiveEyelashesPaletteAdapter) createPaletteAdapter();
  }

  @Override
  public ItemSubType getSkuItemSubType() { return ItemSubType.EYELASHES; }

  @Override
  protected ColorEditData getEditCenterCtrl() { return LiveMakeupDataBuilder.buildEyeLashes(); }

  @Override
  public SkuPanel.SkuPanelListener getSkuListener() { return skuListener; }
    SkuPanel.SkuPanelListener skuListener = new EyelashesPanelListener(this);

  /**
   * Ignored when the adapter is missing or empty, or while LiveMakeupCtrl is busy. Otherwise the
   * next index comes from getNextIndexOnFling with 1 as its second argument, is scrolled to and
   * handled as a palette change.
   */
  @Override
  public void onFling(FlingGestureListener.Direction direction) {
    BaseItemAdapter<?, ?> adapter = getMainMenuAdapter();
    if (adapter == null || adapter.getItemCount() == 0 || LiveMakeupCtrl.isBusy()) {
      return;
    }

    int curPos = CameraPatternPalettePanel.getNextIndexOnFling(direction, 1,
      adapter.getItemCount(), adapter.getSelectedPositions());
    ItemScroller.scrollTo(getPaletteRecycler(), curPos);
    onPaletteItemChanged(curPos);
  }

  /**
   * Selects and centers the item, then hands its sku to skuCtrl as user-selected. It applies the
   * brand series and shows the sku info before requesting an apply.
   */
  @Override
  protected void onPaletteItemChanged(int curPos) {
    paletteAdapter.setSelectedPosition(curPos);
    ItemScroller.scrollToCenter(recyclerView, curPos);

    SkuUnit2.SkuItem2 selectedSku = ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem();
    skuCtrl.setSelectedItem(selectedSku);
    skuCtrl.setUserSelected(true);
    applyBrandSeries(selectedSku);

    showItemInfo(selectedSku.getInfo());
    requestApply();
  }

  /**
   * Points onFling and other main-menu logic at the palette, since this panel has no pattern list.
   */
  @Override
  protected BaseItemAdapter<?, ?> getMainMenuAdapter() {
    return paletteAdapter;
  }

  @Override
  protected BaseItemAdapter<?, ?> createPaletteAdapter() {
    return new OneBrandLiveEyelashesPaletteAdapter(getActivity());
  }
}
