/*
 * Runs the live eye-shadow panel, whose palette also holds sub-palette items. applyLiveFilter
 * reads the selected palette and pattern items and sets color intensities from PanelDataCenter,
 * either per sub-palette or for the whole palette. It then saves the setting, adds sub-palette
 * info and blocks on the camera's apply. Taps on the five sub-palette view types, palette changes
 * and makeup toggles all end in scrollToCurrentColor, which marks two palette positions as
 * selected and scrolls to the later one.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.text.TextUtils;

import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItems.PatternItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.pf.common.AppContext;
import com.pf.common.check.Preconditions;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public final class EyeShadowPanel2 extends OneBrandBasePanel {
  @Override
  public BeautyMode getBeautyMode() { return BeautyMode.EYE_SHADOW; }


  @Override
  protected CLMakeupLiveFilter applyLiveFilter() {
    CLMakeupLiveFilter filter = camera.getLiveMakeupCtrl().getFilterCtrl().getMakeupFilter();
    if (filter == null || !isMakeupActive()) {
      return null;
    }

    BaseItemAdapter.PaletteItem paletteItem = (BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem();
    PatternItem subitem = (PatternItem) patternAdapter.getSelectedItem();
    // Fails fast if either adapter has no selection, before any guid is read.
    Preconditions.checkNotNull(paletteItem);
    Preconditions.checkNotNull(subitem);

    String styleName = paletteItem.getGuid();
    String brandName = subitem.getGuid();
    // setIntensity is called on these color objects below, and the same list is later passed to
    // buildEffectParam.
    List<YMKPrimitiveData.ColorValues> colors = paletteItem.getColors();
    List<YMKPrimitiveData.ColorValues> appliedColors;

    // A non-empty sub guid marks a sub-palette item, and its color indices pick colors from the
    // palette. Example: indices [2, 0], stored intensities [40, 70] and 3 colors give colors[2]
    // intensity 40 and colors[0] intensity 70, and appliedColors becomes [colors[2], colors[0]].
    // An index at or past colors.size() is skipped in both loops. A color whose j has no stored
    // intensity keeps its intensity but is still applied.
    if (!TextUtils.isEmpty(paletteItem.getSkuItem().getSubGuid())) {
      // Sub-palette item: apply the sub-palette's stored values and keep only its colors.
      List<Integer> colorList = (List<Integer>) PanelDataCenter
        .getSubPaletteSetting(brandName, styleName, paletteItem.getSkuItem().getSubGuid()).getIntensities();
      for (int j = 0; j < paletteItem.getSkuItem().getColorIndices().size(); ++j) {
        if (j < colorList.size() &&
          paletteItem.getSkuItem().getColorIndices().get(j) < colors.size()) {
          colors.get(paletteItem.getSkuItem().getColorIndices().get(j))
            .setIntensity(colorList.get(j));
        }
      }

      List<YMKPrimitiveData.ColorValues> colorValues = new ArrayList<>();
      for (int j = 0; j < paletteItem.getSkuItem().getColorIndices().size(); ++j) {
        if (paletteItem.getSkuItem().getColorIndices().get(j) < colors.size()) {
          colorValues.add(colors.get(paletteItem.getSkuItem().getColorIndices().get(j)));
        }
      }
      appliedColors = colorValues;
    }
    else {
      // Otherwise the palette's stored intensities go to the full color list through
      // TemplateColorApplier, and the whole list is applied.
      TemplateConsts.TemplateColorApplier.applyIntensities(colors,
        PanelDataCenter.getIntensities(brandName, styleName), 0);
      appliedColors = colors;
    }

    // scrollToCurrentColor changes the adapter and recycler, so it is posted with runOnUiThread
    // rather than called directly.
    AppContext.runOnUiThread(this::scrollToCurrentColor);

    ApplyEffectCtrl.ApplyEffectBuilder builder = camera
      .getLiveMakeupCtrl().newEffectBuilder()
      .setBeautyMode(getBeautyMode())
      .setPatternGuid(brandName)
      .setPaletteGuid(styleName)
      .setColors(appliedColors);

    // The setting is saved before setSubPaletteInfo is added, so the saved setting is taken
    // without that info.
    PanelDataCenter.saveSetting(getBeautyMode(), builder.getSetting(0));
    // The fully qualified name picks the camera panel package's EyeShadowPanel2, not this class.
    // It gets the full color list with its updated intensities, not appliedColors.
    ApplyEffectCtrl.ApplyResult applyResult = builder
      .setSubPaletteInfo(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.EyeShadowPanel2.buildEffectParam(brandName, styleName, colors,
        paletteItem.getSkuItem().getColorIndices()))
      .build();

    try {
      camera.getLiveMakeupCtrl().applyEffect(applyResult).get();
    } catch (InterruptedException | ExecutionException e) {
      Log.e("OneBrandEyeShadowPanel", "", e);
      return null;
    }

    return filter;
  }

  /**
   * False when there is no palette adapter or when the selected position is a sub-palette item.
   */
  @Override
  protected boolean isSelectionValid() {
    return (paletteAdapter != null) && !((LiveEyeShadowPaletteAdapter) paletteAdapter)
      .isSubPaletteItem(paletteAdapter.getSelectedPosition());
  }

  @Override
  protected void setMakeupApplied(boolean isMakeup) {
    super.setMakeupApplied(isMakeup);
    // Runs after the base update, so the two marked positions and the scroll follow the current
    // selection.
    scrollToCurrentColor();
  }

  @Override
  protected BaseItemAdapter<?, ?> createPaletteAdapter() {
    return new LiveEyeShadowPaletteAdapter(getActivity());
  }

  /**
   * The five sub-palette view types share one handler, which reports the user action and goes to
   * onPaletteItemChanged.
   */
  @Override
  void registerColorListeners() {
    super.registerColorListeners();

    ItemHolderBase.DeleteListener triggerListener = this::onSkuTrigger;

    paletteAdapter.setTriggerListener(LiveEyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_1.ordinal(), triggerListener);
    paletteAdapter.setTriggerListener(LiveEyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_2.ordinal(), triggerListener);
    paletteAdapter.setTriggerListener(LiveEyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_3.ordinal(), triggerListener);
    paletteAdapter.setTriggerListener(LiveEyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_4.ordinal(), triggerListener);
    paletteAdapter.setTriggerListener(LiveEyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_5.ordinal(), triggerListener);
  }

  private boolean onSkuTrigger(ItemHolderBase.BaseViewHolder holder) {
    notifyUserAction();

    onPaletteItemChanged(holder.getAdapterPosition());
    return true;
  }

  @Override
  void initViews() {
    super.initViews();
    // Turns off item animations on the main menu recycler.
    categoryFlipper.setItemAnimator(null);
  }

  @Override
  protected void onPaletteItemChanged(int position) {
    super.onPaletteItemChanged(position);
    scrollToCurrentColor();
  }

  @Override
  protected ColorEditData getEditCenterCtrl() { return LiveMakeupDataBuilder.buildEyeShadow(); }

  @Override
  public SkuPanel.SkuPanelListener getSkuListener() { return skuListener; }
    SkuPanel.SkuPanelListener skuListener = new EyeShadowPanelListener(this);

  /**
   * Does nothing for positions 0 and below. The second mark is findPosition of the item's guid, or
   * index + 1 when that equals index. The scroll goes to the larger mark. Example: selected 4 with
   * findPosition 4 marks [4, 5] and scrolls to 5; with 9 it marks [4, 9] and scrolls to 9; with 2
   * it scrolls to 4.
   */
  private void scrollToCurrentColor() {
    int index = paletteAdapter.getSelectedPosition();
    if (index > 0) {
      List<Integer> scrollPos = new ArrayList<>();
      scrollPos.add(index);

      BaseItemAdapter.PaletteItem item = (BaseItemAdapter.PaletteItem) paletteAdapter.getItem(index);
      int secondPos = ((LiveEyeShadowPaletteAdapter) paletteAdapter).findPosition(item.getGuid());
      scrollPos.add(secondPos == index ? index + 1 : secondPos);
      paletteAdapter.setSelectedPositions(scrollPos);

      int pos = Math.max(scrollPos.get(0), scrollPos.get(1));
      ItemScroller.scrollTo(getPaletteRecycler(), pos);
    }
  }

  @Override
  protected boolean isLiveBrandShown() {
    return false;
  }
}
