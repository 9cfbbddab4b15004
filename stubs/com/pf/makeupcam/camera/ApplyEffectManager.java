// Stand-in for the outside library com.pf.makeupcam: keeps, per beauty mode, the makeup effect last applied to the live camera (no native renderer).
package com.pf.makeupcam.camera;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApplyEffectManager {
    // Engine defaults: intensities run 0..100 and start in the middle.
    private static final float DEFAULT_INTENSITY = 50f;
    private static final float DEFAULT_VALUE = 0f;

    private static final ApplyEffectManager mainInstance = new ApplyEffectManager();
    private static final List<ApplyEffectManager> otherInstances = new ArrayList<>();
    private static volatile ApplyEffectManager current = mainInstance;

    private final Map<BeautyMode, ApplyEffectCtrl.ApplyResult> applied = new EnumMap<>(BeautyMode.class);
    // What restore() goes back to: the effect in place before the latest apply of each mode.
    private final Map<BeautyMode, ApplyEffectCtrl.ApplyResult> previous = new EnumMap<>(BeautyMode.class);
    private final Map<BeautyMode, String> patternGuids = new EnumMap<>(BeautyMode.class);
    private final Map<BeautyMode, String> paletteGuids = new EnumMap<>(BeautyMode.class);
    private final Map<BeautyMode, String> defaultPatternGuids = new EnumMap<>(BeautyMode.class);
    private final Map<BeautyMode, String> defaultPaletteGuids = new EnumMap<>(BeautyMode.class);
    private final Map<BeautyMode, String> subPaletteGuids = new EnumMap<>(BeautyMode.class);
    private final Map<BeautyMode, String> skuIds = new EnumMap<>(BeautyMode.class);
    private final Map<BeautyMode, String> productIds = new EnumMap<>(BeautyMode.class);
    private final Map<BeautyMode, Float> intensities = new EnumMap<>(BeautyMode.class);
    private final Set<BeautyMode> defaultModes = EnumSet.noneOf(BeautyMode.class);
    // Colors and effect data staged for a mode until applyEffect puts them on the preview.
    private final Map<BeautyMode, List<YMKPrimitiveData.ColorValues>> stagedColors = new EnumMap<>(BeautyMode.class);
    private final Map<BeautyMode, Object> stagedEffects = new EnumMap<>(BeautyMode.class);

    // What a deep link asked for per mode (colour and finish SKU items, the SKU set in focus,
    // item templates), kept until the panel of the mode opens.
    private final Map<BeautyMode, Map<String, String>> requested = new EnumMap<>(BeautyMode.class);
    private final Set<BeautyMode> seriesApplied = EnumSet.noneOf(BeautyMode.class);
    // A feature's own setting (say, the contour's parts) kept apart from what is applied.
    private final Map<BeautyMode, Object> settings = new EnumMap<>(BeautyMode.class);

    public volatile boolean bypassed;
    private boolean makeupEnabled = true;
    private boolean effectEnabled = true;
    private String lookGuid;
    private YMKPrimitiveData.Look look;
    private boolean lookModified;
    private int skinSmoothStrength;
    private int skinToneStrength;
    private int renderOption;
    private YMKPrimitiveData.EffectMode effectMode = YMKPrimitiveData.EffectMode.NONE;
    // The hair dye palettes drawn blended with the hair's own colour (the switch button's choice).
    private final Set<String> hairTypeBlend = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public boolean isHairTypeBlend(String paletteGuid) {
        return hairTypeBlend.contains(paletteGuid);
    }

    public void setHairTypeBlend(String paletteGuid, boolean blend) {
        if (blend) {
            hairTypeBlend.add(paletteGuid);
        } else {
            hairTypeBlend.remove(paletteGuid);
        }
    }

    public static ApplyEffectManager getInstance() {
        return current;
    }

    public static ApplyEffectManager getMainInstance() {
        return mainInstance;
    }

    /**
     * A fresh manager that becomes the current one, e.g. for a second camera session.
     */
    public static synchronized ApplyEffectManager newInstance() {
        ApplyEffectManager m = new ApplyEffectManager();
        otherInstances.add(m);
        current = m;
        return m;
    }

    public static synchronized void clearOtherInstances() {
        otherInstances.clear();
        current = mainInstance;
    }

    public static Map<BeautyMode, Object> getCurrentSetting() {
        return getInstance().getEffectSettings();
    }

    public static float getDefaultIntensity(BeautyMode mode) {
        return DEFAULT_INTENSITY;
    }

    public static float getDefaultValue(BeautyMode mode) {
        return DEFAULT_VALUE;
    }

    synchronized void put(ApplyEffectCtrl.ApplyResult result) {
        BeautyMode mode = result.getBeautyMode();
        // A request with nothing to draw (no colours, pattern, palette or effect data) takes the
        // feature off the face.
        if (result.getIntensity() >= 0) {
            intensities.put(mode, (float) result.getIntensity());
            if (result.getColors().isEmpty() && result.getPatternGuid() == null && result.getPaletteGuid() == null) {
                return;
            }
        }
        if (result.getColors().isEmpty() && result.getPatternGuid() == null && result.getPaletteGuid() == null
                && result.getEffectParam() == null && result.getEffectSetting() == null) {
            clear(mode);
            return;
        }
        ApplyEffectCtrl.ApplyResult old = applied.put(mode, result);
        if (old != null) {
            previous.put(mode, old);
        }
        if (result.getPatternGuid() != null) {
            patternGuids.put(mode, result.getPatternGuid());
        }
        if (result.getPaletteGuid() != null) {
            paletteGuids.put(mode, result.getPaletteGuid());
        }
        defaultModes.remove(mode);
    }

    public synchronized void restore(BeautyMode mode) {
        ApplyEffectCtrl.ApplyResult old = previous.remove(mode);
        if (old != null) {
            applied.put(mode, old);
            patternGuids.put(mode, old.getPatternGuid());
            paletteGuids.put(mode, old.getPaletteGuid());
        }
    }

    public synchronized void clear(BeautyMode mode) {
        applied.remove(mode);
        previous.remove(mode);
        patternGuids.remove(mode);
        paletteGuids.remove(mode);
        subPaletteGuids.remove(mode);
        skuIds.remove(mode);
        productIds.remove(mode);
        intensities.remove(mode);
    }

    // Takes all makeup off, with the features' own settings (a contour's parts).
    public synchronized void clearEffects() {
        for (BeautyMode mode : BeautyMode.values()) {
            clear(mode);
        }
        defaultModes.clear();
        settings.clear();
    }

    public synchronized boolean isDefaultMode(BeautyMode mode) {
        return defaultModes.contains(mode);
    }

    /**
     * Puts the mode back to the engine default: nothing of it stays applied.
     */
    public synchronized void setDefaultMode(BeautyMode mode) {
        clear(mode);
        defaultModes.add(mode);
        if (defaultPatternGuids.containsKey(mode)) {
            patternGuids.put(mode, defaultPatternGuids.get(mode));
        }
        if (defaultPaletteGuids.containsKey(mode)) {
            paletteGuids.put(mode, defaultPaletteGuids.get(mode));
        }
    }

    public synchronized void setDefaultGuids(BeautyMode mode, String patternGuid, String paletteGuid) {
        defaultPatternGuids.put(mode, patternGuid);
        defaultPaletteGuids.put(mode, paletteGuid);
    }

    public synchronized String getDefaultPatternGuid(BeautyMode mode) {
        return defaultPatternGuids.get(mode);
    }

    public synchronized String getDefaultPaletteGuid(BeautyMode mode) {
        return defaultPaletteGuids.get(mode);
    }

    public synchronized void setPatternGuid(BeautyMode mode, String guid) {
        patternGuids.put(mode, guid);
    }

    public synchronized void setPaletteGuid(BeautyMode mode, String guid) {
        paletteGuids.put(mode, guid);
    }

    public void setPaletteId(BeautyMode mode, String guid) {
        setPaletteGuid(mode, guid);
    }

    public void setPatternId(BeautyMode mode, String guid) {
        setPatternGuid(mode, guid);
    }

    public synchronized void setColors(BeautyMode mode, List<YMKPrimitiveData.ColorValues> colors) {
        stagedColors.put(mode, new ArrayList<>(colors));
    }

    public synchronized void setEffect(BeautyMode mode, Object effectParam) {
        stagedEffects.put(mode, effectParam);
    }

    /**
     * Applies what was staged for the mode (palette, pattern, colors, effect data).
     */
    public synchronized void applyEffect(BeautyMode mode) {
        List<YMKPrimitiveData.ColorValues> colors = stagedColors.remove(mode);
        ApplyEffectCtrl.ApplyResult result = new ApplyEffectCtrl.ApplyEffectBuilder()
                .setBeautyMode(mode)
                .setPatternGuid(patternGuids.get(mode))
                .setPaletteGuid(paletteGuids.get(mode))
                .setColors(colors != null ? colors : Collections.<YMKPrimitiveData.ColorValues>emptyList())
                .setEffectParam(stagedEffects.remove(mode))
                .build();
        put(result);
    }

    private synchronized void request(BeautyMode mode, String key, String value) {
        Map<String, String> values = requested.get(mode);
        if (values == null) {
            values = new java.util.HashMap<>();
            requested.put(mode, values);
        }
        values.put(key, value);
    }

    public synchronized String getRequested(BeautyMode mode, String key) {
        Map<String, String> values = requested.get(mode);
        return values != null ? values.get(key) : null;
    }

    public void setColorSku(BeautyMode mode, String skuItemGuid) {
        request(mode, "color", skuItemGuid);
    }

    public void setFinishSku(BeautyMode mode, String skuItemGuid) {
        request(mode, "finish", skuItemGuid);
    }

    public void setFocusSkuSet(BeautyMode mode, String skuSetGuid) {
        request(mode, "skuSet", skuSetGuid);
    }

    public void setItemTemplate(BeautyMode mode, String template) {
        request(mode, "item", template);
    }

    public void setSubitemTemplate(BeautyMode mode, String template) {
        request(mode, "subitem", template);
    }

    // The deep link chose a SKU item of the mode, so its panel applies it on opening.
    public synchronized void markSeriesApplied(BeautyMode mode) {
        seriesApplied.add(mode);
    }

    public void enable(BeautyMode mode) {
        markSeriesApplied(mode);
    }

    public synchronized boolean isSeriesApplied(BeautyMode mode) {
        return seriesApplied.contains(mode);
    }

    // Lets go of the mode: its effect and what was asked for it.
    public synchronized void release(BeautyMode mode) {
        clear(mode);
        requested.remove(mode);
        seriesApplied.remove(mode);
    }

    public synchronized void putSetting(BeautyMode mode, Object setting) {
        if (setting == null) {
            settings.remove(mode);
        } else {
            settings.put(mode, setting);
        }
    }

    // The setting kept for the mode, else that of its applied effect.
    public synchronized Object getSetting(BeautyMode mode) {
        Object setting = settings.get(mode);
        return setting != null ? setting : getEffectSetting(mode);
    }

    public Object getEffect(BeautyMode mode) {
        return getSetting(mode);
    }

    public synchronized boolean isApplied(BeautyMode mode) {
        return applied.containsKey(mode);
    }

    public synchronized String getPatternGuid(BeautyMode mode) {
        return patternGuids.get(mode);
    }

    public synchronized String getPaletteGuid(BeautyMode mode) {
        return paletteGuids.get(mode);
    }

    public synchronized void setSubPaletteGuid(BeautyMode mode, String guid) {
        subPaletteGuids.put(mode, guid);
    }

    public synchronized String getSubPaletteGuid(BeautyMode mode) {
        return subPaletteGuids.get(mode);
    }

    public synchronized void setSelectedSkuId(BeautyMode mode, String skuId) {
        skuIds.put(mode, skuId);
    }

    public synchronized String getSelectedSkuId(BeautyMode mode) {
        return skuIds.get(mode);
    }

    public synchronized void setCurrentProductId(BeautyMode mode, String productId) {
        productIds.put(mode, productId);
    }

    public synchronized String getCurrentProductId(BeautyMode mode) {
        return productIds.get(mode);
    }

    public synchronized void setIntensity(BeautyMode mode, float intensity) {
        intensities.put(mode, intensity);
    }

    public synchronized float getIntensity(BeautyMode mode) {
        Float f = intensities.get(mode);
        return f != null ? f : getDefaultIntensity(mode);
    }

    /**
     * The colors of the mode's applied effect, null when nothing of the mode is applied.
     */
    public synchronized List<YMKPrimitiveData.ColorValues> getColorValues(BeautyMode mode) {
        ApplyEffectCtrl.ApplyResult r = applied.get(mode);
        return r != null ? r.getColors() : null;
    }

    public List<YMKPrimitiveData.ColorValues> getColorList(BeautyMode mode) {
        List<YMKPrimitiveData.ColorValues> colors = getColorValues(mode);
        return colors != null ? colors : Collections.<YMKPrimitiveData.ColorValues>emptyList();
    }

    public List<YMKPrimitiveData.ColorValues> getCurrentColors(BeautyMode mode) {
        return getColorList(mode);
    }

    public YMKPrimitiveData.ColorValues getAppliedColor(BeautyMode mode) {
        return getCurrentColor(mode);
    }

    public YMKPrimitiveData.ColorValues getCurrentColor(BeautyMode mode) {
        List<YMKPrimitiveData.ColorValues> colors = getColorList(mode);
        return colors.isEmpty() ? null : colors.get(0);
    }

    public synchronized Object getEffectParam(BeautyMode mode) {
        ApplyEffectCtrl.ApplyResult r = applied.get(mode);
        return r != null ? r.getEffectParam() : null;
    }

    public synchronized Object getEffectSetting(BeautyMode mode) {
        ApplyEffectCtrl.ApplyResult r = applied.get(mode);
        return r != null ? r.getEffectSetting() : null;
    }

    public synchronized Map<BeautyMode, Object> getEffectSettings() {
        Map<BeautyMode, Object> settings = new EnumMap<>(BeautyMode.class);
        for (Map.Entry<BeautyMode, ApplyEffectCtrl.ApplyResult> e : applied.entrySet()) {
            if (e.getValue().getEffectSetting() != null) {
                settings.put(e.getKey(), e.getValue().getEffectSetting());
            }
        }
        return settings;
    }

    public Object getEyebrowSetting() {
        return getEffectSetting(BeautyMode.EYE_BROW);
    }

    public Object getEyeContactSetting() {
        return getEffectSetting(BeautyMode.EYE_CONTACT);
    }

    public synchronized Set<BeautyMode> getAppliedEffects() {
        return applied.isEmpty() ? EnumSet.noneOf(BeautyMode.class) : EnumSet.copyOf(applied.keySet());
    }

    public synchronized List<ApplyEffectCtrl.ApplyResult> getAppliedResults() {
        return new ArrayList<>(applied.values());
    }

    public synchronized boolean isEnabled(BeautyMode mode) {
        return applied.containsKey(mode) && !defaultModes.contains(mode);
    }

    public boolean isMakeupEnabled() {
        return makeupEnabled;
    }

    public void setMakeupEnabled(boolean enabled) {
        makeupEnabled = enabled;
    }

    public boolean isEffectEnabled() {
        return effectEnabled;
    }

    public void setEffectEnabled(boolean enabled) {
        effectEnabled = enabled;
    }

    public String getLookGuid() {
        return lookGuid;
    }

    public void setLookGuid(String lookGuid) {
        this.lookGuid = lookGuid;
    }

    public YMKPrimitiveData.Look getLook() {
        return look;
    }

    public void setLook(YMKPrimitiveData.Look look) {
        this.look = look;
    }

    public boolean isLookModified() {
        return lookModified;
    }

    public void setLookModified(boolean lookModified) {
        this.lookModified = lookModified;
    }

    public int getSkinSmoothStrength() {
        return skinSmoothStrength;
    }

    public void setSkinSmoothStrength(int strength) {
        skinSmoothStrength = strength;
    }

    public int getSkinToneStrength() {
        return skinToneStrength;
    }

    public void setSkinToneStrength(int strength) {
        skinToneStrength = strength;
    }

    public YMKPrimitiveData.EffectMode getEffectMode() {
        return effectMode;
    }

    public void setEffectMode(YMKPrimitiveData.EffectMode effectMode) {
        this.effectMode = effectMode;
    }

    public int getRenderOption() {
        return renderOption;
    }

    public void setRenderOption(int renderOption) {
        this.renderOption = renderOption;
    }
}
