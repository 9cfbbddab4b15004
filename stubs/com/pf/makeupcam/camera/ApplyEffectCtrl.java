// Stand-in for the outside library com.pf.makeupcam: builds makeup effect requests and records them as applied (no native renderer).
package com.pf.makeupcam.camera;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ApplyEffectCtrl {

    public static final List<BeautyMode> SUPPORTED_BEAUTY_MODES = ImmutableList.of(
            BeautyMode.LIP_STICK, BeautyMode.EYE_SHADOW, BeautyMode.EYE_LINES, BeautyMode.EYE_LASHES,
            BeautyMode.EYE_BROW, BeautyMode.EYE_CONTACT, BeautyMode.BLUSH, BeautyMode.SKIN_TONER,
            BeautyMode.FACE_CONTOUR, BeautyMode.HAIR_DYE);

    public enum ApplyMode {
        NORMAL, PREVIEW
    }

    /**
     * Shows short hints over the live preview.
     */
    public interface HintController {
        void showHint(int messageResId);
    }

    /**
     * The live makeup session the effects are applied in.
     */
    public static final class SessionInfo {
        private final String sessionId = UUID.randomUUID().toString();

        public String getSessionId() {
            return sessionId;
        }
    }

    private final ApplyEffectManager manager;
    private final SessionInfo sessionInfo = new SessionInfo();
    private volatile HintController hintController;
    // The live makeup the effects are drawn by: the pipeline's, or one of its own.
    private volatile LiveMakeupCtrl renderer = new LiveMakeupCtrl();
    private final CameraSettings cameraSettings = new CameraSettings();

    // What the camera looks for in a frame besides the face.
    public static final class CameraSettings {
        private volatile boolean hairDetectionEnabled;

        public void setHairDetectionEnabled(boolean enabled) {
            hairDetectionEnabled = enabled;
        }
    }

    public CameraSettings getCameraSettings() {
        return cameraSettings;
    }

    public ApplyEffectCtrl() {
        this(ApplyEffectManager.getInstance());
    }

    public ApplyEffectCtrl(ApplyEffectManager manager) {
        this.manager = manager;
    }

    public HintController getHintController() {
        return hintController;
    }

    public void setHintController(HintController hintController) {
        this.hintController = hintController;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    /**
     * Counts the task as an apply in progress until it completes.
     */
    public void trackApplyTask(ListenableFuture<ApplyResult> task) {
        LiveMakeupCtrl.beginApply();
        task.addListener(LiveMakeupCtrl::endApply, MoreExecutors.directExecutor());
    }

    public ApplyEffectBuilder newBuilder() {
        return new ApplyEffectBuilder();
    }

    // New requests under the names callers use.
    public ApplyEffectBuilder effectBuilder() {
        return newBuilder();
    }

    public ApplyEffectBuilder newApplyBuilder() {
        return newBuilder();
    }

    public ApplyEffectBuilder newParameters() {
        return newBuilder();
    }

    public LiveMakeupCtrl getRenderer() {
        return renderer;
    }

    public LiveMakeupCtrl getPipeline() {
        return renderer;
    }

    void setRenderer(LiveMakeupCtrl renderer) {
        this.renderer = renderer;
    }

    public ApplyEffectBuilder newBuilder(BeautyMode beautyMode) {
        return new ApplyEffectBuilder().setBeautyMode(beautyMode);
    }

    /**
     * Records the request in the effect manager; a request without a beauty mode is refused.
     */
    public ListenableFuture<ApplyResult> apply(ApplyResult result) {
        if (!result.isValid()) {
            return Futures.immediateFailedFuture(new IllegalArgumentException("Configuration is invalid!"));
        }
        if (result instanceof CompositeApplyResult) {
            // A whole look replaces the makeup worn before it; the manager then names the look.
            final YMKPrimitiveData.Look look = result.getLook();
            if (look != null) {
                manager.clearEffects();
            }
            for (ApplyResult part : ((CompositeApplyResult) result).getResults()) {
                manager.put(part);
            }
            if (look != null) {
                manager.setLook(look);
                manager.setLookGuid(look.getGuid());
            }
        } else {
            manager.put(result);
        }
        return Futures.immediateFuture(result);
    }

    public static class ApplyEffectBuilder {
        private BeautyMode beautyMode = BeautyMode.UNDEFINED;
        private String patternGuid;
        private String paletteGuid;
        private List<YMKPrimitiveData.ColorValues> colors = new ArrayList<>();
        private ApplyMode applyMode = ApplyMode.NORMAL;
        private Object effectParam;
        private Object effectSetting;
        private boolean teachingMode;
        private int colorIndex = -1;
        private int styleIndex;
        private int intensity = -1;
        private YMKPrimitiveData.Look look;
        private String skuSetGuid = "";

        // The SKU set the hair dye's colours come from (empty: none).
        public ApplyEffectBuilder setSkuSetGuid(String skuSetGuid) {
            this.skuSetGuid = skuSetGuid;
            return this;
        }

        public ApplyEffectBuilder setBeautyMode(BeautyMode beautyMode) {
            this.beautyMode = beautyMode;
            return this;
        }

        public ApplyEffectBuilder setPatternGuid(String patternGuid) {
            this.patternGuid = patternGuid;
            return this;
        }

        public ApplyEffectBuilder setPaletteGuid(String paletteGuid) {
            this.paletteGuid = paletteGuid;
            return this;
        }

        public ApplyEffectBuilder setColors(List<YMKPrimitiveData.ColorValues> colors) {
            this.colors = colors != null ? new ArrayList<>(colors) : new ArrayList<YMKPrimitiveData.ColorValues>();
            return this;
        }

        public ApplyEffectBuilder setApplyMode(ApplyMode applyMode) {
            this.applyMode = applyMode;
            return this;
        }

        public ApplyEffectBuilder setEffectParam(Object effectParam) {
            this.effectParam = effectParam;
            return this;
        }

        public ApplyEffectBuilder setEffectSetting(Object effectSetting) {
            this.effectSetting = effectSetting;
            return this;
        }

        public ApplyEffectBuilder setTeachingMode(boolean teachingMode) {
            this.teachingMode = teachingMode;
            return this;
        }

        // The strength the feature is drawn at, kept for the feature (-1: leave it).
        public ApplyEffectBuilder setIntensity(int intensity) {
            this.intensity = intensity;
            return this;
        }

        // A live eyebrow's shape goes with it as its effect parameter.
        public ApplyEffectBuilder setEyebrowParams(EyebrowParams eyebrowParams) {
            return setEffectParam(eyebrowParams);
        }

        // The look the request is part of.
        public ApplyEffectBuilder setLook(YMKPrimitiveData.Look look) {
            this.look = look;
            return this;
        }

        // Which of its pattern's palettes the lens is drawn with; the stand-in draws none.
        public ApplyEffectBuilder setStyleIndex(int styleIndex) {
            this.styleIndex = styleIndex;
            return this;
        }

        // The request then applies only the colour at the index (see buildWithIndex).
        public ApplyEffectBuilder setColorIndex(int colorIndex) {
            this.colorIndex = colorIndex;
            return this;
        }

        public ApplyResult build() {
            return colorIndex >= 0 ? buildWithIndex(colorIndex) : new ApplyResult(this, colors);
        }

        public ApplyResult create() {
            return build();
        }

        // The fluent names of the same request.
        public ApplyEffectBuilder mode(BeautyMode beautyMode) {
            return setBeautyMode(beautyMode);
        }

        public ApplyEffectBuilder beautyMode(BeautyMode beautyMode) {
            return setBeautyMode(beautyMode);
        }

        public ApplyEffectBuilder pattern(String patternGuid) {
            return setPatternGuid(patternGuid);
        }

        public ApplyEffectBuilder palette(String paletteGuid) {
            return setPaletteGuid(paletteGuid);
        }

        public ApplyEffectBuilder colors(List<YMKPrimitiveData.ColorValues> colors) {
            return setColors(colors);
        }

        public ApplyEffectBuilder setting(Object effectSetting) {
            return setEffectSetting(effectSetting);
        }

        public ApplyEffectBuilder faceContour(Object effectSetting) {
            return setEffectSetting(effectSetting);
        }

        public ApplyEffectBuilder setPatternId(String patternGuid) {
            return setPatternGuid(patternGuid);
        }

        // Where the colours come from (say, an AI recommendation): it stands as the palette.
        public ApplyEffectBuilder setSource(String source) {
            return setPaletteGuid(source);
        }

        public ApplyEffectBuilder setParameters(Object effectParam) {
            return setEffectParam(effectParam);
        }

        public ApplyEffectBuilder setRequest(Object effectParam) {
            return setEffectParam(effectParam);
        }

        public ApplyEffectBuilder setSubPaletteInfo(Object effectParam) {
            return setEffectParam(effectParam);
        }

        // A disabled request carries nothing to draw, so it takes the feature off.
        public ApplyEffectBuilder enabled(boolean enabled) {
            if (!enabled) {
                patternGuid = null;
                paletteGuid = null;
                colors = new ArrayList<>();
                effectParam = null;
                effectSetting = null;
            }
            return this;
        }

        public ApplyEffectBuilder enable(boolean enabled) {
            return enabled(enabled);
        }

        // The request of one layer (see buildWithIndex), under the names callers keep it by.
        public ApplyResult getSetting(int index) {
            return buildWithIndex(index);
        }

        public ApplyResult getResult(int index) {
            return buildWithIndex(index);
        }

        public ApplyResult getEffectParam(int index) {
            return buildWithIndex(index);
        }

        public ApplyResult getDataAt(int index) {
            return buildWithIndex(index);
        }

        public ApplyResult getParam(int index) {
            return buildWithIndex(index);
        }

        public ApplyResult toSetting(int index) {
            return buildWithIndex(index);
        }

        public ApplyResult getParameter(int index) {
            return buildWithIndex(index);
        }

        /**
         * The request for one layer only: the color at the index (none if out of range).
         */
        public ApplyResult buildWithIndex(int index) {
            List<YMKPrimitiveData.ColorValues> one = index >= 0 && index < colors.size()
                    ? Collections.singletonList(colors.get(index))
                    : Collections.<YMKPrimitiveData.ColorValues>emptyList();
            return new ApplyResult(this, one);
        }
    }

    public static class ApplyResult {
        private final BeautyMode beautyMode;
        private final String patternGuid;
        private final String paletteGuid;
        private final List<YMKPrimitiveData.ColorValues> colors;
        private final ApplyMode applyMode;
        private final Object effectParam;
        private final Object effectSetting;
        private final boolean teachingMode;
        private final int intensity;
        private final YMKPrimitiveData.Look look;
        private final String skuSetGuid;
        private volatile boolean committed;

        ApplyResult(ApplyEffectBuilder b, List<YMKPrimitiveData.ColorValues> colors) {
            intensity = b.intensity;
            look = b.look;
            skuSetGuid = b.skuSetGuid;
            beautyMode = b.beautyMode;
            patternGuid = b.patternGuid;
            paletteGuid = b.paletteGuid;
            this.colors = Collections.unmodifiableList(new ArrayList<>(colors));
            applyMode = b.applyMode;
            effectParam = b.effectParam;
            effectSetting = b.effectSetting;
            teachingMode = b.teachingMode;
        }

        public boolean isValid() {
            return beautyMode != null && beautyMode != BeautyMode.UNDEFINED;
        }

        public int getIntensity() {
            return intensity;
        }

        public YMKPrimitiveData.Look getLook() {
            return look;
        }

        /**
         * Marks the result as handed to the renderer.
         */
        public void b() {
            committed = true;
        }

        public boolean isCommitted() {
            return committed;
        }

        public BeautyMode getBeautyMode() {
            return beautyMode;
        }

        public String getPatternGuid() {
            return patternGuid;
        }

        public String getPaletteGuid() {
            return paletteGuid;
        }

        public List<YMKPrimitiveData.ColorValues> getColors() {
            return colors;
        }

        public ApplyMode getApplyMode() {
            return applyMode;
        }

        public Object getEffectParam() {
            return effectParam;
        }

        public Object getEffectSetting() {
            return effectSetting;
        }

        public boolean isTeachingMode() {
            return teachingMode;
        }
    }

    /**
     * Several results applied together, e.g. the features of a look.
     */
    public static class CompositeApplyResult extends ApplyResult {
        private final List<ApplyResult> results;

        public CompositeApplyResult(List<ApplyResult> results) {
            super(new ApplyEffectBuilder(), Collections.<YMKPrimitiveData.ColorValues>emptyList());
            this.results = Collections.unmodifiableList(new ArrayList<>(results));
        }

        public List<ApplyResult> getResults() {
            return results;
        }

        @Override
        public boolean isValid() {
            for (ApplyResult result : results) {
                if (result == null || !result.isValid()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * A description of the colors to apply, by pattern and palette, before it is made into an
     * effect parameter.
     */
    public static class ApplyRequest {
        private final BeautyMode beautyMode;
        private final String patternGuid;
        private final String paletteGuid;
        private final List<MakeupColorSet.MakeupColorItem> colorItems;

        ApplyRequest(ApplyRequestBuilder b) {
            beautyMode = b.beautyMode;
            patternGuid = b.patternGuid;
            paletteGuid = b.paletteGuid;
            colorItems = Collections.unmodifiableList(new ArrayList<>(b.colorItems));
        }

        public BeautyMode getBeautyMode() {
            return beautyMode;
        }

        public String getPatternGuid() {
            return patternGuid;
        }

        public String getPaletteGuid() {
            return paletteGuid;
        }

        public List<MakeupColorSet.MakeupColorItem> getColorItems() {
            return colorItems;
        }

        public static class ApplyRequestBuilder {
            private BeautyMode beautyMode = BeautyMode.UNDEFINED;
            private String patternGuid;
            private String paletteGuid;
            private List<MakeupColorSet.MakeupColorItem> colorItems = new ArrayList<>();

            public ApplyRequestBuilder setBeautyMode(BeautyMode beautyMode) {
                this.beautyMode = beautyMode;
                return this;
            }

            public ApplyRequestBuilder setPatternGuid(String patternGuid) {
                this.patternGuid = patternGuid;
                return this;
            }

            public ApplyRequestBuilder setPaletteGuid(String paletteGuid) {
                this.paletteGuid = paletteGuid;
                return this;
            }

            public ApplyRequestBuilder setPaletteId(String paletteId) {
                return setPaletteGuid(paletteId);
            }

            public ApplyRequestBuilder setPatternId(String patternId) {
                return setPatternGuid(patternId);
            }

            public ApplyRequestBuilder setColorItems(List<MakeupColorSet.MakeupColorItem> colorItems) {
                this.colorItems = colorItems != null ? colorItems : new ArrayList<MakeupColorSet.MakeupColorItem>();
                return this;
            }

            public ApplyRequest build() {
                return new ApplyRequest(this);
            }
        }
    }
}
