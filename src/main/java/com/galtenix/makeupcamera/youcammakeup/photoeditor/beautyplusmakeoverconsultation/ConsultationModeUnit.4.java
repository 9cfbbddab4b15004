package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;
import android.text.TextUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.CLFlurryAgentHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKApplyBaseEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKTryoutEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.SessionEndEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.SessionClock;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.pattern.PatternPaletteInfoDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.recommend.RecommendationMisc;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.recommend.RecommendedProduct;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper.QuickLaunchSettings;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.SkuTemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCategoryCtrl.LiveCategory;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.EyeShadowPanel2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.pf.common.annotation.JsonModel;
import com.pf.common.rx.RxSchedulers2;
import com.pf.common.utility.Log;
import com.pf.common.utility.CollectionUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import io.reactivex.CompletableSource;
import io.reactivex.Single;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import org.json.JSONObject;

public class ConsultationModeUnit {

    private static volatile int migration;

    static {
        migration = 1;
    }

    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");


    private static boolean fromDeepLink;

    private static CameraMode cameraMode = CameraMode.DEFAULT;


    private static final class ConsultationItems {

        private final int count;

        private final List<CompletableSource> items;

        private ConsultationItems(int count, List<CompletableSource> items) {
            this.count = count;
            // A null item list throws here, so items is never null.
            this.items = Objects.requireNonNull(items);
        }
    }

    private static final class BrandEntry {

        private final String key;

        private final long timestamp;

        private BrandEntry(String key, long timestamp) {
            this.key = key;
            this.timestamp = timestamp;
        }
    }


    @JsonModel
    public static final class LocalizedText {

        private final String lang;

        private final String text;

        private LocalizedText() {
            this.lang = "";
            this.text = "";
        }
    }

    @JsonModel
    public static final class TypedGuidList {

        private final String type;

        private final List<String> guidList;

        public TypedGuidList() {
            this.type = "";
            this.guidList = Collections.emptyList();
        }

        public String getType() {
            return type;
        }

        public List<String> getGuidList() {
            // Returns an unmodifiable view, so callers cannot change the stored guid list.
            return Collections.unmodifiableList(guidList);
        }
    }

    @JsonModel
    public static final class ShadeFinderConfig {

        private final Map<String, Object> shadeFinderMapping;

        private ShadeFinderConfig() {
            this.shadeFinderMapping = Collections.emptyMap();
        }
    }

    public static final class SessionTimer {

        /**
         * 开始 session 计时
         */
        public static void start() {
            // A start time of 0 means no session. Repeated start calls keep the first start time,
            // and the start event is sent once.
            if (0 == SessionClock.getStartTime()) {
                SessionClock.setStartTime(System.currentTimeMillis());
                // Wall-clock and monotonic start times are recorded together and cleared together
                // in stop.
                SessionClock.setStartNanoTime(System.nanoTime());
                new SessionClock().send();
            }
        }

        /**
         * 停止 session 计时
         */
        public static void stop() {
            // The end event is sent only for a running session, before the clock is zeroed.
            // Zeroing lets the next start begin a new session.
            if (0 < SessionClock.getStartTime()) {
                new SessionEndEvent().send();

                SessionClock.setStartTime(0);
                SessionClock.setStartNanoTime(0);
            }
        }
    }


    public static class AiRecommendHelper{

        public static final List<BeautyMode> supportedModes = ImmutableList.of(BeautyMode.EYE_SHADOW, BeautyMode.LIP_STICK, BeautyMode.BLUSH);

        /**
         * ImmutableMap rejects duplicate keys when built. EYE_LASH/MASCARA and
         * EYE_BROW/EYE_BROW_3D share XML names, so adding both of a pair here would make class
         * initialisation throw.
         */
        private static final Map<String, LiveCategory> skuCategoryMap = ImmutableMap.<String, LiveCategory>builder()
                .put(SkuTypeName.EYE_SHADOW.skuTypeXMLName, LiveCategory.EYE_SHADOW)
                .put(SkuTypeName.EYE_LINE.skuTypeXMLName, LiveCategory.EYE_LINER)
                .put(SkuTypeName.LIPSTICK.skuTypeXMLName, LiveCategory.LIP_COLOR)
                .put(SkuTypeName.BLUSH.skuTypeXMLName, LiveCategory.BLUSH)
                .put(SkuTypeName.EYE_CONTACT.skuTypeXMLName, LiveCategory.EYE_CONTACT)
                .put(SkuTypeName.SKIN_TONER.skuTypeXMLName, LiveCategory.FOUNDATION)
                .put(SkuTypeName.EYE_BROW.skuTypeXMLName, LiveCategory.EYE_BROW)
                .build();

        private static final com.google.gson.Gson gson = new com.google.gson.GsonBuilder().c();

        private static AiRecommendConfig config = AiRecommendConfig.DEFAULT;

        public static void filterCategories(Collection<LiveCategory> categories, String products) {
            if (TextUtils.isEmpty(products)) {
                return;
            }

            List<RecommendedProduct> list = parseRecommendation(products).products;

            Collection<LiveCategory> mapping = EnumSet.noneOf(LiveCategory.class);

            for (RecommendedProduct product : list) {
                String xmlName = product.getSkuTypeXmlName();
                String skuType = product.getSkuType();
                LiveCategory liveCategory;
                // Lash and mascara products share the XML name "eye_lash", so only the display sku
                // type tells them apart. skuCategoryMap has no "eye_lash" key and could not
                // resolve them.
                if (SkuTypeName.EYE_LASH.matchesSkuType(skuType) || SkuTypeName.MASCARA.matchesSkuType(skuType)) {
                    liveCategory = resolveLashCategory(skuType);
                } else {
                    liveCategory = skuCategoryMap.get(xmlName);
                }

                if (liveCategory != null) {
                    mapping.add(liveCategory);
                }
            }

            // An empty products string returns earlier and leaves categories untouched. A parsed
            // list with no mappable products leaves mapping empty, and this call then removes
            // every category.
            categories.retainAll(mapping);
        }

        public static void filterAvailableCategories(List<LiveCategory> categories) {
            List<RecommendedProduct> list = config.getProducts();

            Collection<LiveCategory> mapping = EnumSet.noneOf(LiveCategory.class);

            for (RecommendedProduct product : list) {
                String xmlType = product.getSkuTypeXmlName();
                LiveCategory liveCategory = skuCategoryMap.get(xmlType);
                BeautyMode mode = SkuTemplateUtils.toBeautyMode(xmlType);
                // Only products whose XML name is in skuCategoryMap and whose beauty mode is eye
                // shadow, lipstick or blush count.
                if (liveCategory != null && supportedModes.contains(mode)) {
                    mapping.add(liveCategory);
                }
            }

            categories.retainAll(mapping);
            // mapping.size() counts distinct categories in the config, not how many remain in the
            // list. With two mapped categories, ALL is prepended even if the list kept only one.
            // ALL is never in mapping, so retainAll removes any earlier ALL and this add cannot
            // duplicate it. The list must support add at index 0.
            if (mapping.size() > 1) {
                categories.add(0, LiveCategory.ALL);
            }
        }

        public static void applyRecommendation(String products) {
            if (TextUtils.isEmpty(products)) {
                return;
            }

            // The raw JSON is stored before parsing, so isRecommendationAvailable and
            // buildRecommendationTask see it even when it yields no products.
            QuickLaunchSettings.setAiRecommendResult(products);

            RecommendationResponse entity = parseRecommendation(products);
            // The parsed config is replaced only when compare is enabled; otherwise the previous
            // config stays.
            if (ConsultationModeUnit.getSettings().enableCompare) {
                setConfig(new AiRecommendConfig(entity.products, entity.misc, entity.photoURL));
            }

            List<RecommendedProduct> list = entity.products;

            // The three guid sets are cleared first so guids from an earlier recommendation do not
            // survive. The contains checks below keep each guid at most once.
            com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.clearItemGuids();
            com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.clearSkuGuids();
            com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.clearPatternSkuGuids();

            for (RecommendedProduct product : list) {
                String rawGuid = product.getRawGuid();
                String skuGuids = product.getSkuGuid();
                String xmlType = product.getSkuTypeXmlName();

                if (!TextUtils.isEmpty(rawGuid) && !com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.containsItemGuid(rawGuid)) {
                    com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.addItemGuid(rawGuid);
                }

                if (!TextUtils.isEmpty(xmlType) && !TextUtils.isEmpty(skuGuids)) {
                    cacheSkuData(xmlType, skuGuids);
                }
            }
        }

        public static boolean isRecommendationAvailable() {
            return QuickLaunchSettings.isAiRecommendEnabled() && !TextUtils.isEmpty(QuickLaunchSettings.getAiRecommendResult());
        }

        public static io.reactivex.Completable buildRecommendationTask(ApplyEffectManager manager) {
            // The stored JSON is read when the task is built, not when it runs, so a later
            // applyRecommendation does not change a task already built.
            final String recommendationJson = QuickLaunchSettings.getAiRecommendResult();
            if (TextUtils.isEmpty(recommendationJson)) {
                return io.reactivex.Completable.complete();
            }
            return io.reactivex.Completable.fromRunnable(new Runnable() {

                @Override
                public void run() {
                    List<RecommendedProduct> productList = parseRecommendation(recommendationJson).products;

                    List<String> xmlTypeList = new ArrayList<>();

                    for (RecommendedProduct product : productList) {
                        String rawGuid = product.getRawGuid();
                        String skuGuids = product.getSkuGuid();
                        String xmlType = product.getSkuTypeXmlName();

                        // Only the first product of each XML type is applied. Products missing a
                        // type or sku guid are skipped and do not reserve their type.
                        if (TextUtils.isEmpty(xmlType) || TextUtils.isEmpty(skuGuids)
                                || xmlTypeList.contains(xmlType)) {
                            continue;
                        }

                        xmlTypeList.add(xmlType);

                        BeautyMode mode = SkuTemplateUtils.toBeautyMode(xmlType);

                        String paletteId = SkuTemplateUtils.getPaletteGuid(xmlType, skuGuids, "");
                        String patternId = SkuTemplateUtils.getPatternGuid(xmlType, skuGuids, "");

                        // A missing id is filled from the other one: the first linked pattern or
                        // palette, or the primitive default when none is linked. When both ids are
                        // empty, neither is set on the manager, and the empty ids still reach the
                        // steps below.
                        if (!TextUtils.isEmpty(paletteId)) {
                            manager.setPaletteId(mode, paletteId);

                            if (TextUtils.isEmpty(patternId)) {
                                patternId = resolvePatternId(paletteId);
                            }

                            manager.setPatternId(mode, patternId);
                        } else if (!TextUtils.isEmpty(patternId)) {
                            manager.setPatternId(mode, patternId);

                            if (TextUtils.isEmpty(paletteId)) {
                                paletteId = resolvePaletteId(patternId);
                            }

                            manager.setPaletteId(mode, paletteId);
                        }

                        Log.debug("AiRecommendHelper", "paletteId: " + paletteId);
                        Log.debug("AiRecommendHelper", "patternId: " + patternId);

                        List<Integer> patternEffectParams = PanelDataCenter.getIntensities(patternId, paletteId);
                        List<YMKPrimitiveData.ColorValues> colors = loadPaletteColors(paletteId);

                        // Intensities are applied to the loaded colors before setColors, so the
                        // manager receives the adjusted values.
                        TemplateConsts.TemplateColorApplier.applyIntensities(colors, patternEffectParams, 0);

                        manager.setColors(mode, colors);

                        // Effect data is built only for lipstick and eye shadow. The XML type is
                        // matched case-insensitively against the feature type name.
                        if (BeautyMode.LIP_STICK.getFeatureType().toString().equalsIgnoreCase(xmlType)) {
                            ApplyEffectCtrl.ApplyRequest applyRequest = new ApplyEffectCtrl.ApplyRequest.ApplyRequestBuilder()
                                    .setBeautyMode(mode).setPaletteId(paletteId).setPatternId(patternId).build();
                            manager.setEffect(mode, PanelDataCenter.createEffectData(applyRequest));
                        } else if (BeautyMode.EYE_SHADOW.getFeatureType().toString().equalsIgnoreCase(xmlType)) {
                            manager.setEffect(mode,
                                    EyeShadowPanel2.createEffectData(patternId, paletteId, colors, Collections.emptyList()));
                        }

                        // The manager effect is applied last, after palette, pattern, colors,
                        // effect data and SKU are set for this mode.
                        PanelDataCenter.setPattern(mode, patternId);

                        LiveMakeupDataBuilder.setSku(mode, com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2
                                .getSkuCacheDefault().getSku(mode.getFeatureType().toString(), skuGuids, com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.getSkuOption()));

                        manager.applyEffect(mode);
                    }
                }

                private String resolvePatternId(String paletteId) {
                    List<String> patterns = PatternPaletteInfoDao.getPatternIds(AppContext.get(), paletteId, (YMKPrimitiveData.SourceType) null);
                    Log.debug("AiRecommendHelper", "getPatternByPalette paletteId: " + paletteId + " has patternIds: " + !CollectionUtils.isEmpty(patterns));
                    return !CollectionUtils.isEmpty(patterns) ? patterns.get(0) : YMKPrimitiveData.PrimitivePattern.DEFAULT.getGuid();
                }

                private String resolvePaletteId(String patternId) {
                    List<String> palettes = PatternPaletteInfoDao.getPaletteIds(AppContext.get(), patternId, null);
                    Log.debug("AiRecommendHelper", "getPaletteByPattern patternId: " + patternId + " has paletteIds: " + !CollectionUtils.isEmpty(palettes));
                    return !CollectionUtils.isEmpty(palettes) ? palettes.get(0) : YMKPrimitiveData.PrimitiveColorPalette.DEFAULT.getGuid();
                }

                private List<YMKPrimitiveData.ColorValues> loadPaletteColors(String paletteId) {

                    List<YMKPrimitiveData.ColorValues> colors = PanelDataCenter.getColors(PanelDataCenter.getPalette(paletteId));
                    // An empty list is returned instead of null, so the intensity and color steps
                    // always get a list.
                    return CollectionUtils.isEmpty(colors) ? Collections.<YMKPrimitiveData.ColorValues>emptyList() : colors;
                }
            })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io());
        }

        public static void reportTryoutEvents(final ApplyEffectManager manager) {
            // One tryout event per applied mode; modes that are not applied send nothing.
            for (final BeautyMode mode : ApplyEffectCtrl.SUPPORTED_BEAUTY_MODES) {
                if (!manager.isApplied(mode)) {
                    continue;
                }

                Single
                        .c(new Callable<YMKTryoutEvent>() {

                            @Override
                            public YMKTryoutEvent call() throws Exception {
                                // Building the event also sends it, so the send happens inside
                                // this callable.
                                return createTryoutEvent(mode);
                            }
                        })
                        .subscribeOn(CLFlurryAgentHelper.EVENT_SCHEDULER)
                        .a(RxSchedulers2.observer());
            }
        }

        private static YMKTryoutEvent createTryoutEvent(BeautyMode mode) throws Exception {

            YMKFeatures.EventFeature eventFeature = mode.getEventFeature();
            YMKTryoutEvent event = new YMKTryoutEvent(eventFeature, YMKTryoutEvent.Page.LIVE_CAM);

            // colors
            ColorEditData colorEditData = getModeEditData(mode);
            if (colorEditData != null) {
                YMKApplyBaseEvent.addEditInfo(eventFeature, colorEditData, event);
            }

            // The tryout state is reset before the event is prepared and sent.
            YMKTryoutEvent.setTryoutState(false, false);

            event.prepare().send();

            return event;
        }

        /**
         * Modes not listed return null, and their event is sent without edit info.
         */
        private static ColorEditData getModeEditData(BeautyMode mode) {
            switch (mode) {
                case EYE_SHADOW:
                    return LiveMakeupDataBuilder.buildEyeShadow();
                case EYE_LINES:
                    return LiveMakeupDataBuilder.buildEyeLines();
                case EYE_LASHES:
                    return LiveMakeupDataBuilder.buildEyeLashes();
                case BLUSH:
                    return LiveMakeupDataBuilder.buildBlush();
                case LIP_STICK:
                    return LiveMakeupDataBuilder.buildLipstick();
                case EYE_BROW:
                    return LiveMakeupDataBuilder.buildEyeBrow();
                case EYE_CONTACT:
                    return LiveMakeupDataBuilder.buildEyeContact();
                case SKIN_TONER:
                    return LiveMakeupDataBuilder.buildSkinToner();
                case HAIR_DYE:
                    return LiveMakeupDataBuilder.buildHairDye();
                default:
                    return null;
            }
        }

        /**
         * Branch order sets the preference. An "Eyelashes" type maps to EYELASHES when eyelash
         * SKUs are cached, else to MASCARA when mascara SKUs are. Any other type, such as
         * "Mascara", maps to MASCARA when mascara SKUs exist. EYELASHES is the fallback even when
         * neither kind of SKU is cached.
         */
        private static LiveCategory resolveLashCategory(String skuType) {
            boolean isLashType = SkuTypeName.EYE_LASH.matchesSkuType(skuType);
            boolean hasLashSku
                    = !com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2
                    .getSkuCacheDefault()
                    .getSkus(BeautyMode.EYE_LASHES.getFeatureType().toString(), new ItemSubType[]{ItemSubType.EYELASHES}).isEmpty();
            boolean hasMascaraSku
                    = !com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2
                    .getSkuCacheDefault()
                    .getSkus(BeautyMode.EYE_LASHES.getFeatureType().toString(), new ItemSubType[]{ItemSubType.MASCARA}).isEmpty();

            if (isLashType && hasLashSku) {
                return LiveCategory.EYELASHES;
            } else if (isLashType && hasMascaraSku) {
                return LiveCategory.MASCARA;
            } else if (hasMascaraSku) {
                return LiveCategory.MASCARA;
            } else {
                return LiveCategory.EYELASHES;
            }
        }

        private static void cacheSkuData(String xmlType, String skuGuids) {
            BeautyMode mode = SkuTemplateUtils.toBeautyMode(xmlType);
            if (SkuTemplateUtils.isPatternBased(mode)) {
                if (!com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.containsPatternSkuGuid(skuGuids)) {
                    com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.addPatternSkuGuid(skuGuids);
                }

            } else {
                if (!com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.containsSkuGuid(skuGuids)) {
                    com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.addSkuGuid(skuGuids);
                }

            }
        }

        private static RecommendationResponse parseRecommendation(String products) {
            RecommendationResponse entity = gson.a(products, new com.google.gson.reflect.TypeToken<RecommendationResponse>() {
            }.b());
            // A null parse result becomes an empty response, so callers can read products without
            // a null check.
            return (entity == null) ? new RecommendationResponse() : entity;
        }

        @JsonModel
        private static class RecommendationResponse {

            private final String photoURL;

            private final List<RecommendedProduct> products;

            private final RecommendationMisc misc;

            /**
             * These defaults give an empty URL, an empty product list and a fresh misc object when
             * nothing else sets the fields.
             */
            private RecommendationResponse() {
                this.photoURL = "";
                this.products = Collections.emptyList();
                this.misc = new RecommendationMisc();
            }
        }

        public static AiRecommendConfig getConfig(){
            return config;
        }

        /**
         * A null argument falls back to DEFAULT, so config is null only if DEFAULT is.
         */
        public static void setConfig(AiRecommendConfig config){
            if (config == null) {
                AiRecommendHelper.config = AiRecommendConfig.DEFAULT;
            } else {
                AiRecommendHelper.config = config;
            }
        }

        public static void resetConfig(){
            AiRecommendHelper.config = AiRecommendConfig.DEFAULT;
        }

        private enum SkuTypeName {

            BLUSH("blush", "Blush"),
            EARRINGS("earrings", "Earrings"),
            EYE_BROW("eye_brow", "Eyebrows"),
            EYE_CONTACT("eye_contact", "Eye Color"),
            EYE_LASH("eye_lash", "Eyelashes"),
            EYE_LINE("eye_line", "Eye Liner"),
            EYE_SHADOW("eye_shadow", "Eye Shadow"),
            EYE_WEAR("eye_wear", "Eyewear"),
            FACE_CONTOUR("face_contour_pattern", "Face Contour"),
            HAIR_BAND("hair_band", "Headband"),
            HAIR_DYE("hair_dye", "Hair Color"),
            LIPSTICK("lipstick", "Lip Color"),
            MASCARA("eye_lash", "Mascara"),
            NECKLACE("necklace", "Necklace"),
            SKIN_TONER("skin_toner", "Foundation"),
            WIG("wig", "Hair Style"),
            EYE_LID("eye_lid", "EyeLid"),
            FACE_ART("face_art", "FaceArt"),
            MUSTACHE("mustache", "Mustache"),
            EYE_BROW_3D("eye_brow", "Eyebrows 3D");

            private final String skuTypeXMLName;

            private final String skuType;

            SkuTypeName(String skuTypeXMLName, String skuType) {
                this.skuTypeXMLName = skuTypeXMLName;
                this.skuType = skuType;
            }

            /**
             * Matches the display sku type, ignoring case, not the XML name. This is the only way
             * to tell EYE_LASH from MASCARA.
             */
            boolean matchesSkuType(String skuType) {
                return this.skuType.equalsIgnoreCase(skuType);
            }
        }
    }

    public static class LookButtonInfo{
        private final String guid;
        private final String lookButtonType;
        private final String lookButtonLink;
        private final String promotionButtonThumbnail;
        private final String promotionButtonLink;

        /**
         * optString yields an empty string for missing keys, so no getter returns null. A null
         * JSONObject throws.
         */
        LookButtonInfo(JSONObject lookButtonInfoJson){
            guid = lookButtonInfoJson.optString("guid");
            lookButtonType = lookButtonInfoJson.optString("lookButtonType");
            lookButtonLink = lookButtonInfoJson.optString("lookButtonLink");
            promotionButtonThumbnail = lookButtonInfoJson.optString("promotionButtonThumbnail");
            promotionButtonLink = lookButtonInfoJson.optString("promotionButtonLink");
        }

        public String getGuid() {
            return guid;
        }

        public String getLookButtonType() {
            return lookButtonType;
        }

        public String getLookButtonLink() {
            return lookButtonLink;
        }

        public String getPromotionButtonThumbnail() {
            return promotionButtonThumbnail;
        }

        public String getPromotionButtonLink() {
            return promotionButtonLink;
        }
    }

    public static final class ConsultationConfig {
        private final boolean allowTrial;

        private final boolean analyticsEnabled;

        private final boolean testBed;

        private final boolean debug;

        private ConsultationConfig(Builder builder) {
            this.allowTrial = builder.allowTrial;
            this.analyticsEnabled = builder.analyticsEnabled;
            this.testBed = builder.testBed;
            this.debug = builder.debug;
        }

        private boolean getEnableAnalytics() {
            return allowTrial;
        }

        private boolean getEnableLogging() {
            return analyticsEnabled;
        }

        /**
         * testBed selects TEST_BED, otherwise PRODUCTION.
         */
        private Server getServer() {
            return testBed ? Server.TEST_BED : Server.PRODUCTION;
        }

        private boolean getSkipPrefetch() {
            return debug;
        }

        public static final class Builder {
            /**
             * Every flag defaults to false until its setter is called.
             */
            private boolean allowTrial;

            private boolean analyticsEnabled;

            private boolean testBed;

            private boolean debug;

            public Builder setAllowTrial(boolean allowTrial) {
                this.allowTrial = allowTrial;
                return this;
            }

            public Builder setAnalyticsEnabled(boolean analyticsEnabled) {
                this.analyticsEnabled = analyticsEnabled;
                return this;
            }

            public Builder setTestBed(boolean testBed) {
                this.testBed = testBed;
                return this;
            }

            public Builder setDebug(boolean debug) {
                this.debug = debug;
                return this;
            }

            public ConsultationConfig build() {
                return new ConsultationConfig(this);
            }
        }
    }

}
