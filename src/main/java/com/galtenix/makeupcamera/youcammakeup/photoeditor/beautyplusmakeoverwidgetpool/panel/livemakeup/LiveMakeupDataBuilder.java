/*
 * Turns the effects the live camera currently applies into makeup data objects, and keeps the SKU
 * metadata chosen for each feature. Each builder reads the instance that
 * ApplyEffectManager.getInstance() returns at call time: its pattern and palette guids, colour
 * values, intensities and effect settings. buildLiveMakeupData walks every BeautyMode and hands
 * each enabled feature to its builder, and most builders start from buildStandardData. SKUs are
 * stored by putSku and read back by getSku in a cache keyed by that same effect manager instance.
 * A SKU stored while one instance is current is therefore not seen after getInstance() switches to
 * another, and the two clear methods prune this cache together with the effects.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup;

import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.PrimitiveDatabase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.MakeupData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.pf.common.helper.ActivityHelper;
import com.pf.common.utility.CollectionUtils;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.makeupcam.camera.EyeShadowSetting;
import com.pf.makeupcam.camera.FaceContourSetting;
import com.pf.makeupcam.camera.HairDyeSetting;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class LiveMakeupDataBuilder {
    /**
     * Effect manager instance to feature to sub type to SKU. getCurrentSkuMap creates the
     * per-instance map lazily, so each instance gets its own entry the first time it is current.
     */
    private static final Map<ApplyEffectManager, Map<BeautyMode, Map<ItemSubType, SkuMetadata>>> skuCache =
            new HashMap<>();

    /**
     * Empties only the current instance's SKU map (creating an empty one if it had none) and
     * clears that instance's effects. Other instances keep their entries.
     */
    public static void clearCurrentSession() {
        getCurrentSkuMap().clear();
        ApplyEffectManager.getInstance().clearEffects();
    }

    /**
     * The main instance's map is fetched before the cache is cleared and put back afterwards, so
     * only the main entry survives. If the main instance had no map, the cache ends up empty.
     */
    public static void clearOtherSessions() {
        Map<BeautyMode, Map<ItemSubType, SkuMetadata>> current = skuCache.get(ApplyEffectManager.getMainInstance());
        skuCache.clear();
        if (current != null) {
            skuCache.put(ApplyEffectManager.getMainInstance(), current);
        }
        ApplyEffectManager.clearOtherInstances();
    }

    /**
     * Null when no eye shadow colours are set or the setting is not an EyeShadowSetting.
     */
    public static MakeupData.EyeShadowData buildEyeShadow() {
        if (ApplyEffectManager.getInstance().getColorValues(BeautyMode.EYE_SHADOW) == null) {
            return null;
        }

        if (!(ApplyEffectManager.getInstance().getEffectSetting(BeautyMode.EYE_SHADOW) instanceof EyeShadowSetting)) {
            return null;
        }

        // Guava's Lists.transform returns a lazy view, so each layer is converted when the list is
        // read, not here.
        List<MakeupData.EyeShadowData.Layer> items = Lists.transform(
                ((EyeShadowSetting) ApplyEffectManager.getInstance().getEffectSetting(
                        BeautyMode.EYE_SHADOW)).getLayers(), layer -> toEyeShadowItem(layer));

        return new MakeupData.EyeShadowData(
                getSku(BeautyMode.EYE_SHADOW),
                items
        );
    }

    private static MakeupData.EyeShadowData.Layer toEyeShadowItem(EyeShadowSetting.Layer layer) {
        // Fails on a null layer inside the setting's list rather than building an empty layer.
        ActivityHelper.checkNotNull(layer);
        return new MakeupData.EyeShadowData.Layer(
                layer.getPatternGuid(),
                layer.getPaletteGuid(),
                layer.getColorValues(),
                layer.getIntensity(),
                layer.getLayerIndex()
        );

    }

    /**
     * The live session's edit data, shared by the camera panels.
     */
    public static DataEditCenter getDataEditCenter() {
        return LiveDataCenter.getDataEditCenter();
    }

    /**
     * A copy of the live session's edit data, e.g. to save the look the camera shows.
     */
    public static DataEditCenter createDataEditCenter() {
        // Fills a new center from the live one's edit data, colour data and panel flag, so changes
        // to the copy's fields do not reach the live center's fields.
        DataEditCenter live = getDataEditCenter();
        DataEditCenter copy = new DataEditCenter();
        copy.setEditData(live.getEditData());
        copy.setColorData(live.getColorData());
        copy.setSeparatePanel(live.isSeparatePanel());
        return copy;
    }

    // The kind of edit data of a feature; a sub type other than NONE is kept apart.
    public static Object getItemType(BeautyMode mode, ItemSubType subType) {
        // EYE_SHADOW with NONE or null gives "EYE_SHADOW". FACE_CONTOUR with HIGHLIGHT gives
        // "FACE_CONTOUR_HIGHLIGHT".
        return subType == null || subType == ItemSubType.NONE ? mode.name() : mode.name() + "_" + subType.name();
    }

    /**
     * The eye shadow the camera applies, as edit data: one item per layer, numbered in layer
     * order. With no eye shadow setting the item list is empty.
     */
    public static DataEditCenter.EditData getEyeShadowEditData() {
        List<DataEditCenter.EditData.ColorEditItem> items = new ArrayList<>();
        Object setting = ApplyEffectManager.getInstance().getEffectSetting(BeautyMode.EYE_SHADOW);
        if (setting instanceof EyeShadowSetting) {
            // colorIndex counts layers from 0 on its own, apart from getLayerIndex. Three layers
            // with layer indices 2, 0 and 1 get colour indices 0, 1 and 2.
            int colorIndex = 0;
            for (EyeShadowSetting.Layer layer : ((EyeShadowSetting) setting).getLayers()) {
                items.add(new DataEditCenter.EditData.ColorEditItem(layer.getPatternGuid(), layer.getPaletteGuid(),
                        colorIndex++, layer.getLayerIndex(), layer.getColorValues()));
            }
        }
        return new DataEditCenter.EditData(getItemType(BeautyMode.EYE_SHADOW, ItemSubType.NONE), items);
    }

    public static MakeupData.StandardData buildEyeLines() {
        return buildStandardData(BeautyMode.EYE_LINES);
    }

    public static MakeupData.StandardData buildEyeLashes() {
        return buildStandardData(BeautyMode.EYE_LASHES);
    }

    /**
     * Delegates to buildLipstick, so each call reads the live state and queries the lipstick
     * profile again.
     */
    public static MakeupData.LipstickData getLipstickEditData() {
        return buildLipstick();
    }

    public static MakeupData.LipstickData getLipstickData() {
        return buildLipstick();
    }

    /**
     * Same result as getMascaraData: both rebuild the eye lash data from the live state.
     */
    public static MakeupData.StandardData getEyelashEditData() {
        return buildEyeLashes();
    }

    public static MakeupData.StandardData getMascaraData() {
        return buildEyeLashes();
    }

    public static MakeupData.StandardData buildBlush() {
        return buildStandardData(BeautyMode.BLUSH);
    }

    public static DataEditCenter.ColorEditData getBlushData() {
        return getColorEditData(BeautyMode.BLUSH);
    }

    public static DataEditCenter.ColorEditData getFoundationData() {
        return getColorEditData(BeautyMode.SKIN_TONER);
    }

    public static DataEditCenter.ColorEditData getEyelashesData() {
        return getColorEditData(BeautyMode.EYE_LASHES);
    }

    public static DataEditCenter.ColorEditData getEyebrowData() {
        return getColorEditData(BeautyMode.EYE_BROW);
    }

    // The live brow as a brow edit with its shape values, as the editor's brow panel reads it.
    public static DataEditCenter.EyebrowSetting getEyebrowSetting() {
        // A throwaway center is used only so it can derive the brow setting from the live brow
        // colour data.
        DataEditCenter center = new DataEditCenter();
        center.setColorData(BeautyMode.EYE_BROW, getEyebrowData());
        return center.getEyebrowSetting();
    }

    // What the live session applies of a single-colour feature, as the live panels open on it.
    public static DataEditCenter.ColorEditData getColorEditData(BeautyMode mode) {
        // The intensity is cast to int, which drops any fraction. The fourth argument is always
        // null here.
        MakeupData.StandardData d = buildStandardData(mode);
        return new DataEditCenter.ColorEditData(d.getSkuMetadata(), d.getPatternGuid(), d.getPaletteGuid(), null,
                d.getColorValues(), (int) d.getIntensity());
    }

    public static MakeupData.LipstickData buildLipstick() {
        // A fresh list holds the colours, so later structural changes to the manager's list do not
        // alter the built data.
        List<YMKPrimitiveData.ColorValues> colorValues = new ArrayList<>();
        List<YMKPrimitiveData.ColorValues> tmpCv = ApplyEffectManager.getInstance().getColorValues(BeautyMode.LIP_STICK);
        if (tmpCv != null) {
            colorValues.addAll(tmpCv);
        }

        int color;
        // The fallback also covers a null list. A first colour with intensity -1 passes through
        // here and is replaced by the default when the data is built; 60 stays 60.
        if (!CollectionUtils.isEmpty(tmpCv)) { // first color's intensity, else the mode's default
            color = tmpCv.get(0).getIntensity();
        } else {
            color = (int) ApplyEffectManager.getDefaultIntensity(BeautyMode.LIP_STICK);
        }

        // The pattern and palette guids pick the lipstick profile below and are also stored in the
        // data.
        String guid = ApplyEffectManager.getInstance().getPatternGuid(BeautyMode.LIP_STICK);
        String guidDenpend = ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.LIP_STICK);

        // The profile supplies the lipstick type and the shine, gloss, shimmer and transparency
        // that form the texture.
        PrimitiveDatabase.Lipstick.Profile mPrimitive = PrimitiveDatabase.LipstickDao.queryProfile(
                        AppContext.getContext(), guid, guidDenpend);
        return new MakeupData.LipstickData(
                getSku(BeautyMode.LIP_STICK),
                guid,
                guidDenpend,
                getLipstickStyleName(
                        BeautyMode.LIP_STICK,
                        ApplyEffectManager.getInstance().getPaletteGuid(BeautyMode.LIP_STICK)
                ),
                colorValues,
            color == -1 ? ApplyEffectManager.getDefaultIntensity(BeautyMode.LIP_STICK) : color,
                mPrimitive.getLipstickType(),
                new MakeupData.LipstickTexture(
                        mPrimitive.getShine(), mPrimitive.getGloss(), mPrimitive.getShimmer(), mPrimitive.getTransparency()
                )
        );
    }

    /**
     * Common builder for single-colour features: SKU from the cache, the three guids, the copied
     * colours and the intensity. The style name is filled only for LIP_STICK.
     */
    private static MakeupData.StandardData buildStandardData(final BeautyMode mode) {
        List<YMKPrimitiveData.ColorValues> colorValues = new ArrayList<>();
        List<YMKPrimitiveData.ColorValues> tmpCv = ApplyEffectManager.getInstance().getColorValues(mode);
        if (tmpCv != null) {
            colorValues.addAll(tmpCv);
        }

        // Intensity comes from the first colour, else from the mode's default. A -1 from the first
        // colour is also swapped for the default below. Example: no colours gives the default; a
        // first colour at -1 gives the default; 35 gives 35.
        int color;
        if (!CollectionUtils.isEmpty(tmpCv)) { // first color's intensity, else the mode's default
            color = tmpCv.get(0).getIntensity();
        } else {
            color = (int) ApplyEffectManager.getDefaultIntensity(mode);
        }

        return new MakeupData.StandardData(
                getSku(mode),
                ApplyEffectManager.getInstance().getPatternGuid(mode),
                ApplyEffectManager.getInstance().getPaletteGuid(mode),
                ApplyEffectManager.getInstance().getSubPaletteGuid(mode),
                getLipstickStyleName(
                        mode,
                        ApplyEffectManager.getInstance().getPaletteGuid(mode)
                ),
                colorValues,
           color == -1 ? ApplyEffectManager.getDefaultIntensity(mode) : color
        );
    }

    /**
     * Null for every mode but LIP_STICK, and when PanelDataCenter knows no style for the palette
     * guid.
     */
    private static String getLipstickStyleName(BeautyMode mode, String guid) {
        if (mode != BeautyMode.LIP_STICK) {
            return null;
        }
        YMKPrimitiveData.LipstickStyle style = PanelDataCenter.getLipstickStyle(guid);
        return style != null ? style.getName() : null;
    }

    public static MakeupData.EyebrowData buildEyeBrow() {
        // Reuses the standard data and adds the manager's current eyebrow setting.
        MakeupData.StandardData d = buildStandardData(BeautyMode.EYE_BROW);
        return new MakeupData.EyebrowData(
                d.getSkuMetadata(), d.getPatternGuid(),
                d.getPaletteGuid(), d.getColorValues(), d.getIntensity(),
                ApplyEffectManager.getInstance().getEyebrowSetting()
        );
    }

    public static MakeupData.EyeContactData buildEyeContact() {
        MakeupData.StandardData d = buildStandardData(BeautyMode.EYE_CONTACT);
        // The colour values are copied into a new list before being handed to the contact data.
        return new MakeupData.EyeContactData(d.getSkuMetadata(),
                d.getPatternGuid(), d.getPaletteGuid(), new ArrayList<>(d.getColorValues()),
                d.getIntensity(), ApplyEffectManager.getInstance().getEyeContactSetting()
        );
    }

    public static MakeupData.SkinTonerData buildSkinToner() {
        MakeupData.StandardData d = buildStandardData(BeautyMode.SKIN_TONER);
        // Foundation always uses the NORMAL intensity mode here; the pattern guid is not passed.
        return new MakeupData.SkinTonerData(d.getSkuMetadata(), d.getPaletteGuid(),
                d.getColorValues(), d.getIntensity(),
                YMKPrimitiveData.FoundationIntensityMode.NORMAL
        );
    }

    /**
     * Collects one pattern guid per mode, in the order given, into a single face art item. The
     * manager is asked for each mode's guid as the loop reaches it.
     */
    private static MakeupData.FaceArtData buildColorSet(Iterable<BeautyMode> modes) {
        MakeupData.FaceArtData item = new MakeupData.FaceArtData();

        for (BeautyMode mode : modes) {
            item.addPatternGuid(ApplyEffectManager.getInstance().getPatternGuid(mode));
        }

        return item;
    }

    /**
     * Accessory builders pass only the SKU and pattern guid from the standard data; the remaining
     * arguments are fixed values.
     */
    private static MakeupData.EyeWearData buildEyeWear() {
        MakeupData.StandardData d = buildStandardData(BeautyMode.EYE_WEAR);
        return new MakeupData.EyeWearData(d.getSkuMetadata(), d.getPatternGuid(), null
                , false);
    }

    private static MakeupData.HairBandData buildHairBand() {
        MakeupData.StandardData d = buildStandardData(BeautyMode.HAIR_BAND);
        return new MakeupData.HairBandData(d.getSkuMetadata(), d.getPatternGuid(), null
                , false);
    }

    private static MakeupData.NecklaceData buildNecklace() {
        MakeupData.StandardData d = buildStandardData(BeautyMode.NECKLACE);
        return new MakeupData.NecklaceData(d.getSkuMetadata(), d.getPatternGuid(), null
                , false);
    }

    /**
     * Earrings take two nulls and four fixed flags after the pattern guid.
     */
    private static MakeupData.EarringsData buildEarrings() {
        MakeupData.StandardData d = buildStandardData(BeautyMode.EARRINGS);
        return new MakeupData.EarringsData(d.getSkuMetadata(),
                d.getPatternGuid(), null, null
                , false, false, true, true);
    }

    private static MakeupData.HatData buildHat() {
        MakeupData.StandardData d = buildStandardData(BeautyMode.HAT);
        return new MakeupData.HatData(d.getSkuMetadata(), d.getPatternGuid(), null
                , false);
    }

    /**
     * Standard data is built first, but null is returned when the hair dye setting is not a
     * HairDyeSetting.
     */
    public static MakeupData.HairDyeData buildHairDye() {
        MakeupData.StandardData d = buildStandardData(BeautyMode.HAIR_DYE);
        Object o = ApplyEffectManager.getInstance().getEffectSetting(BeautyMode.HAIR_DYE);

        if (!(o instanceof HairDyeSetting)) {
            return null;
        }

        HairDyeSetting hairDyeData = (HairDyeSetting) o;

        return new MakeupData.HairDyeData(
                d, hairDyeData);
    }

    // The live hair dye as an edit: its colours and strength, the palettes they come from and the
    // shine; null while no hair dye is on.
    public static DataEditCenter.EditData2 getHairDyeData() {
        // The type check comes first, so no colour edit is built while hair dye is off.
        Object o = ApplyEffectManager.getInstance().getEffectSetting(BeautyMode.HAIR_DYE);
        if (!(o instanceof HairDyeSetting)) {
            return null;
        }
        DataEditCenter.ColorEditData color = getColorEditData(BeautyMode.HAIR_DYE);
        List<YMKPrimitiveData.ColorValues> colors = color.getColors();
        // Shine comes from the first colour; with no colours it is 0.
        DataEditCenter.EditData2 edit = new DataEditCenter.EditData2(color, colors.isEmpty() ? 0 : colors.get(0).getShineIntensity());
        edit.setPaletteGuids(((HairDyeSetting) o).getPaletteGuids());
        return edit;
    }

    /**
     * HIGHLIGHT selects the highlight region and any other sub type, including NONE, selects the
     * contour region. The intensity comes from the standard data for FACE_CONTOUR; the guids and
     * colours come from the region.
     */
    public static MakeupData.FaceContourData buildFaceContour(ItemSubType subType) {
        MakeupData.StandardData d = buildStandardData(BeautyMode.FACE_CONTOUR);

        Object o = ApplyEffectManager.getInstance().getEffectSetting(BeautyMode.FACE_CONTOUR);

        // Null when the face contour setting is missing or of another type.
        if (!(o instanceof FaceContourSetting)) {
            return null;
        }

        FaceContourSetting data = (FaceContourSetting) o;

        FaceContourSetting.Region contourData;

        if (subType == ItemSubType.HIGHLIGHT) {
            contourData = data.getHighlight();
        } else {
            contourData = data.getContour();
        }

        // A missing region gives null. Otherwise the SKU falls back to PERFECT_SKU when none is
        // cached for this sub type. Colour indices of -1 resolve this way: a highlight gives 0, a
        // contour with one colour gives 0, and a contour with three colours gives 1. A set index
        // such as 2 is kept.
        if (contourData == null) {
            return null;
        }

        // -1 means unset: a contour with several colors defaults to 1, anything else to 0
        return new MakeupData.FaceContourData(
                LiveMakeupDataBuilder.getSku(BeautyMode.FACE_CONTOUR, subType) == null ? SkuManager2.PERFECT_SKU : LiveMakeupDataBuilder.getSku(BeautyMode.FACE_CONTOUR, subType),
                contourData.getPatternGuid(),
                contourData.getPaletteGuid(),
                contourData.getColorValues(),
                d.getIntensity(),
                data.getContourMode(),
                contourData.getFirstColorIndex() == -1 ? subType == ItemSubType.HIGHLIGHT || contourData.getColorValues().size() == 1 ? 0 : 1 : contourData.getFirstColorIndex(),
                contourData.getSecondColorIndex() == -1 ? subType == ItemSubType.HIGHLIGHT || contourData.getColorValues().size() == 1 ? 0 : 1 : contourData.getSecondColorIndex()
        );
    }

    /**
     * Features driven by intensity alone. The pattern guid check in buildLiveMakeupData does not
     * apply to them.
     */
    private static boolean isIntensityMode(BeautyMode mode) {
        switch (mode) {
            case FACE_RESHAPER:
            case EYE_ENLARGER:
            case SKIN_TONER:
            case HAIR_DYE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Gathers every enabled feature of the current instance into one MakeupData. A null pattern
     * guid skips a feature unless it is an intensity mode or FACE_CONTOUR.
     */
    public static MakeupData buildLiveMakeupData() {
        MakeupData data = new MakeupData();

        // Set before the bypass check, so a bypassed session still carries the saved skin smooth
        // strength. Otherwise it is overwritten below by the manager's value.
        if (PreferenceHelper.hasSkinSmoothStrength()) {
            data.setSkinSmoothStrength((float) PreferenceHelper.getSkinSmoothStrength());
        }

        // A bypassed manager yields data holding only the optional skin smooth strength.
        if (ApplyEffectManager.getInstance().bypassed) {
            return data;
        }

        // An empty or null look guid leaves the data's look guid unset.
        if (!TextUtils.isEmpty(ApplyEffectManager.getInstance().getLookGuid())) {
            data.setLookGuid(ApplyEffectManager.getInstance().getLookGuid());
        }
        data.setSkinSmoothStrength(ApplyEffectManager.getInstance().getSkinSmoothStrength());
        data.setSkinToneStrength(ApplyEffectManager.getInstance().getSkinToneStrength());
        // Effect mode counts as enabled for any value other than NONE.
        data.setEffectModeEnabled(ApplyEffectManager.getInstance().getEffectMode() != YMKPrimitiveData.EffectMode.NONE);
        data.setRenderOption(ApplyEffectManager.getInstance().getRenderOption());

        // Face art modes are gathered here during the loop and built as one item afterwards.
        Collection<BeautyMode> otherRenderList = new ArrayList<>();

        // Modes are visited in enum order, so the face art guids are added in that order too.
        for (BeautyMode mode : BeautyMode.values()) {
            if (!ApplyEffectManager.getInstance().isEnabled(mode)) {
                continue;
            }

            // A FACE_CONTOUR effect stores its guids per region in its setting, so it is not
            // skipped for a missing top-level pattern guid.
            if (!isIntensityMode(mode) && ApplyEffectManager.getInstance().getPatternGuid(mode) == null && mode != BeautyMode.FACE_CONTOUR) {
                continue;
            }

            switch (mode) {
                case FACE_RESHAPER:
                    data.setFaceReshaperIntensity(ApplyEffectManager.getInstance().getIntensity(BeautyMode.FACE_RESHAPER));
                    break;
                case EYE_ENLARGER:
                    data.setEyeEnlargerIntensity(ApplyEffectManager.getInstance().getIntensity(BeautyMode.EYE_ENLARGER));
                    break;
                case SKIN_TONER:
                    // Builders that can return null, such as hair dye, eye shadow or face contour,
                    // then set null on the data.
                    data.setSkinToner(buildSkinToner());
                    break;
                case HAIR_DYE:
                    data.setHairDye(buildHairDye());
                    break;
                case EYE_SHADOW:
                    data.setEyeShadow(buildEyeShadow());
                    break;
                case EYE_LINES:
                    data.setEyeLines(buildEyeLines());
                    break;
                case EYE_LASHES:
                    data.setEyeLashes(buildEyeLashes());
                    break;
                case BLUSH:
                    data.setBlush(buildBlush());
                    break;
                case LIP_STICK:
                    data.setLipstick(buildLipstick());
                    break;
                case EYE_BROW:
                    data.setEyebrow(buildEyeBrow());
                    break;
                case EYE_CONTACT:
                    data.setEyeContact(buildEyeContact());
                    break;
                // Both face art layers are merged into one FaceArtData after the loop.
                case FACE_ART:
                case FACE_ART_LAYER_2:
                    otherRenderList.add(mode);
                    break;
                case EYE_WEAR:
                    data.setEyeWear(buildEyeWear());
                    break;
                case HAIR_BAND:
                    data.setHairBand(buildHairBand());
                    break;
                case NECKLACE:
                    data.setNecklace(buildNecklace());
                    break;
                case EARRINGS:
                    data.setEarrings(buildEarrings());
                    break;
                case HAT:
                    data.setHat(buildHat());
                    break;
                case FACE_CONTOUR:
                    // Both regions are built from the same contour setting; either can come out
                    // null on its own.
                    data.setHighlight(buildFaceContour(ItemSubType.HIGHLIGHT));
                    data.setContour(buildFaceContour(ItemSubType.CONTOUR));
                    break;
                default:
                    break;
            }
        }

        // With no face art enabled, the face art field is left untouched.
        if (!otherRenderList.isEmpty()) {
            data.setFaceArt(buildColorSet(otherRenderList));
        }

        return data;
    }

    /**
     * Creates and stores an empty EnumMap the first time an instance is current, so callers never
     * get null.
     */
    private static Map<BeautyMode, Map<ItemSubType, SkuMetadata>> getCurrentSkuMap() {
        Map<BeautyMode, Map<ItemSubType, SkuMetadata>> map = skuCache.get(
                ApplyEffectManager.getInstance());
        if (map == null) {
            map = new EnumMap<>(BeautyMode.class);
            skuCache.put(ApplyEffectManager.getInstance(), map);
        }
        return map;
    }

    public static void putSku(BeautyMode mode, SkuMetadata sku) {
        // Stores under NONE, which is where getSku(mode) reads from.
        putSku(mode, sku, ItemSubType.NONE);
    }

    /**
     * A new sub type map is written back for the mode. A second put for the same mode and sub type
     * replaces the earlier SKU.
     */
    public static void putSku(BeautyMode mode, SkuMetadata sku, ItemSubType subType) {
        Map<ItemSubType, SkuMetadata> subSkuMap = getCurrentSkuMap().get(mode);
        if (subSkuMap == null) {
            subSkuMap = new EnumMap<>(ItemSubType.class);
        }
        subSkuMap.put(subType, sku);
        getCurrentSkuMap().put(mode, subSkuMap);
    }

    public static SkuMetadata getSku(BeautyMode mode) {
        return getSku(mode, ItemSubType.NONE);
    }

    /**
     * Null when the mode has no map or the sub type has no entry. A stored null SKU looks the same
     * as a missing one.
     */
    public static SkuMetadata getSku(BeautyMode mode, ItemSubType subType) {
        Map<ItemSubType, SkuMetadata> subSkuMap = getCurrentSkuMap().get(mode);
        if (subSkuMap == null) {
            return null;
        }
        return subSkuMap.get(subType);
    }
}
