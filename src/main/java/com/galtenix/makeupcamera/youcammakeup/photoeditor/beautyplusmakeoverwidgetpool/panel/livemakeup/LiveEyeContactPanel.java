/*
 * Runs a live eye contact panel on top of BaseLivePatternPanel. It supplies its own adapters and
 * layout, and turns the selected pattern and color into an apply request for the camera. Pattern
 * and color positions are reconciled with each other and with the applied color and pattern guid
 * that ApplyEffectManager holds. getPatternSelection and getColorSelection recover list positions
 * from that state, and onItemClick clears it so that the color falls back to the pattern's
 * default.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup;

import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyecolor.EyeColorPanel;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.futures.FutureUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.NoSuchElementException;

public final class LiveEyeContactPanel extends BaseLivePatternPanel {

    /**
     * Created once per panel and handed out by getSkuPanelListener.
     */
    SkuPanel.SkuPanelListener skuPanelListener = new EyeContactPanelListener(this);

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_CONTACT;
    }

    @Override
    BaseColorAdapter createPaletteAdapter() {
        return new EyeContactPanelHelper(getActivity(), getBeautyMode());
    }

    @Override
    BasePatternAdapter createPatternAdapter() {
        return new LiveEyeContactPatternAdapter(getActivity(), getBeautyMode());
    }

    @Override
    void applyCurrentColor() {
        int colorPosition = colorAdapter.getSelection();
        YMKPrimitiveData.ColorValues curApplyColor = colorAdapter.getColor(colorPosition);
        YMKPrimitiveData.ColorValues lastApplyColor = ApplyEffectManager.getInstance().getAppliedColor(getBeautyMode());
        // An equal stored color replaces the adapter's, so the intensity written below goes to the
        // stored object. A null color removes the effect instead.
        if (lastApplyColor != null && lastApplyColor.equals(curApplyColor)) {
            curApplyColor = lastApplyColor;
        }

        if(curApplyColor == null)
        {
            removeEffect();
            return;
        }


        // The manager's stored EYE_CONTACT intensity overrides whatever intensity the color
        // carried.
        curApplyColor.setIntensity((int) ApplyEffectManager.getInstance().getIntensity(BeautyMode.EYE_CONTACT));

        int patternPosition = patternAdapter.getSelection();
        BasePanel.PatternInfo patternInfo = patternAdapter.getPattern(patternPosition);
        String patternId = patternInfo != null ? patternInfo.patternId : null;
        String paletteId = colorAdapter.getPaletteId(colorPosition);

        ApplyEffectCtrl.ApplyEffectBuilder builder = applyEffectCtrl.newBuilder(LiveEyeContactPanel.this.getBeautyMode())
                .setPatternGuid(patternId).setPaletteGuid(paletteId).setColors(Collections.singletonList(curApplyColor)).setColorIndex(0);

        // The last applied state is saved from the same builder, before the result is built and
        // applied.
        PanelDataCenter.saveLastApplied(getBeautyMode(), builder.buildWithIndex(0));

        ApplyEffectCtrl.ApplyResult applyResult = builder.build();

        // The apply future reports to eyelashesUnit, on whichever thread completes it.
        FutureUtils.addCallback(camera.getApplyEffectCtrl().apply(applyResult), eyelashesUnit, CallingThread.ANY);
    }

    @Override
    int getPatternSelection() {
        // Returns 0 (none) when nothing is applied and the color selection is the none position
        // (-1). A missing pattern guid gives 1, and so does a guid that matches no adapter item.
        YMKPrimitiveData.ColorValues curApplyColor = ApplyEffectManager.getInstance().getAppliedColor(getBeautyMode());
        if (curApplyColor == null && colorAdapter.getSelection() == getNoneColorPosition()) {
            return 0;//none
        }
        String patternId = ApplyEffectManager.getInstance().getPatternGuid(getBeautyMode());
        if (patternId == null) {
            return 1;//default
        }

        for (int i = 0; i < patternAdapter.getCount(); i++) {
            if (patternAdapter.getPattern(i) != null && patternAdapter.getPattern(i).patternId.equals(patternId)) {
                return i;
            }
        }
        return 1;
    }

    @Override
    int getColorSelection() {
        if(shouldSkipColorSelection()) {
            return -1;
        }

        // Returns -1 when selection is skipped, no pattern is selected, or the pattern id is
        // empty.
        String patternId = patternAdapter.getSelection() > -1 ? patternAdapter.getPattern(patternAdapter.getSelection()).patternId : "";
        if (TextUtils.isEmpty(patternId)) {
            return -1;
        }

        int selectedColor = 0;
        YMKPrimitiveData.ColorValues curApplyColor = ApplyEffectManager.getInstance().getAppliedColor(getBeautyMode());
        if (curApplyColor == null) {
            try {
                String skuId = PanelDataCenter.getSkuIdOfPattern(patternId);
                if(TextUtils.isEmpty(skuId)) {
                    return -1;
                }

                // With no applied color, the default is the first color of the palette belonging
                // to the pattern's SKU; an empty palette throws NoSuchElementException and yields
                // -1.
                selectedColor = PanelDataCenter.getColorPalette(PanelDataCenter.getPaletteIdOfSku(skuId)).getColors().iterator().next().getColor();
            } catch (NoSuchElementException e) {
                Log.e("EyeContactEffectPanel", "getDefaultColorSelection no such color.");
                return -1;
            }
        } else {
            selectedColor = curApplyColor.getColor();
        }

        for (int i = 0; i < colorAdapter.getCount(); i++) {
            // Colors are matched ignoring alpha, so two values that differ only in alpha match the
            // same item.
            if (colorAdapter.getColor(i) != null && EyeColorPanel.colorsEqualIgnoringAlpha(colorAdapter.getColor(i).getColor(), selectedColor)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    void onItemClick(final int position, final BasePanel view) {
        patternAdapter.setSelection(position);
        if (patternAdapter.getItemViewType(position) == LiveEyeContactPatternAdapter.ViewType.NULL.ordinal()) {
            onNonePatternSelected();
        }
        // Clearing the stored state makes getColorSelection below take the no-applied-color branch
        // and pick the pattern's default color.
        ApplyEffectManager.getInstance().clear(BeautyMode.EYE_CONTACT);

        int preColor = this.getColorSelection();
        colorAdapter.setSelection(preColor);
        colorListView.setItemChecked(preColor, true);
        colorListView.smoothScrollToPosition(preColor);

        // Deferred to the view's queue: it ends the busy state and then reselects the position
        // with false.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setBusy(false);
                patternAdapter.setSelection(position, false);
            }
        });
    }

    @Override
    void onPatternChanged(int position) {
        colorAdapter.setSelection(position);

        // Picking a real color (any position above -1) while no pattern or the none pattern is
        // selected also selects the pattern that getPatternSelection gives.
        if (position > getNoneColorPosition() && patternAdapter.getSelection() <= 0) {
            int targetPattern = getPatternSelection();
            patternAdapter.setSelection(targetPattern);
            patternListView.setItemChecked(targetPattern, true);
        }
    }

    @Override
    DataEditCenter.ColorEditData getColorEditData() {
        return dataBuilder.getColorEditData();
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuPanelListener() {
        return skuPanelListener;
    }

    @Override
    int getLayoutId() {
        return R.layout.panel_camera_livemakeup_eye_contact;
    }

    @Override
    protected boolean isPaletteEnabled() {
        return false;
    }

    @Override
    protected int getFirstPosition() {
        return 0;
    }

    @Override
    protected int getNoneColorPosition() {
        return -1;
    }

    @Override
    void onPatternScrolled(int dx) {

    }

}
