/*
 * Live-camera eyebrow panel that turns the selected palette color plus two seek bars into an
 * eyebrow effect on the camera preview. The first bar's progress becomes the color intensity and
 * the second bar's progress becomes the shape level. A user move on either bar stores both values
 * as the THREE_D pair in patternMap and calls applyEffect at once. Pattern geometry lives in
 * defaultPattern, which starts from the ORIGINAL eyebrow defaults and is overwritten from the
 * first mask of the selected pattern whenever the panel changes. onActivityCreated must run first,
 * because the seek bars it builds are used by every later refresh and apply.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup;

import android.os.Bundle;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.EyebrowPatternHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyebrows.EyebrowsPanel;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.futures.FutureUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.makeupcam.camera.EyebrowParams;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class EyebrowPanel extends LiveMakeupPanel
{
    private SeekBarUnit colorSeekBar;
    private SeekBarUnit shapeSeekBar;
    /**
     * Keyed by pattern mode; this class only reads and writes the THREE_D entry, whose first value
     * is the intensity bar's progress and whose second is the shape bar's progress.
     */
    private final Map<EyebrowsPanel.PatternMode, EyebrowsPanel.EyebrowModePair> patternMap = new EnumMap<>(EyebrowsPanel.PatternMode.class);
    /**
     * Geometry sent with every applied effect; it starts at the ORIGINAL eyebrow defaults, in the
     * same argument order setPatternValues uses, and is changed in place by setPatternValues.
     */
    private final EyebrowPatternHelper.PatternParams defaultPattern =
        new EyebrowPatternHelper.PatternParams(
            YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dShape(),
            YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultArch(),
            YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultThickness(),
            YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultHorizontalOffset(),
            YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultVerticalOffset(),
            YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultOffset(),
            YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultOffset()
        );

    /**
     * Reports an Eyebrows feature event when the SKU panel asks for one.
     */
    SkuPanel.SkuPanelListener skuCallback = new LiveMakeupPanel.BasePanelListener(){

        @Override
        public void sendEvent()
        {
            new FeatureEvent(YMKFeatures.EventFeature.Eyebrows).send();
        }
    };

    @Override
    BasePatternAdapter createAdapter()
    {
        return new LiveEyebrowPatternAdapter(getActivity());
    }

    @Override
    public BeautyMode getBeautyMode()
    {
        return BeautyMode.EYE_BROW;
    }

    @Override
    void applyEffect(){

        final int index = seekBarUnit.getSelectedIndex();
        final YMKPrimitiveData.ColorValues value = seekBarUnit.getColor(index);

        // If the color already applied for this mode equals the selected palette color, the
        // applied instance is reused; otherwise the selected one is used. With neither available,
        // the panel falls back to the camera UI and applies nothing.
        YMKPrimitiveData.ColorValues tmp = ApplyEffectManager.getInstance().getAppliedColor(getBeautyMode());
        final YMKPrimitiveData.ColorValues colorValues = (tmp != null && tmp.equals(value)) ? tmp : value;

        if(colorValues == null){
            showCameraBackUi();
            return;
        }

        // Intensity comes from the first seek bar, not from the palette, and is written into the
        // chosen color object itself.
        colorValues.setIntensity(colorSeekBar.getProgress());

        // The listener on top of the panel stack supplies the pattern GUID; with no listener the
        // effect is built without one.
        final int peek = panelStack.peek();
        final BasePanel.BasePanelListener listener = panelStack.get(peek);

        final String guide = seekBarUnit.getPaletteGuid(index);

        // Head, tail and arch coordinates come from defaultPattern, but the shape level is read
        // live from the second seek bar, so a drag takes effect even before any mask values are
        // loaded.
        EyebrowParams effectParams =
            new EyebrowParams.Builder()
                .setHeadX(defaultPattern.headX)
                .setHeadY(defaultPattern.headY)
                .setTailX(defaultPattern.tailX)
                .setTailY(defaultPattern.tailY)
                .setShapeLevel(shapeSeekBar.getProgress())
                .setArchX(defaultPattern.archX)
                .setArchY(defaultPattern.archY)
                .build();

        final ApplyEffectCtrl.ApplyEffectBuilder effectBuilder = applyEffectCtrl.newBuilder(getBeautyMode())
            .setPatternGuid(listener != null ? listener.patternGuid : null)
            .setPaletteGuid(guide)
            .setColors(Collections.singletonList(colorValues))
            .setEyebrowParams(effectParams);

        // The index-0 build is stored as the last applied look before the full result is built and
        // handed to the camera's apply controller.
        PanelDataCenter.saveLastApplied(getBeautyMode(), effectBuilder.buildWithIndex(0));

        final ApplyEffectCtrl.ApplyResult result = effectBuilder.build();

        // The apply future's callback is eyelashesUnit, with CallingThread.ANY passed as the
        // thread choice.
        FutureUtils.addCallback(
            camera.getApplyEffectCtrl().apply(result),
            eyelashesUnit,
            CallingThread.ANY);
    }

    @Override
    DataEditCenter.ColorEditData getEffectEditor(){
        return LiveMakeupDataBuilder.getEyebrowData();
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuCallback()
    {
        return skuCallback;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initSeekBars();
        EyebrowPatternHelper.initPatternMap(patternMap, defaultPattern);
    }

    @Override
    void onPanelChanged(final int before, final BasePanel panel)
    {
        super.onPanelChanged(before, panel);

        // Passing true resets both bars to the ORIGINAL defaults and reloads geometry from the
        // selected pattern's first mask.
        refreshSeekBars(true);
        setSeekBarsVisibility(View.VISIBLE);
    }

    @Override
    void onSeekBarChanged(final int check) {
        super.onSeekBarChanged(check);
        // A positive check shows both bars; zero or a negative value hides them, and INVISIBLE
        // keeps their layout space.
        setSeekBarsVisibility((check > 0) ? View.VISIBLE : View.INVISIBLE);
    }

    private void initSeekBars()
    {
        colorSeekBar = new SeekBarUnit.PrimarySeekBar(getView()){
            @Override
            protected void onProgressChanged(final int value, final boolean byUser, final boolean fromTouch)
            {
                // Only user-made changes are stored and reapplied; the stored pair takes the other
                // bar's current progress, so the map stays in step with both bars.
                if (byUser) {
                    EyebrowPatternHelper.putModeValues(patternMap, EyebrowsPanel.PatternMode.THREE_D, value, shapeSeekBar.getProgress());
                    applyEffect();
                }
            }
        };
        colorSeekBar.setTitle(R.string.beautifier_color);

        shapeSeekBar = new SeekBarUnit.SecondarySeekBar(getView()){
            @Override
            protected void onProgressChanged(final int value, final boolean byUser, final boolean fromTouch) {
                if (byUser) {
                    EyebrowPatternHelper.putModeValues(patternMap, EyebrowsPanel.PatternMode.THREE_D, colorSeekBar.getProgress(), value);
                    applyEffect();
                }
            }
        };
        shapeSeekBar.setTitle(R.string.beautifier_shape);
    }

    @Override
    protected void onPanelReset()
    {
        // Passing false keeps the bars at the stored THREE_D pair when one exists.
        refreshSeekBars(false);
    }

    /**
     * Picks the bar values, writes them back to patternMap and to both bars, and when history is
     * true also reloads geometry. Example: with history false and a stored pair of (40, 60), the
     * bars are set to 40 and 60; with history true, or with no pair, the ORIGINAL 3D intensity and
     * shape are used instead.
     */
    private void refreshSeekBars(final boolean history){
        final EyebrowsPanel.EyebrowModePair pair = EyebrowPatternHelper.getModeValues(patternMap, EyebrowsPanel.PatternMode.THREE_D);

        final SkuUnit2.SeekValues data = new SkuUnit2.SeekValues.SeekValuesBuilder()
            .setIntensity(history || pair == null ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dIntensity() : pair.first)
            .setShape(history || pair == null ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dShape() : pair.second)
            .build();

        EyebrowPatternHelper.putModeValues(patternMap, EyebrowsPanel.PatternMode.THREE_D,
                                           data.getIntensity(), data.getShape());
        colorSeekBar.setProgress(data.getIntensity());
        shapeSeekBar.setProgress(data.getShape());

        // Take the pattern values from the first mask of the selected pattern
        if(history){
            final int peek = panelStack.peek();
            final BasePanel.BasePanelListener listener = panelStack.get(peek);

            final List<YMKPrimitiveData.Mask> patterns = PanelDataCenter.getMasks(listener != null ? listener.patternGuid : null);
            // A null or empty mask list leaves defaultPattern as it was.
            final YMKPrimitiveData.Mask val = CollectionUtils.isEmpty(patterns) ? null : patterns.get(0);
            if(val != null){
                setPatternValues(val.getShape(), val.getArch(), val.getThickness(), val.getHorizontalOffset(), val.getVerticalOffset(), val.getArchOffset(), val.getThicknessOffset());
            }
        }
    }

    private void setSeekBarsVisibility(final int check){
        colorSeekBar.setVisibility(check);
        shapeSeekBar.setVisibility(check);
    }

    // -1 and -1000 mark unset values, which fall back to the original eyebrow
    private void setPatternValues(int tumbler, int tmp1, int tmp2, int tmp3, int tmp4, int tmp5, int tmp6){
        // The shape uses -1 as its unset mark, while the six geometry values use -1000, and the
        // last two both fall back to the same default offset. Example: a mask arch of -1000
        // becomes the ORIGINAL default arch.
        tumbler = (tumbler == -1) ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dShape() : tumbler;
        tmp1 = (tmp1 == -1000) ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultArch():tmp1;
        tmp2 = (tmp2 == -1000) ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultThickness():tmp2;
        tmp3 = (tmp3 == -1000) ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultHorizontalOffset():tmp3;
        tmp4 = (tmp4 == -1000) ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultVerticalOffset():tmp4;
        tmp5 = (tmp5 == -1000) ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultOffset():tmp5;
        tmp6 = (tmp6 == -1000) ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultOffset():tmp6;

        // Mask values map onto the builder fields in order: the shape goes to shapeLevel, arch to
        // headX, thickness to headY, horizontal offset to tailX, vertical offset to tailY, arch
        // offset to archX and thickness offset to archY.
        defaultPattern.shapeLevel = tumbler;
        defaultPattern.headX = tmp1;
        defaultPattern.headY = tmp2;
        defaultPattern.tailX = tmp3;
        defaultPattern.tailY = tmp4;
        defaultPattern.archX = tmp5;
        defaultPattern.archY = tmp6;
    }

    @Override
    protected void onModeChanged(final int parentId)
    {

    }

    @Override
    int getLayoutId()
    {
        return R.layout.panel_camera_livemakeup_eye_brow;
    }
}
