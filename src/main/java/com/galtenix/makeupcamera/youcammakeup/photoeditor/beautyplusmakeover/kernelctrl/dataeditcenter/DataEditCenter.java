package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter;

import android.text.TextUtils;

import com.cyberlink.youcammakeup.jniproxy.AccessoryPosition;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The makeup edits of one image or live session: the colour edit of the current feature, the
 * layered edit data (e.g. eye shadow layers) and whether features sit on separate panels.
 */
public class DataEditCenter {
    // Features the user changed in the current session; EnumSet is not thread safe, so guarded.
    private static final Set<BeautyMode> editedModes = EnumSet.noneOf(BeautyMode.class);

    private EditData editData;
    // The colour edit of each feature; the one-argument accessors work on the feature being edited.
    private final Map<BeautyMode, ColorEditData> colorData = new EnumMap<>(BeautyMode.class);
    private EditData2 hairDyeData;
    private boolean separatePanel;
    private boolean modified;
    private boolean temporary = true;
    private boolean saveToLook;
    // The look the makeup was made from ("" for none), its name, the strength it is applied at
    // (0..100), and the look's id in the look database (-1000 and below: none).
    private String lookGuid = "";
    private String lookName = "";
    private int intensity = 100;
    private int lookId = -1000;
    private boolean liveMakeup;
    private boolean collageDisabled;
    // The accessories worn, where the engine last placed them; null when none is worn.
    private AccessoryData firstAccessory;
    private AccessoryData secondAccessory;
    private AccessoryData thirdAccessory;
    private Earrings earrings;
    private AccessoryData fifthAccessory;
    private boolean applied;
    // The accessory each accessory panel put on, by feature.
    private final Map<BeautyMode, AccessorySetting> accessories = new EnumMap<>(BeautyMode.class);
    // The face paint patterns chosen; null before the face paint room was opened.
    private PatternState patternState;
    // The saved look the edit is, if any.
    private boolean customLook;
    // The beautify sliders' strengths and the switches, by tool.
    private final Map<BeautyMode, Integer> sliders = new EnumMap<>(BeautyMode.class);
    private final Map<BeautyMode, Boolean> switches = new EnumMap<>(BeautyMode.class);

    public DataEditCenter() {
    }

    // A copy a panel can change without touching the session's edit data.
    public DataEditCenter(DataEditCenter other) {
        if (other == null) {
            return;
        }
        this.editData = other.editData != null ? new EditData(other.editData) : null;
        for (Map.Entry<BeautyMode, ColorEditData> entry : other.colorData.entrySet()) {
            ColorEditData edit = entry.getValue();
            this.colorData.put(entry.getKey(), edit instanceof FoundationEditData ? new FoundationEditData((FoundationEditData) edit)
                    : edit instanceof Entry ? new Entry((Entry) edit) : edit instanceof EyebrowSetting ? new EyebrowSetting((EyebrowSetting) edit)
                    : edit instanceof EditSnapshot ? new EditSnapshot((EditSnapshot) edit)
                    : new ColorEditData(edit));
        }
        this.hairDyeData = copyHairDye(other.hairDyeData);
        this.separatePanel = other.separatePanel;
        this.modified = other.modified;
        this.temporary = other.temporary;
        this.saveToLook = other.saveToLook;
        this.lookGuid = other.lookGuid;
        this.lookName = other.lookName;
        this.intensity = other.intensity;
        this.lookId = other.lookId;
        this.applied = other.applied;
        for (Map.Entry<BeautyMode, AccessorySetting> accessory : other.accessories.entrySet()) {
            this.accessories.put(accessory.getKey(), accessory.getValue().copy());
        }
        this.patternState = other.patternState != null ? new PatternState(other.patternState) : null;
        this.customLook = other.customLook;
        this.sliders.putAll(other.sliders);
        this.switches.putAll(other.switches);
    }

    // A hair dye edit that can be changed without touching the given one.
    private static EditData2 copyHairDye(EditData2 other) {
        if (other == null) {
            return null;
        }
        EditData2 copy = new EditData2(other.getColorEditData() != null ? new ColorEditData(other.getColorEditData()) : null, other.getShine());
        copy.setSkuSetId(((ColorEditData) other).skuSetId);
        copy.setPaletteGuids(other.getPaletteGuids());
        copy.setColorIntensities(other.getColorIntensities());
        copy.setShineIntensities(other.getShineIntensities());
        copy.setOmbreRange(other.getOmbreRange());
        copy.setOmbreLineOffset(other.getOmbreLineOffset());
        copy.setEdited(other.isEdited());
        return copy;
    }

    /**
     * The makeup of the look over the base's other settings: the look's effects take the place of
     * the base's makeup, each at its own strength.
     */
    public static DataEditCenter getLook(YMKPrimitiveData.Look look, DataEditCenter base) {
        final DataEditCenter center = new DataEditCenter(base);
        center.colorData.clear();
        // A look's colours are its own: they carry the app's "no SKU", as the exports read it.
        for (YMKPrimitiveData.Effect effect : PanelDataCenter.getEffectsOfLook(look)) {
            center.colorData.put(effect.getType(), new ColorEditData(SkuManager2.PERFECT_SKU, "", effect.getPaletteGuid(), null, effect.getColors(), effect.getIntensity()));
        }
        final YMKPrimitiveData.LookData data = PanelDataCenter.readLook(look.getGuid());
        center.lookGuid = look.getGuid();
        center.lookName = data != null ? data.getName() : "";
        center.intensity = 100;
        return center;
    }


    // Takes the hair colour and the eye brightening of the given setting unless told to skip them.
    public void copySpecificSetting(DataEditCenter from, boolean skipHairColor, boolean skipEyeBrightening) {
        if (!skipHairColor) {
            this.hairDyeData = from.hairDyeData;
        }
        if (!skipEyeBrightening) {
            setColorData(BeautyMode.EYE_SPARKLE, from.getColorData(BeautyMode.EYE_SPARKLE));
        }
    }

    // The ids of the SKUs the makeup's colours come from, one per feature (null when the feature's
    // colour has no SKU).
    public List<Long> getSkuIds() {
        List<Long> ids = new ArrayList<>();
        for (ColorEditData edit : colorData.values()) {
            ids.add(edit.getSkuMetadata() != null ? edit.getSkuMetadata().getId() : null);
        }
        return ids;
    }

    // Whether the feature's edit puts makeup on: it has colours.
    public static boolean isApplied(Editable edit) {
        return edit != null && !edit.getColors().isEmpty();
    }

    // Made on the live camera rather than on a photo; the editor's edits are a photo's.
    public boolean isLiveMakeup() {
        return liveMakeup;
    }

    // A look (of an event, say) that forbids the before/after collage; none of the editor's does.
    public boolean isCollageDisabled() {
        return collageDisabled;
    }

    // The engine's item for this edit data: each feature's colours and strength.
    public EditItem getItem() {
        return Stylist.toEditItem(this);
    }

    public String getLookGuid() {
        return lookGuid;
    }

    // Whether the makeup is a look's, rather than none or the user's own.
    public boolean isLookApplied() {
        return !lookGuid.isEmpty() && !colorData.isEmpty();
    }

    // What a preview of the makeup shows: the look's name.
    public String getPreviewInfo() {
        return lookName;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public int getLookId() {
        return lookId;
    }

    public void setLookId(int lookId) {
        this.lookId = lookId;
    }

    public AccessoryData getFirstAccessory() {
        return firstAccessory;
    }

    public AccessoryData getSecondAccessory() {
        return secondAccessory;
    }

    public AccessoryData getThirdAccessory() {
        return thirdAccessory;
    }

    public Earrings getEarrings() {
        return earrings;
    }

    public AccessoryData getFifthAccessory() {
        return fifthAccessory;
    }

    private static BeautyMode currentMode() {
        return StatusManager.getInstance().getBeautyMode();
    }

    // Features an edit center records, i.e. those a look can be made of.
    public static boolean isSupported(BeautyMode mode) {
        return mode != null && mode != BeautyMode.UNDEFINED;
    }

    // Whether the edit differs from the photo as it was loaded.
    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    // The original can be compared with once something was edited.
    public boolean isCompareEnabled() {
        return modified;
    }

    // A panel's working copy is temporary until it is saved to the history.
    public boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public boolean isSaveToLook() {
        return saveToLook;
    }

    public void setSaveToLook(boolean saveToLook) {
        this.saveToLook = saveToLook;
    }

    public void setCustomLook(boolean customLook) {
        this.customLook = customLook;
    }

    public void setLookGuid(String lookGuid) {
        this.lookGuid = lookGuid != null ? lookGuid : "";
    }

    /**
     * The edit as a look's setting: each feature's SKU, pattern, palette, colours and strength,
     * and the beautify tools' strengths.
     */
    public JSONObject getLookSetting() throws JSONException {
        JSONObject setting = new JSONObject();
        for (Map.Entry<BeautyMode, ColorEditData> edit : colorData.entrySet()) {
            JSONArray colors = new JSONArray();
            for (YMKPrimitiveData.ColorValues color : edit.getValue().getColors()) {
                colors.put(color.getColor());
            }
            setting.put(edit.getKey().name(), new JSONObject()
                    .put("sku", edit.getValue().getSkuGuid())
                    .put("pattern", edit.getValue().getPatternGuid())
                    .put("palette", edit.getValue().getPaletteGuid())
                    .put("colors", colors)
                    .put("intensity", edit.getValue().getIntensity()));
        }
        for (Map.Entry<BeautyMode, Integer> tool : getBeautifyValues().entrySet()) {
            setting.put(tool.getKey().name(), new JSONObject().put("intensity", tool.getValue()));
        }
        return setting;
    }

    public EyewearSetting getEyewearSetting() {
        return (EyewearSetting) accessories.get(BeautyMode.EYE_WEAR);
    }

    public void setEyewearSetting(EyewearSetting setting) {
        setAccessory(BeautyMode.EYE_WEAR, setting);
    }

    public EarringsSetting getEarringsSetting() {
        return (EarringsSetting) accessories.get(BeautyMode.EARRINGS);
    }

    public void setEarringsSetting(EarringsSetting setting) {
        setAccessory(BeautyMode.EARRINGS, setting);
    }

    public HairBandEdit getHairBandEdit() {
        return (HairBandEdit) accessories.get(BeautyMode.HAIR_BAND);
    }

    public void setHairBandEdit(HairBandEdit edit) {
        setAccessory(BeautyMode.HAIR_BAND, edit);
    }

    public HatEdit getHatEdit() {
        return (HatEdit) accessories.get(BeautyMode.HAT);
    }

    public void setHatEdit(HatEdit edit) {
        setAccessory(BeautyMode.HAT, edit);
    }

    public NecklaceEdit getNecklaceEdit() {
        return (NecklaceEdit) accessories.get(BeautyMode.NECKLACE);
    }

    public void setNecklaceEdit(NecklaceEdit edit) {
        setAccessory(BeautyMode.NECKLACE, edit);
    }

    // Null takes the accessory off.
    private void setAccessory(BeautyMode mode, AccessorySetting setting) {
        if (setting == null) {
            accessories.remove(mode);
        } else {
            accessories.put(mode, setting);
        }
        modified = true;
    }

    // The accessories put on, by feature.
    public Map<BeautyMode, AccessorySetting> getAccessories() {
        return Collections.unmodifiableMap(accessories);
    }

    /**
     * An accessory put on: the SKU it comes from, the item of it chosen (its "category"; empty
     * for none yet), where it sits and the colour it is tinted with.
     */
    public static class AccessorySetting {
        private final SkuMetadata sku;
        private String categoryName;
        private final AccessoryPosition position;
        private final boolean enabled;
        private YMKPrimitiveData.Mask mask = YMKPrimitiveData.Mask.NONE;

        public AccessorySetting(SkuMetadata sku, String categoryName, AccessoryPosition position, boolean enabled) {
            this.sku = sku;
            this.categoryName = categoryName != null ? categoryName : "";
            this.position = position != null ? new AccessoryPosition(position) : new AccessoryPosition();
            this.enabled = enabled;
        }

        final AccessorySetting copy() {
            AccessorySetting copy = duplicate();
            copy.mask = mask;
            return copy;
        }

        // A new setting of the same kind with the same fields.
        AccessorySetting duplicate() {
            return new AccessorySetting(sku, categoryName, position, enabled);
        }

        public String getSkuGuid() {
            return sku != null ? sku.getGuid() : "";
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName != null ? categoryName : "";
        }

        // The hair band, hat and necklace name their chosen item this way.
        public void setItemGuid(String itemGuid) {
            setCategoryName(itemGuid);
        }

        public AccessoryPosition getPosition() {
            return position;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public YMKPrimitiveData.Mask getMask() {
            return mask;
        }

        public void setMask(YMKPrimitiveData.Mask mask) {
            this.mask = mask != null ? mask : YMKPrimitiveData.Mask.NONE;
        }

        // The SKU turns the size slider off with "false".
        public boolean isIntensityAdjustable() {
            return sku == null || !"false".equalsIgnoreCase(sku.getAttribute("intensityAdjustable"));
        }
    }

    public static class EyewearSetting extends AccessorySetting {
        public EyewearSetting(SkuMetadata sku, String categoryName, AccessoryPosition position, boolean enabled) {
            super(sku, categoryName, position, enabled);
        }

        @Override
        AccessorySetting duplicate() {
            return new EyewearSetting(getSku(this), getCategoryName(), getPosition(), isEnabled());
        }
    }

    /**
     * The earrings: one item for both ears, each ear placed and switched on apart.
     */
    public static class EarringsSetting extends AccessorySetting {
        private final AccessoryPosition rightPosition;
        private final boolean leftEnabled;
        private final boolean rightEnabled;
        private final boolean intensityAdjustable;
        private final boolean reset;

        public EarringsSetting(SkuMetadata sku, String categoryName, AccessoryPosition leftPosition, AccessoryPosition rightPosition,
                               boolean leftEnabled, boolean rightEnabled, boolean intensityAdjustable, boolean reset) {
            super(sku, categoryName, leftPosition, leftEnabled || rightEnabled);
            this.rightPosition = rightPosition != null ? new AccessoryPosition(rightPosition) : new AccessoryPosition();
            this.leftEnabled = leftEnabled;
            this.rightEnabled = rightEnabled;
            this.intensityAdjustable = intensityAdjustable;
            this.reset = reset;
        }

        @Override
        AccessorySetting duplicate() {
            return new EarringsSetting(getSku(this), getCategoryName(), getPosition(), rightPosition, leftEnabled, rightEnabled, intensityAdjustable, reset);
        }

        public AccessoryPosition getRightPosition() {
            return rightPosition;
        }

        public boolean isLeftEnabled() {
            return leftEnabled;
        }

        public boolean isRightEnabled() {
            return rightEnabled;
        }

        @Override
        public boolean isIntensityAdjustable() {
            return intensityAdjustable;
        }

        public boolean isReset() {
            return reset;
        }
    }

    public static class HairBandEdit extends AccessorySetting {
        public HairBandEdit(SkuMetadata sku, String itemGuid, AccessoryPosition position, boolean enabled) {
            super(sku, itemGuid, position, enabled);
        }

        @Override
        AccessorySetting duplicate() {
            return new HairBandEdit(getSku(this), getCategoryName(), getPosition(), isEnabled());
        }
    }

    public static class HatEdit extends AccessorySetting {
        public HatEdit(SkuMetadata sku, String itemGuid, AccessoryPosition position, boolean enabled) {
            super(sku, itemGuid, position, enabled);
        }

        @Override
        AccessorySetting duplicate() {
            return new HatEdit(getSku(this), getCategoryName(), getPosition(), isEnabled());
        }
    }

    public static class NecklaceEdit extends AccessorySetting {
        public NecklaceEdit(SkuMetadata sku, String itemGuid, AccessoryPosition position, boolean enabled) {
            super(sku, itemGuid, position, enabled);
        }

        @Override
        AccessorySetting duplicate() {
            return new NecklaceEdit(getSku(this), getCategoryName(), getPosition(), isEnabled());
        }
    }

    private static SkuMetadata getSku(AccessorySetting setting) {
        return setting.sku;
    }

    public PatternState getPatternState() {
        return patternState;
    }

    public void setPatternState(PatternState patternState) {
        this.patternState = patternState;
        modified = true;
    }

    /**
     * The face paint patterns chosen, in order.
     */
    public static class PatternState {
        private List<String> selectedNames = new ArrayList<>();

        public PatternState() {
        }

        public PatternState(PatternState other) {
            this.selectedNames = new ArrayList<>(other.selectedNames);
        }

        public List<String> getSelectedNames() {
            return selectedNames;
        }

        public void setSelectedNames(List<String> names) {
            this.selectedNames = new ArrayList<>(names);
        }
    }

    // Whether the panel's edit was rendered on the photo.
    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    // -1 when the slider was not moved.
    public int getShineRemoval() {
        return getSlider(BeautyMode.SHINE_REMOVAL);
    }

    public void setShineRemoval(int value) {
        setSlider(BeautyMode.SHINE_REMOVAL, value);
    }

    public int getSkinSmoothener() {
        return getSlider(BeautyMode.SKIN_SMOOTHER);
    }

    public void setSkinSmoothener(int value) {
        setSlider(BeautyMode.SKIN_SMOOTHER, value);
    }

    public int getTeethWhitener() {
        return getSlider(BeautyMode.TEETH_WHITENER);
    }

    public void setTeethWhitener(int value) {
        setSlider(BeautyMode.TEETH_WHITENER, value);
    }

    // The face reshaper's strength, or -1000 when the photo has no reshape; the hair dye finds
    // the hair on the reshaped face.
    public int getReshapeState() {
        Integer value = sliders.get(BeautyMode.FACE_RESHAPER);
        return value != null ? value : -1000;
    }

    public void setReshapeState(int state) {
        if (state != -1000) {
            setSlider(BeautyMode.FACE_RESHAPER, state);
        } else {
            sliders.remove(BeautyMode.FACE_RESHAPER);
        }
    }

    // A beautify tool's strength; -1 when its slider was not moved.
    public int getSlider(BeautyMode mode) {
        Integer value = sliders.get(mode);
        return value != null ? value : -1;
    }

    public void setSlider(BeautyMode mode, int value) {
        sliders.put(mode, value);
        modified = true;
    }

    // Null when the switch was never set.
    public Boolean getBlemishRemoval() {
        return switches.get(BeautyMode.BLEMISH_REMOVAL);
    }

    public void setBlemishRemoval(boolean on) {
        setSwitch(BeautyMode.BLEMISH_REMOVAL, on);
    }

    public Boolean getRedEyeRemoval() {
        return switches.get(BeautyMode.RED_EYE_REMOVAL);
    }

    public void setRedEyeRemoval(boolean on) {
        setSwitch(BeautyMode.RED_EYE_REMOVAL, on);
    }

    private void setSwitch(BeautyMode mode, boolean on) {
        switches.put(mode, on);
        modified = true;
    }

    // The strength of each beautify tool in use: a slider's value, 100 for a switch that is on.
    public Map<BeautyMode, Integer> getBeautifyValues() {
        Map<BeautyMode, Integer> values = new EnumMap<>(BeautyMode.class);
        for (Map.Entry<BeautyMode, Integer> slider : sliders.entrySet()) {
            if (slider.getValue() > 0) {
                values.put(slider.getKey(), slider.getValue());
            }
        }
        for (Map.Entry<BeautyMode, Boolean> toggle : switches.entrySet()) {
            if (toggle.getValue()) {
                values.put(toggle.getKey(), 100);
            }
        }
        return values;
    }

    // The features with a colour edit, and each edit.
    public Map<BeautyMode, ColorEditData> getColorEdits() {
        return Collections.unmodifiableMap(colorData);
    }

    public static boolean isEdited(BeautyMode mode) {
        synchronized (editedModes) {
            return editedModes.contains(mode);
        }
    }

    public static void setEdited(BeautyMode mode, boolean edited) {
        synchronized (editedModes) {
            if (edited) {
                editedModes.add(mode);
            } else {
                editedModes.remove(mode);
            }
        }
    }

    public static void clearEdited() {
        synchronized (editedModes) {
            editedModes.clear();
        }
    }

    public EditData getEditData() {
        return editData;
    }

    public void setEditData(EditData editData) {
        this.editData = editData;
    }

    public ColorEditData getColorData() {
        return getColorData(currentMode());
    }

    public ColorEditData getColorData(BeautyMode mode) {
        return colorData.get(mode);
    }

    public void setColorData(ColorEditData colorData) {
        setColorData(currentMode(), colorData);
    }

    // Setting an edit marks the centre modified; null takes the feature's edit off.
    public void setColorData(BeautyMode mode, ColorEditData data) {
        if (data == null) {
            colorData.remove(mode);
        } else {
            colorData.put(mode, data);
        }
        modified = true;
    }

    // The same colour edit as getColorData, under the name the panels use.
    public ColorEditData getColorEditData() {
        return getColorData();
    }

    public void setColorEditData(ColorEditData colorEditData) {
        setColorData(colorEditData);
    }

    // The hair dye edit; null when the hair is not dyed.
    /** The features the edit puts on: each applied colour edit, and the hair dye when there is one. */
    public List<BeautyMode> getAppliedModes() {
        List<BeautyMode> modes = new ArrayList<>();
        for (Map.Entry<BeautyMode, ColorEditData> edit : colorData.entrySet()) {
            if (isApplied(edit.getValue())) {
                modes.add(edit.getKey());
            }
        }
        if (hairDyeData != null && !modes.contains(BeautyMode.HAIR_DYE)) {
            modes.add(BeautyMode.HAIR_DYE);
        }
        return modes;
    }

    // Each feature's edit as the exports read it; null when the feature has none.
    public ColorEditData getBlushState() {
        return getColorData(BeautyMode.BLUSH);
    }

    public ColorEditData getSkinTonerState() {
        return getColorData(BeautyMode.SKIN_TONER);
    }

    public ColorEditData getEyeShadowState() {
        return getColorData(BeautyMode.EYE_SHADOW);
    }

    public ColorEditData getEyeLinerState() {
        return getColorData(BeautyMode.EYE_LINES);
    }

    public ColorEditData getEyelashState() {
        return getColorData(BeautyMode.EYE_LASHES);
    }

    public ColorEditData getLipstickState() {
        return getColorData(BeautyMode.LIP_STICK);
    }

    public ColorEditData getWigState() {
        return getColorData(BeautyMode.WIG);
    }

    // The wig the wig panel put on; null before it put one on.
    public EditSnapshot getWigSnapshot() {
        ColorEditData wig = getColorData(BeautyMode.WIG);
        return wig instanceof EditSnapshot ? (EditSnapshot) wig : null;
    }

    public void setWigSnapshot(EditSnapshot snapshot) {
        setColorData(BeautyMode.WIG, snapshot);
    }

    /**
     * A wig: its pattern (the style) in a palette's colours at a strength, where it sits on the
     * head, whether its colour is blended with the hair and whether the user moved it. A hidden
     * wig or one without a style draws nothing.
     */
    public static class EditSnapshot extends ColorEditData {
        private String wigStyle;
        private final AccessoryPosition position;
        private final boolean blend;
        private final boolean adjusted;
        private boolean visible = true;

        public EditSnapshot(SkuMetadata sku, String patternGuid, String paletteGuid, List<YMKPrimitiveData.ColorValues> colors,
                            int intensity, String wigStyle, AccessoryPosition position, boolean blend, boolean adjusted) {
            super(sku, patternGuid, paletteGuid, null, colors, intensity);
            this.wigStyle = wigStyle;
            this.position = position;
            this.blend = blend;
            this.adjusted = adjusted;
        }

        public EditSnapshot(EditSnapshot other) {
            this(other.getSku(), other.getPatternGuid(), other.getPaletteGuid(), other.storedColors(), other.getIntensity(),
                    other.wigStyle, new AccessoryPosition(other.position), other.blend, other.adjusted);
            this.visible = other.visible;
        }

        @Override
        public List<YMKPrimitiveData.ColorValues> getColors() {
            return visible && !TextUtils.isEmpty(getPatternGuid()) ? storedColors() : Collections.<YMKPrimitiveData.ColorValues>emptyList();
        }

        private List<YMKPrimitiveData.ColorValues> storedColors() {
            return super.getColors();
        }

        public String getWigStyle() {
            return wigStyle;
        }

        public void setWigStyle(String wigStyle) {
            this.wigStyle = wigStyle;
        }

        public boolean isBlend() {
            return blend;
        }

        public boolean isAdjusted() {
            return adjusted;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    public ColorEditData getEyeWearState() {
        return getColorData(BeautyMode.EYE_WEAR);
    }

    public ColorEditData getHairBandState() {
        return getColorData(BeautyMode.HAIR_BAND);
    }

    public ColorEditData getNecklaceState() {
        return getColorData(BeautyMode.NECKLACE);
    }

    public ColorEditData getEarringsState() {
        return getColorData(BeautyMode.EARRINGS);
    }

    public ColorEditData getHatState() {
        return getColorData(BeautyMode.HAT);
    }

    public ColorEditData getDoubleEyelidState() {
        return getColorData(BeautyMode.DOUBLE_EYELID);
    }

    // The hair dye, with its colour edit when it only has that.
    public EditData2 getHairDyeState() {
        ColorEditData edit = getColorData(BeautyMode.HAIR_DYE);
        return hairDyeData != null ? hairDyeData : edit != null ? new EditData2(edit, 0) : null;
    }

    public EyeContactState getEyeContactState() {
        ColorEditData edit = getColorData(BeautyMode.EYE_CONTACT);
        return edit == null || edit instanceof EyeContactState ? (EyeContactState) edit : new EyeContactState(edit, 0f);
    }

    // The brow edit with its shape values; a plain brow edit (say, a look's) has the pattern's own.
    public EyebrowSetting getEyebrowSetting() {
        ColorEditData edit = getColorData(BeautyMode.EYE_BROW);
        return edit == null || edit instanceof EyebrowSetting ? (EyebrowSetting) edit : new EyebrowSetting(edit);
    }

    public void setEyebrowSetting(EyebrowSetting setting) {
        setColorData(BeautyMode.EYE_BROW, setting);
    }

    public EyebrowState getEyebrowState() {
        ColorEditData edit = getColorData(BeautyMode.EYE_BROW);
        return edit == null || edit instanceof EyebrowState ? (EyebrowState) edit : new EyebrowState(edit, 0);
    }

    // The contour and the highlight each use one colour of the contour palette.
    public ContourState getFaceContourState() {
        return ContourState.of(getColorData(BeautyMode.FACE_CONTOUR));
    }

    public ContourState getFaceHighlightState() {
        return ContourState.of(colorDataOf(BeautyMode.FACE_CONTOUR, 1));
    }

    public PatternEditData getFaceArtState() {
        ColorEditData edit = getColorData(BeautyMode.FACE_ART);
        return edit == null ? null : new PatternEditData(edit);
    }

    // The colour at index of the feature's palette as an edit of its own; null when there is none.
    private ColorEditData colorDataOf(BeautyMode mode, int index) {
        ColorEditData edit = getColorData(mode);
        if (edit == null || edit.getColors().size() <= index) {
            return null;
        }
        ColorEditData one = new ColorEditData(edit);
        one.setColors(Collections.singletonList(edit.getColors().get(index)));
        return one;
    }

    /** An eye colour edit with the size of the lens (0 keeps the eye's own). */
    public static class EyeContactState extends ColorEditData {
        private final float radius;

        public EyeContactState(ColorEditData edit, float radius) {
            super(edit);
            this.radius = radius;
        }

        public float getRadius() {
            return radius;
        }
    }

    /** A brow edit with how much of the natural brow is hidden, and its shape when one is set. */
    public static class EyebrowState extends ColorEditData {
        private final int hiddenIntensity;
        private int[] shape;

        public EyebrowState(ColorEditData edit, int hiddenIntensity) {
            super(edit);
            this.hiddenIntensity = hiddenIntensity;
        }

        public int getHiddenIntensity() {
            return hiddenIntensity;
        }

        // definition, curvature, thickness, x and y of the shape.
        public void setShape(int definition, int curvature, int thickness, int positionX, int positionY) {
            shape = new int[]{definition, curvature, thickness, positionX, positionY};
        }

        public boolean hasShape() {
            return shape != null;
        }

        public int getDefinition() {
            return shape[0];
        }

        public int getCurvature() {
            return shape[1];
        }

        public int getThickness() {
            return shape[2];
        }

        public int getPositionX() {
            return shape[3];
        }

        public int getPositionY() {
            return shape[4];
        }
    }

    /**
     * A brow edit with its shape: a flat brow has a shape strength (0..100); a 3D brow has its
     * arch, thickness, placement offsets (-100..100) and 3D shape, which pattern mask it uses and
     * whether its two sides move together. -1000 is an unset value, -1 an unset shape.
     */
    public static class EyebrowSetting extends ColorEditData {
        private final boolean threeD;
        private int arch = -1000;
        private int thickness = -1000;
        private int horizontalOffset = -1000;
        private int verticalOffset = -1000;
        private int shape = -1;
        private int shape3d = -1;
        private int patternIndex = -1;
        private int archOffset = -1000;
        private int thicknessOffset = -1000;
        private boolean symmetric;
        private boolean lockedSetting;

        // A flat brow.
        public EyebrowSetting(String skuGuid, String patternGuid, String paletteGuid, List<YMKPrimitiveData.ColorValues> colors, float intensity, int shape) {
            super(new SkuMetadata(skuGuid), patternGuid, paletteGuid, null, colors, (int) intensity);
            this.threeD = false;
            this.shape = shape;
        }

        // A 3D brow.
        public EyebrowSetting(String skuGuid, String patternGuid, String paletteGuid, List<YMKPrimitiveData.ColorValues> colors, float intensity,
                              int arch, int thickness, int horizontalOffset, int verticalOffset, int shape3d, int patternIndex,
                              int archOffset, int thicknessOffset, boolean symmetric, boolean lockedSetting) {
            super(new SkuMetadata(skuGuid), patternGuid, paletteGuid, null, colors, (int) intensity);
            this.threeD = true;
            this.arch = arch;
            this.thickness = thickness;
            this.horizontalOffset = horizontalOffset;
            this.verticalOffset = verticalOffset;
            this.shape3d = shape3d;
            this.patternIndex = patternIndex;
            this.archOffset = archOffset;
            this.thicknessOffset = thicknessOffset;
            this.symmetric = symmetric;
            this.lockedSetting = lockedSetting;
        }

        EyebrowSetting(ColorEditData edit) {
            super(edit);
            this.threeD = false;
        }

        EyebrowSetting(EyebrowSetting other) {
            super(other);
            this.threeD = other.threeD;
            this.arch = other.arch;
            this.thickness = other.thickness;
            this.horizontalOffset = other.horizontalOffset;
            this.verticalOffset = other.verticalOffset;
            this.shape = other.shape;
            this.shape3d = other.shape3d;
            this.patternIndex = other.patternIndex;
            this.archOffset = other.archOffset;
            this.thicknessOffset = other.thicknessOffset;
            this.symmetric = other.symmetric;
            this.lockedSetting = other.lockedSetting;
        }

        public boolean is3d() {
            return threeD;
        }

        public void setIntensity(float intensity) {
            setIntensity((int) intensity);
        }

        public int getShape() {
            return shape;
        }

        public int getShape3d() {
            return shape3d;
        }

        public void setShape3d(int shape3d) {
            this.shape3d = shape3d;
        }

        public int getArch() {
            return arch;
        }

        public void setArch(int arch) {
            this.arch = arch;
        }

        public int getThickness() {
            return thickness;
        }

        public void setThickness(int thickness) {
            this.thickness = thickness;
        }

        public int getHorizontalOffset() {
            return horizontalOffset;
        }

        public int getVerticalOffset() {
            return verticalOffset;
        }

        public int getPatternIndex() {
            return patternIndex;
        }

        public int getArchOffset() {
            return archOffset;
        }

        public void setArchOffset(int archOffset) {
            this.archOffset = archOffset;
        }

        public int getThicknessOffset() {
            return thicknessOffset;
        }

        public void setThicknessOffset(int thicknessOffset) {
            this.thicknessOffset = thicknessOffset;
        }

        public boolean isSymmetric() {
            return symmetric;
        }

        public boolean isLockedSetting() {
            return lockedSetting;
        }
    }

    /** A contour or highlight edit: its colours, of which the selected one is worn. */
    public static class ContourState extends ColorEditData {
        ContourState(ColorEditData edit) {
            super(edit);
        }

        static ContourState of(ColorEditData edit) {
            return edit == null ? null : new ContourState(edit);
        }

        // The edit keeps the worn colour first.
        public int getSelectedIndex() {
            return getColors().isEmpty() ? -1 : 0;
        }
    }

    /** A face art edit: the patterns it draws. */
    public static class PatternEditData extends ColorEditData {
        PatternEditData(ColorEditData edit) {
            super(edit);
        }

        public List<String> getPatternGuids() {
            ArrayList<String> guids = new ArrayList<>();
            if (getPatternGuid() != null && !getPatternGuid().isEmpty()) {
                guids.add(getPatternGuid());
            }
            return guids;
        }
    }

    public EditData2 getHairDyeData() {
        return hairDyeData;
    }

    public void setHairDyeData(EditData2 hairDyeData) {
        this.hairDyeData = hairDyeData;
    }

    public boolean isSeparatePanel() {
        return separatePanel;
    }

    public void setSeparatePanel(boolean separatePanel) {
        this.separatePanel = separatePanel;
    }

    /**
     * Edit data a panel can start from.
     */
    public interface Editable {
        String getPatternGuid();

        String getPaletteGuid();

        List<YMKPrimitiveData.ColorValues> getColors();
    }

    /**
     * A layered colour edit: the item type it applies to and one colour item per layer. The
     * pattern and palette of the edit are those of its first layer.
     */
    public static class EditData implements Editable {
        private final Object itemType;
        private List<ColorEditItem> items;
        private int intensity;

        public EditData(Object itemType, List<ColorEditItem> items) {
            this.itemType = itemType;
            this.items = new ArrayList<>(items);
        }

        // A copy with copies of the layers' colours, so changing one leaves the other.
        public EditData(EditData other) {
            this.itemType = other.itemType;
            this.items = new ArrayList<>();
            for (ColorEditItem item : other.items) {
                List<YMKPrimitiveData.ColorValues> colors = new ArrayList<>();
                for (YMKPrimitiveData.ColorValues color : item.colors) {
                    colors.add(new YMKPrimitiveData.ColorValues(color));
                }
                this.items.add(new ColorEditItem(item.patternGuid, item.paletteGuid, item.colorIndex, item.layerIndex, colors));
            }
            this.intensity = other.intensity;
        }

        // One pattern in one colour at a strength (the double eyelid's edit).
        public EditData(String patternGuid, int intensity, YMKPrimitiveData.ColorValues color) {
            this(BeautyMode.DOUBLE_EYELID, Collections.singletonList(new ColorEditItem(patternGuid, "", 0, 0, Collections.singletonList(color))));
            this.intensity = intensity;
        }

        public void setPatternGuid(String patternGuid) {
            ColorEditItem first = items.get(0);
            items.set(0, new ColorEditItem(patternGuid, first.getPaletteGuid(), first.getColorIndex(), first.getLayerIndex(), first.getColors()));
        }

        // The first layer's first colour; changing it changes the edit.
        public YMKPrimitiveData.ColorValues getColor() {
            return items.get(0).colors.get(0);
        }

        public int getIntensity() {
            return intensity;
        }

        public void setIntensity(int intensity) {
            this.intensity = intensity;
        }

        public Object getItemType() {
            return itemType;
        }

        public List<ColorEditItem> getItems() {
            return Collections.unmodifiableList(items);
        }

        public void setItems(List<ColorEditItem> items) {
            this.items = new ArrayList<>(items);
        }

        @Override
        public String getPatternGuid() {
            return items.isEmpty() ? "" : items.get(0).getPatternGuid();
        }

        @Override
        public String getPaletteGuid() {
            return items.isEmpty() ? "" : items.get(0).getPaletteGuid();
        }

        // The colours of every layer, in layer order.
        @Override
        public List<YMKPrimitiveData.ColorValues> getColors() {
            List<YMKPrimitiveData.ColorValues> colors = new ArrayList<>();
            for (ColorEditItem item : items) {
                colors.addAll(item.getColors());
            }
            return colors;
        }

        /**
         * One layer: the pattern and palette it uses, the colour index inside the palette, the
         * layer index and its colours.
         */
        public static class ColorEditItem {
            private final String patternGuid;
            private final String paletteGuid;
            private final int colorIndex;
            private final int layerIndex;
            private final List<YMKPrimitiveData.ColorValues> colors;

            public ColorEditItem(String patternGuid, String paletteGuid, int colorIndex, int layerIndex, List<YMKPrimitiveData.ColorValues> colors) {
                this.patternGuid = patternGuid;
                this.paletteGuid = paletteGuid;
                this.colorIndex = colorIndex;
                this.layerIndex = layerIndex;
                this.colors = colors != null ? new ArrayList<>(colors) : new ArrayList<>();
            }

            public String getPatternGuid() {
                return patternGuid;
            }

            public String getPaletteGuid() {
                return paletteGuid;
            }

            public int getColorIndex() {
                return colorIndex;
            }

            public int getLayerIndex() {
                return layerIndex;
            }

            public List<YMKPrimitiveData.ColorValues> getColors() {
                return Collections.unmodifiableList(colors);
            }
        }
    }

    /**
     * A single-colour-set edit: the SKU and pattern used, the palette, its colours and the
     * intensity they are applied at.
     */
    public static class ColorEditData implements Editable {
        private final SkuMetadata sku;
        private String patternGuid;
        private String paletteGuid;
        private final Object paletteData;
        private List<YMKPrimitiveData.ColorValues> colors;
        private int intensity;

        // An edit with nothing chosen yet; its strength, -1, is none yet.
        public ColorEditData() {
            this((SkuMetadata) null, "", "", null, null, -1);
        }

        // An edit of the SKU with nothing of it chosen yet (no strength yet).
        public ColorEditData(SkuMetadata sku) {
            this(sku, "", "", null, null, -1);
        }

        public ColorEditData(ColorEditData other) {
            this(other.sku, other.patternGuid, other.paletteGuid, other.paletteData, other.colors, other.intensity);
            this.skuSetId = other.skuSetId;
        }

        public ColorEditData(SkuMetadata sku, String patternGuid, String paletteGuid, Object paletteData,
                             List<YMKPrimitiveData.ColorValues> colors, int intensity) {
            this.sku = sku;
            this.patternGuid = patternGuid;
            this.paletteGuid = paletteGuid;
            this.paletteData = paletteData;
            this.colors = colors != null ? new ArrayList<>(colors) : new ArrayList<>();
            this.intensity = intensity;
        }

        public SkuMetadata getSkuInfo() {
            return sku;
        }

        public SkuMetadata getSkuMetadata() {
            return sku;
        }

        public SkuMetadata getSku() {
            return sku;
        }

        // The SKU set the SKU stands for; empty for a plain SKU.
        public String getSkuSetId() {
            if (skuSetId != null) {
                return skuSetId;
            }
            return sku != null ? sku.getGroupId() : "";
        }

        // The set chosen, where its SKU stands for its whole group.
        private String skuSetId;

        public void setSkuSetId(String skuSetId) {
            this.skuSetId = skuSetId;
        }

        public String getPatternId() {
            return patternGuid;
        }

        public String getPaletteId() {
            return paletteGuid;
        }

        public String getSkuGuid() {
            return sku != null ? sku.getGuid() : "";
        }

        @Override
        public String getPatternGuid() {
            return patternGuid;
        }

        @Override
        public String getPaletteGuid() {
            return paletteGuid;
        }

        public Object getPaletteData() {
            return paletteData;
        }

        // The lipstick finish the palette data names; empty for other data.
        public String getStyleGuid() {
            return paletteData instanceof YMKPrimitiveData.LipstickStyle ? ((YMKPrimitiveData.LipstickStyle) paletteData).getGuid() : "";
        }

        @Override
        public List<YMKPrimitiveData.ColorValues> getColors() {
            return Collections.unmodifiableList(colors);
        }

        public int getIntensity() {
            return intensity;
        }

        public void setIntensity(int intensity) {
            this.intensity = intensity;
        }

        public void setPatternGuid(String patternGuid) {
            this.patternGuid = patternGuid;
        }

        public void setPaletteGuid(String paletteGuid) {
            this.paletteGuid = paletteGuid;
        }

        public void setColors(List<YMKPrimitiveData.ColorValues> colors) {
            this.colors = colors != null ? new ArrayList<>(colors) : new ArrayList<>();
        }

        // The first colour; a black one at no strength when there is none.
        public YMKPrimitiveData.ColorValues getColor() {
            return colors.isEmpty() ? new YMKPrimitiveData.ColorValues(0, 0) : colors.get(0);
        }

        public void setColor(YMKPrimitiveData.ColorValues color) {
            setColors(Collections.singletonList(color));
        }

        public float getIntensityValue() {
            return intensity;
        }
    }

    /**
     * The foundation: one colour of a SKU item at a strength, drawn normally or strongly.
     */
    public static class FoundationEditData extends ColorEditData {
        private String itemGuid = "";
        private YMKPrimitiveData.FoundationIntensityMode intensityMode = YMKPrimitiveData.FoundationIntensityMode.NORMAL;

        public FoundationEditData(String skuGuid) {
            super(new SkuMetadata(skuGuid), "", "", null, Collections.<YMKPrimitiveData.ColorValues>emptyList(), 0);
        }

        FoundationEditData(FoundationEditData other) {
            super(other);
            this.itemGuid = other.itemGuid;
            this.intensityMode = other.intensityMode;
        }

        public void setItemGuid(String itemGuid) {
            this.itemGuid = itemGuid != null ? itemGuid : "";
            setPaletteGuid(this.itemGuid);
        }

        public YMKPrimitiveData.FoundationIntensityMode getIntensityMode() {
            return intensityMode;
        }

        public void setIntensityMode(YMKPrimitiveData.FoundationIntensityMode intensityMode) {
            this.intensityMode = intensityMode;
        }
    }

    /**
     * The eye colour (contact lens): a lens pattern in a palette's colours, at a colour strength
     * and a lens size.
     */
    public static class Entry extends ColorEditData {
        private float colorIntensity;
        private float sizeIntensity;

        public Entry(SkuMetadata sku, String patternGuid, String paletteGuid, List<YMKPrimitiveData.ColorValues> colors,
                     float colorIntensity, float sizeIntensity) {
            super(sku, patternGuid, paletteGuid, null, colors, (int) colorIntensity);
            this.colorIntensity = colorIntensity;
            this.sizeIntensity = sizeIntensity;
        }

        Entry(Entry other) {
            super(other);
            this.colorIntensity = other.colorIntensity;
            this.sizeIntensity = other.sizeIntensity;
        }

        public float getColorIntensity() {
            return colorIntensity;
        }

        // The colour strength is the edit's strength.
        public void setColorIntensity(float colorIntensity) {
            this.colorIntensity = colorIntensity;
            setIntensity((int) colorIntensity);
        }

        public float getSizeIntensity() {
            return sizeIntensity;
        }

        public void setSizeIntensity(float sizeIntensity) {
            this.sizeIntensity = sizeIntensity;
        }
    }

    // The eye colour is the eye contact's colour edit; null when the eyes are not coloured.
    public Entry getEntry() {
        ColorEditData edit = colorData.get(BeautyMode.EYE_CONTACT);
        return edit instanceof Entry ? (Entry) edit : null;
    }

    public void setEntry(Entry entry) {
        setColorData(BeautyMode.EYE_CONTACT, entry);
    }

    // The foundation is the skin toner's colour edit.
    public FoundationEditData getFoundation() {
        ColorEditData edit = colorData.get(BeautyMode.SKIN_TONER);
        return edit instanceof FoundationEditData ? (FoundationEditData) edit : null;
    }

    public void setFoundation(FoundationEditData foundation) {
        setColorData(BeautyMode.SKIN_TONER, foundation);
    }

    // The colour edits by feature, as the saved palettes keep them.
    public Map<BeautyMode, Object> getFaceSettings() {
        return new EnumMap<BeautyMode, Object>(colorData);
    }

    /**
     * A hair dye edit: the colour edit with its shine, the palettes of each dyed colour with their
     * colour and shine intensities, and the ombre range and line offset.
     */
    public static class EditData2 extends ColorEditData implements Editable {
        private final ColorEditData colorEditData;
        private final int shine;
        private List<String> paletteGuids = Collections.emptyList();
        private List<Integer> colorIntensities = Collections.emptyList();
        private List<Integer> shineIntensities = Collections.emptyList();
        private float ombreRange;
        private float ombreLineOffset;

        // The user changed the style's colours from the palette's.
        private boolean edited;

        public boolean isEdited() {
            return edited;
        }

        public void setEdited(boolean edited) {
            this.edited = edited;
        }

        public EditData2(ColorEditData colorEditData, int shine) {
            super(colorEditData != null ? colorEditData : new ColorEditData(null, "", "", null, null, 0));
            this.colorEditData = colorEditData;
            this.shine = shine;
        }

        // The SKU set the dye's colours come from; empty for one SKU's.
        public String getSkuSetGuid() {
            return getSkuSetId();
        }

        // The palettes of the dyed colours.
        public List<String> getItemGuids() {
            return getPaletteGuids();
        }

        // A negative ombre range runs the colours from the ends of the hair up.
        public boolean isReversed() {
            return ombreRange < 0;
        }

        public ColorEditData getColorEditData() {
            return colorEditData;
        }

        public int getShine() {
            return shine;
        }

        // The strength the hair is dyed at: that of the colour edit.
        public int getIntensity() {
            return colorEditData != null ? colorEditData.getIntensity() : 0;
        }

        public SkuMetadata getSkuMetadata() {
            return colorEditData != null ? colorEditData.getSkuMetadata() : null;
        }

        public String getPatternGuid() {
            return colorEditData != null ? colorEditData.getPatternGuid() : "";
        }

        public String getPaletteGuid() {
            return colorEditData != null ? colorEditData.getPaletteGuid() : "";
        }

        public List<YMKPrimitiveData.ColorValues> getColors() {
            return colorEditData != null ? colorEditData.getColors() : Collections.<YMKPrimitiveData.ColorValues>emptyList();
        }

        public List<String> getPaletteGuids() {
            return paletteGuids;
        }

        // Copied, so later changes to the caller's list do not show.
        public void setPaletteGuids(List<String> paletteGuids) {
            this.paletteGuids = new ArrayList<>(paletteGuids);
        }

        public List<Integer> getColorIntensities() {
            return colorIntensities;
        }

        public void setColorIntensities(List<Integer> colorIntensities) {
            this.colorIntensities = new ArrayList<>(colorIntensities);
        }

        public List<Integer> getShineIntensities() {
            return shineIntensities;
        }

        public void setShineIntensities(List<Integer> shineIntensities) {
            this.shineIntensities = new ArrayList<>(shineIntensities);
        }

        public float getOmbreRange() {
            return ombreRange;
        }

        public void setOmbreRange(float ombreRange) {
            this.ombreRange = ombreRange;
        }

        public float getOmbreLineOffset() {
            return ombreLineOffset;
        }

        public void setOmbreLineOffset(float ombreLineOffset) {
            this.ombreLineOffset = ombreLineOffset;
        }
    }

    /**
     * One accessory worn: where the engine placed it on the photo.
     */
    public static class AccessoryData {
        private AccessorySet.Accessory placed;

        public void update(AccessorySet.Accessory placed) {
            this.placed = placed != null ? new AccessorySet.Accessory(placed) : null;
        }
    }

    /**
     * The two earrings, placed one by one.
     */
    public static class Earrings {
        private final AccessoryData left = new AccessoryData();
        private final AccessoryData right = new AccessoryData();

        public void updateLeft(AccessorySet.Accessory placed) {
            left.update(placed);
        }

        public void updateRight(AccessorySet.Accessory placed) {
            right.update(placed);
        }
    }
}
