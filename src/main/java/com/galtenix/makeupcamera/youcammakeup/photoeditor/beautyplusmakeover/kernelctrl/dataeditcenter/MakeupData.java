/*
 * Holds one makeup as a mutable set of global strengths and switches plus one reference per
 * feature. The nested feature types are built once through their constructors and then only read:
 * colour lists are copied into new lists on the way in and handed out as read-only views, so a
 * caller's later changes to a list it passed never reach the feature. StandardData subclasses pass
 * null for the fields their feature lacks, and accessories share AccessoryData, with earrings
 * adding a second ear. FaceArtData is the one feature that keeps changing after it is built,
 * through addPatternGuid.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The whole makeup of a live session or a saved look: one entry per feature that is on (null
 * when off), plus the global strengths and switches.
 */
public class MakeupData {
    /**
     * Never null: the setter turns a null argument into this same default, so readers can call
     * string methods on it without a check.
     */
    private String lookGuid = "";
    /**
     * The four strengths are stored exactly as given; nothing here clamps them or checks a range,
     * so any limits belong to the code that sets them.
     */
    private float skinSmoothStrength;
    private float skinToneStrength;
    private float faceReshaperIntensity;
    private float eyeEnlargerIntensity;
    private boolean effectModeEnabled;
    /**
     * Typed as Object and held as given; this class never reads it, so what it holds is up to
     * whoever sets and reads it.
     */
    private Object renderOption;
    /**
     * Feature references start null. The setters store the object itself without copying, so two
     * MakeupData objects given the same feature share it. That matters only for FaceArtData, the
     * feature that can still change.
     */
    private SkinTonerData skinToner;
    private HairDyeData hairDye;
    private EyeShadowData eyeShadow;
    private StandardData eyeLines;
    private StandardData eyeLashes;
    private StandardData blush;
    private LipstickData lipstick;
    private EyebrowData eyebrow;
    private EyeContactData eyeContact;
    private EyeWearData eyeWear;
    private HairBandData hairBand;
    private NecklaceData necklace;
    private EarringsData earrings;
    private HatData hat;
    private FaceContourData highlight;
    private FaceContourData contour;
    private FaceArtData faceArt;

    public String getLookGuid() {
        return lookGuid;
    }

    public void setLookGuid(String lookGuid) {
        this.lookGuid = lookGuid != null ? lookGuid : "";
    }

    public float getSkinSmoothStrength() {
        return skinSmoothStrength;
    }

    public void setSkinSmoothStrength(float skinSmoothStrength) {
        this.skinSmoothStrength = skinSmoothStrength;
    }

    public float getSkinToneStrength() {
        return skinToneStrength;
    }

    public void setSkinToneStrength(float skinToneStrength) {
        this.skinToneStrength = skinToneStrength;
    }

    public float getFaceReshaperIntensity() {
        return faceReshaperIntensity;
    }

    public void setFaceReshaperIntensity(float faceReshaperIntensity) {
        this.faceReshaperIntensity = faceReshaperIntensity;
    }

    public float getEyeEnlargerIntensity() {
        return eyeEnlargerIntensity;
    }

    public void setEyeEnlargerIntensity(float eyeEnlargerIntensity) {
        this.eyeEnlargerIntensity = eyeEnlargerIntensity;
    }

    public boolean isEffectModeEnabled() {
        return effectModeEnabled;
    }

    public void setEffectModeEnabled(boolean effectModeEnabled) {
        this.effectModeEnabled = effectModeEnabled;
    }

    public Object getRenderOption() {
        return renderOption;
    }

    public void setRenderOption(Object renderOption) {
        this.renderOption = renderOption;
    }

    public SkinTonerData getSkinToner() {
        return skinToner;
    }

    public void setSkinToner(SkinTonerData skinToner) {
        this.skinToner = skinToner;
    }

    public HairDyeData getHairDye() {
        return hairDye;
    }

    public void setHairDye(HairDyeData hairDye) {
        this.hairDye = hairDye;
    }

    public EyeShadowData getEyeShadow() {
        return eyeShadow;
    }

    public void setEyeShadow(EyeShadowData eyeShadow) {
        this.eyeShadow = eyeShadow;
    }

    public StandardData getEyeLines() {
        return eyeLines;
    }

    public void setEyeLines(StandardData eyeLines) {
        this.eyeLines = eyeLines;
    }

    public StandardData getEyeLashes() {
        return eyeLashes;
    }

    public void setEyeLashes(StandardData eyeLashes) {
        this.eyeLashes = eyeLashes;
    }

    public StandardData getBlush() {
        return blush;
    }

    public void setBlush(StandardData blush) {
        this.blush = blush;
    }

    public LipstickData getLipstick() {
        return lipstick;
    }

    public void setLipstick(LipstickData lipstick) {
        this.lipstick = lipstick;
    }

    public EyebrowData getEyebrow() {
        return eyebrow;
    }

    public void setEyebrow(EyebrowData eyebrow) {
        this.eyebrow = eyebrow;
    }

    public EyeContactData getEyeContact() {
        return eyeContact;
    }

    public void setEyeContact(EyeContactData eyeContact) {
        this.eyeContact = eyeContact;
    }

    public EyeWearData getEyeWear() {
        return eyeWear;
    }

    public void setEyeWear(EyeWearData eyeWear) {
        this.eyeWear = eyeWear;
    }

    public HairBandData getHairBand() {
        return hairBand;
    }

    public void setHairBand(HairBandData hairBand) {
        this.hairBand = hairBand;
    }

    public NecklaceData getNecklace() {
        return necklace;
    }

    public void setNecklace(NecklaceData necklace) {
        this.necklace = necklace;
    }

    public EarringsData getEarrings() {
        return earrings;
    }

    public void setEarrings(EarringsData earrings) {
        this.earrings = earrings;
    }

    public HatData getHat() {
        return hat;
    }

    public void setHat(HatData hat) {
        this.hat = hat;
    }

    public FaceContourData getHighlight() {
        return highlight;
    }

    public void setHighlight(FaceContourData highlight) {
        this.highlight = highlight;
    }

    public FaceContourData getContour() {
        return contour;
    }

    public void setContour(FaceContourData contour) {
        this.contour = contour;
    }

    public FaceArtData getFaceArt() {
        return faceArt;
    }

    public void setFaceArt(FaceArtData faceArt) {
        this.faceArt = faceArt;
    }

    /**
     * Shallow copy used by StandardData and Layer. The result is a new list that the caller can't
     * reach, and a null input becomes an empty list, so getColorValues never returns null. The
     * ColorValues elements are the caller's own objects: passing a list of 3 gives a new list
     * holding those same 3.
     */
    private static List<YMKPrimitiveData.ColorValues> copy(List<YMKPrimitiveData.ColorValues> colors) {
        return colors != null ? new ArrayList<>(colors) : new ArrayList<>();
    }

    /**
     * A colour feature: the SKU, the pattern and palette (and sub palette) used, the lipstick
     * style name (lipstick only), the colours and their intensity.
     */
    public static class StandardData implements com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData {
        /**
         * All fields are final and set once, and the list is copied, so a StandardData's own
         * fields don't change after it is built.
         */
        private final SkuMetadata skuMetadata;
        private final String patternGuid;
        private final String paletteGuid;
        private final String subPaletteGuid;
        private final String styleName;
        private final List<YMKPrimitiveData.ColorValues> colorValues;
        private final float intensity;

        /**
         * Any of the GUID or name arguments may be null. Subclasses pass null for the ones their
         * feature lacks, so getSubPaletteGuid, for example, returns null for every lipstick.
         */
        public StandardData(SkuMetadata skuMetadata, String patternGuid, String paletteGuid, String subPaletteGuid,
                            String styleName, List<YMKPrimitiveData.ColorValues> colorValues, float intensity) {
            this.skuMetadata = skuMetadata;
            this.patternGuid = patternGuid;
            this.paletteGuid = paletteGuid;
            this.subPaletteGuid = subPaletteGuid;
            this.styleName = styleName;
            this.colorValues = copy(colorValues);
            this.intensity = intensity;
        }

        public SkuMetadata getSkuMetadata() {
            return skuMetadata;
        }

        public String getPatternGuid() {
            return patternGuid;
        }

        public String getPaletteGuid() {
            return paletteGuid;
        }

        public String getSubPaletteGuid() {
            return subPaletteGuid;
        }

        public String getStyleName() {
            return styleName;
        }

        /**
         * Wraps the private copy in a read-only view on each call, so an add or remove through it
         * throws UnsupportedOperationException. The view follows the internal list, which nothing
         * changes after construction.
         */
        public List<YMKPrimitiveData.ColorValues> getColorValues() {
            return Collections.unmodifiableList(colorValues);
        }

        public float getIntensity() {
            return intensity;
        }
    }

    /**
     * Lipstick: a colour feature with its finish type and texture.
     */
    public static class LipstickData extends StandardData {
        private final YMKPrimitiveData.LipstickType lipstickType;
        private final LipstickTexture texture;

        public LipstickData(SkuMetadata skuMetadata, String patternGuid, String paletteGuid, String styleName,
                            List<YMKPrimitiveData.ColorValues> colorValues, float intensity,
                            YMKPrimitiveData.LipstickType lipstickType, LipstickTexture texture) {
            // Lipstick always has a null sub palette here, but it keeps its style name; every
            // other StandardData subclass passes null for that.
            super(skuMetadata, patternGuid, paletteGuid, null, styleName, colorValues, intensity);
            this.lipstickType = lipstickType;
            this.texture = texture;
        }

        public YMKPrimitiveData.LipstickType getLipstickType() {
            return lipstickType;
        }

        public LipstickTexture getTexture() {
            return texture;
        }
    }

    /**
     * How a lipstick renders: shine, gloss, shimmer and transparency amounts.
     */
    public static class LipstickTexture {
        /**
         * Four separate amounts stored as given; no range and no relation between them is
         * enforced.
         */
        private final float shine;
        private final float gloss;
        private final float shimmer;
        private final float transparency;

        public LipstickTexture(float shine, float gloss, float shimmer, float transparency) {
            this.shine = shine;
            this.gloss = gloss;
            this.shimmer = shimmer;
            this.transparency = transparency;
        }

        public float getShine() {
            return shine;
        }

        public float getGloss() {
            return gloss;
        }

        public float getShimmer() {
            return shimmer;
        }

        public float getTransparency() {
            return transparency;
        }
    }

    /**
     * Eye shadow: the SKU and one layer per shadow pattern.
     */
    public static class EyeShadowData implements com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData {
        private final SkuMetadata skuMetadata;
        private final List<Layer> layers;

        public EyeShadowData(SkuMetadata skuMetadata, List<Layer> layers) {
            this.skuMetadata = skuMetadata;
            // Copies the layer list as copy() does for colours, with null giving an empty list.
            // The Layer objects are shared, and a Layer can't change after it is built.
            this.layers = layers != null ? new ArrayList<>(layers) : new ArrayList<>();
        }

        public SkuMetadata getSkuMetadata() {
            return skuMetadata;
        }

        public List<Layer> getLayers() {
            return Collections.unmodifiableList(layers);
        }

        public static class Layer {
            private final String patternGuid;
            private final String paletteGuid;
            private final List<YMKPrimitiveData.ColorValues> colorValues;
            private final float intensity;
            /**
             * Stored as given and not tied to the layer's position in the list, so layers can be
             * passed in any order and each keeps its own index.
             */
            private final int layerIndex;

            public Layer(String patternGuid, String paletteGuid, List<YMKPrimitiveData.ColorValues> colorValues, float intensity, int layerIndex) {
                this.patternGuid = patternGuid;
                this.paletteGuid = paletteGuid;
                this.colorValues = copy(colorValues);
                this.intensity = intensity;
                this.layerIndex = layerIndex;
            }

            public String getPatternGuid() {
                return patternGuid;
            }

            public String getPaletteGuid() {
                return paletteGuid;
            }

            public List<YMKPrimitiveData.ColorValues> getColorValues() {
                return Collections.unmodifiableList(colorValues);
            }

            public float getIntensity() {
                return intensity;
            }

            public int getLayerIndex() {
                return layerIndex;
            }
        }
    }

    /**
     * Eyebrow: a colour feature with the eyebrow shape setting.
     */
    public static class EyebrowData extends StandardData {
        private final Object eyebrowSetting;

        public EyebrowData(SkuMetadata skuMetadata, String patternGuid, String paletteGuid,
                           List<YMKPrimitiveData.ColorValues> colorValues, float intensity, Object eyebrowSetting) {
            // An eyebrow passes null for the sub palette and the style name, so those getters
            // return null for it.
            super(skuMetadata, patternGuid, paletteGuid, null, null, colorValues, intensity);
            this.eyebrowSetting = eyebrowSetting;
        }

        public Object getEyebrowSetting() {
            return eyebrowSetting;
        }
    }

    /**
     * Eye colour (contact lenses): a colour feature with the lens setting.
     */
    public static class EyeContactData extends StandardData {
        /**
         * Held as an untyped object; this class only stores it and returns it.
         */
        private final Object eyeContactSetting;

        public EyeContactData(SkuMetadata skuMetadata, String patternGuid, String paletteGuid,
                              List<YMKPrimitiveData.ColorValues> colorValues, float intensity, Object eyeContactSetting) {
            // Passes null for the sub palette and the style name, as eyebrow does.
            super(skuMetadata, patternGuid, paletteGuid, null, null, colorValues, intensity);
            this.eyeContactSetting = eyeContactSetting;
        }

        public Object getEyeContactSetting() {
            return eyeContactSetting;
        }
    }

    /**
     * Foundation: the palette, colours, intensity and how the intensity is read.
     */
    public static class SkinTonerData extends StandardData {
        /**
         * Stored next to the intensity and not applied to it here; code that reads the intensity
         * decides how to use the mode.
         */
        private final YMKPrimitiveData.FoundationIntensityMode intensityMode;

        public SkinTonerData(SkuMetadata skuMetadata, String paletteGuid, List<YMKPrimitiveData.ColorValues> colorValues,
                             float intensity, YMKPrimitiveData.FoundationIntensityMode intensityMode) {
            // Foundation has no pattern either. Pattern, sub palette and style name are all null,
            // and only the palette, colours and intensity reach StandardData.
            super(skuMetadata, null, paletteGuid, null, null, colorValues, intensity);
            this.intensityMode = intensityMode;
        }

        public YMKPrimitiveData.FoundationIntensityMode getIntensityMode() {
            return intensityMode;
        }
    }

    /**
     * Hair dye: the colour feature data with the hair dye setting.
     */
    public static class HairDyeData implements com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData {
        /**
         * Wraps a StandardData instead of extending it, so HairDyeData has no colours of its own,
         * and data may be null.
         */
        private final StandardData data;
        private final Object hairDyeSetting;

        public HairDyeData(StandardData data, Object hairDyeSetting) {
            this.data = data;
            this.hairDyeSetting = hairDyeSetting;
        }

        public StandardData getData() {
            return data;
        }

        /**
         * Delegates to the wrapped data and gives null rather than throwing when there is none.
         */
        public SkuMetadata getSkuMetadata() {
            return data != null ? data.getSkuMetadata() : null;
        }

        public Object getHairDyeSetting() {
            return hairDyeSetting;
        }
    }

    /**
     * Face contour or highlight: a colour feature with the contour mode and the two colour
     * indices it draws with.
     */
    public static class FaceContourData extends StandardData {
        private final Object contourMode;
        /**
         * Stored as given. Nothing here compares them with the size of colorValues, so code that
         * indexes with them must check the range itself.
         */
        private final int firstColorIndex;
        private final int secondColorIndex;

        public FaceContourData(SkuMetadata skuMetadata, String patternGuid, String paletteGuid,
                               List<YMKPrimitiveData.ColorValues> colorValues, float intensity, Object contourMode,
                               int firstColorIndex, int secondColorIndex) {
            // Contour and highlight share this type; only the MakeupData field that holds an
            // instance tells them apart.
            super(skuMetadata, patternGuid, paletteGuid, null, null, colorValues, intensity);
            this.contourMode = contourMode;
            this.firstColorIndex = firstColorIndex;
            this.secondColorIndex = secondColorIndex;
        }

        public Object getContourMode() {
            return contourMode;
        }

        public int getFirstColorIndex() {
            return firstColorIndex;
        }

        public int getSecondColorIndex() {
            return secondColorIndex;
        }
    }

    /**
     * Face art: the patterns of every face art layer that is on.
     */
    public static class FaceArtData {
        /**
         * The list starts empty and only grows; nothing here removes an entry.
         */
        private final List<String> patternGuids = new ArrayList<>();

        public void addPatternGuid(String patternGuid) {
            // Appends as given: duplicates and null are kept, and getPatternGuids lists them in
            // the order they were added.
            patternGuids.add(patternGuid);
        }

        public List<String> getPatternGuids() {
            // A read-only but live view, so patterns added later also appear in a view that was
            // handed out earlier.
            return Collections.unmodifiableList(patternGuids);
        }
    }

    /**
     * An accessory: the SKU, its pattern, an optional extra setting and whether it is flipped.
     */
    public static class AccessoryData {
        private final SkuMetadata skuMetadata;
        private final String patternGuid;
        /**
         * An untyped object that is passed through unchanged; only subclasses and callers give it
         * a meaning.
         */
        private final Object setting;
        private final boolean flipped;

        public AccessoryData(SkuMetadata skuMetadata, String patternGuid, Object setting, boolean flipped) {
            this.skuMetadata = skuMetadata;
            this.patternGuid = patternGuid;
            this.setting = setting;
            this.flipped = flipped;
        }

        public SkuMetadata getSkuMetadata() {
            return skuMetadata;
        }

        public String getPatternGuid() {
            return patternGuid;
        }

        public Object getSetting() {
            return setting;
        }

        public boolean isFlipped() {
            return flipped;
        }
    }

    /**
     * Adds nothing to AccessoryData; the type alone lets MakeupData's setters keep eyewear apart
     * from the other accessories.
     */
    public static class EyeWearData extends AccessoryData {
        public EyeWearData(SkuMetadata skuMetadata, String patternGuid, Object setting, boolean flipped) {
            super(skuMetadata, patternGuid, setting, flipped);
        }
    }

    /**
     * Adds nothing to AccessoryData; only the type marks it as a hair band.
     */
    public static class HairBandData extends AccessoryData {
        public HairBandData(SkuMetadata skuMetadata, String patternGuid, Object setting, boolean flipped) {
            super(skuMetadata, patternGuid, setting, flipped);
        }
    }

    /**
     * Adds nothing to AccessoryData; only the type marks it as a necklace.
     */
    public static class NecklaceData extends AccessoryData {
        public NecklaceData(SkuMetadata skuMetadata, String patternGuid, Object setting, boolean flipped) {
            super(skuMetadata, patternGuid, setting, flipped);
        }
    }

    /**
     * Adds nothing to AccessoryData; only the type marks it as a hat.
     */
    public static class HatData extends AccessoryData {
        public HatData(SkuMetadata skuMetadata, String patternGuid, Object setting, boolean flipped) {
            super(skuMetadata, patternGuid, setting, flipped);
        }
    }

    /**
     * Earrings: an accessory with a setting per ear and which ears wear one.
     */
    public static class EarringsData extends AccessoryData {
        /**
         * The right ear's setting and flip live here, because the inherited fields already hold
         * the left ear's.
         */
        private final Object rightSetting;
        private final boolean rightFlipped;
        /**
         * The two visibility flags are independent. Both may be false, which leaves an
         * EarringsData with no ear showing.
         */
        private final boolean leftVisible;
        private final boolean rightVisible;

        public EarringsData(SkuMetadata skuMetadata, String patternGuid, Object leftSetting, Object rightSetting,
                            boolean leftFlipped, boolean rightFlipped, boolean leftVisible, boolean rightVisible) {
            // The left values go into the inherited fields, so getSetting and isFlipped answer for
            // the left ear.
            super(skuMetadata, patternGuid, leftSetting, leftFlipped);
            this.rightSetting = rightSetting;
            this.rightFlipped = rightFlipped;
            this.leftVisible = leftVisible;
            this.rightVisible = rightVisible;
        }

        public Object getRightSetting() {
            return rightSetting;
        }

        public boolean isRightFlipped() {
            return rightFlipped;
        }

        public boolean isLeftVisible() {
            return leftVisible;
        }

        public boolean isRightVisible() {
            return rightVisible;
        }
    }
}
