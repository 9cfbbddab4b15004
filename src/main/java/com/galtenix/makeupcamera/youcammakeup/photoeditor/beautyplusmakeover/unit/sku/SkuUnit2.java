package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.pattern.PatternPaletteInfoDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao.SkuDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.Template;
import com.pf.common.utility.SkuSessionIds;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Single;

/**
 * The SKU side of a makeup panel: which SKU and item are chosen, and the SKU items the panel
 * lists.
 */
public class SkuUnit2 {
    private static final String NO_SKU_ID = "NO_SKU_ID";
    private static final String PERFECT_SKU_ID = "Perfect";
    private static final String SKU_SET_SKU_ID = "SKU_SET_SKU_ID";
    private static final int DEFAULT_INTENSITY = 50;

    // The SKUs, pattern SKUs and items a consultation brand allows; empty means no limit was set.
    private static final Set<String> skuGuids = ConcurrentHashMap.newKeySet();
    private static final Set<String> patternSkuGuids = ConcurrentHashMap.newKeySet();
    private static final Set<String> itemGuids = ConcurrentHashMap.newKeySet();
    // A SKU to choose when the next panel opens, e.g. from a scanned barcode.
    private static volatile String preselectedSkuGuid;

    // Told to the callback when the selection is to be shown again: the panel's own state, with no
    // SKU list over it (a camera panel reads step 0 as that list, which hides the camera's bars).
    public static final int STEP_SELECTION = 8;
    // Stands for no SKU; its guid is that of the perfect style.
    private static final SkuMetadata NO_METADATA = new SkuMetadata(PERFECT_SKU_ID);

    private final String skuId;
    private final List<PatternSku> patterns;
    // The panel side, set when the unit is built by a SkuControllerBuilder.
    private SkuUnitCallback callback;
    private View skuPanelView;
    private SeriesChangeListener seriesChangeListener = SeriesChangeListener.IGNORE;
    private Collection<ItemSubType> itemSubTypes = Collections.emptyList();
    private Options options = new Options();
    private boolean readOnly;
    private boolean shopButtonVisible = true;
    private boolean seriesEnabled;
    private boolean consultation;
    // The panel's strength bars by index, usable while the condition holds.
    private java.util.Map<Integer, com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit> seekBars = new java.util.TreeMap<>();
    private EnabledCondition enabledCondition = EnabledCondition.ALWAYS;
    private volatile boolean started;
    // The SKU modes the panel lists (null: any); a SKU made for another mode counts as not found.
    private Collection<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SupportedMode> supportedModes;
    // The SKU the panel shows and its items.
    private volatile SkuMetadata skuMetadata;
    private final List<SkuItem2> palettes = new ArrayList<>();
    private SkuItem2 selectedPalette = SkuItem2.EMPTY;
    private PatternSku selectedPattern = PatternSku.DEFAULT;
    private String defaultPatternGuid = "";
    // Whether the hair panel lists one-colour items.
    private SkuControllerBuilder.SingleColorModeResolver singleColorModeResolver;
    private boolean paletteChanged;
    // What the user picked last, restored after the panel reloads.
    private SkuItem2 pickedPalette;
    private PatternSku pickedPattern;
    private final Map<Integer, Integer> intensities = new ConcurrentHashMap<>();
    // The feature the unit's SKU is loaded for.
    private volatile BeautyMode beautyMode = BeautyMode.UNDEFINED;
    private volatile boolean initialized;
    // The selection was put on the face once the SKU loaded (a consultation panel does it once).
    private volatile boolean applied;
    // The panel's page: 0 the SKU's series, 1 its items.
    private int page;

    public SkuUnit2(String skuId, List<PatternSku> patterns) {
        this.skuId = skuId;
        this.patterns = new ArrayList<>(patterns);
    }

    public String getSkuId() {
        return this.skuId;
    }

    public List<PatternSku> getPatterns() {
        return Collections.unmodifiableList(this.patterns);
    }

    public void setDefaultIntensity(int type, int intensity) {
        this.intensities.put(type, intensity);
    }

    // The SKU's setting for the asked type, its intensity filled in.
    public SkuItemInfo query(SkuItemInfo info) {
        Integer intensity = this.intensities.get(info.getType());
        return new SkuItemInfo.Builder().setType(info.getType())
                .setIntensity(intensity != null ? intensity : DEFAULT_INTENSITY).build();
    }

    private SkuUnit2(SkuControllerBuilder builder) {
        this("", new ArrayList<PatternSku>());
        this.callback = builder.callback;
        this.skuPanelView = builder.skuPanelView;
        this.seriesChangeListener = builder.seriesChangeListener;
        this.itemSubTypes = builder.itemSubTypes;
        this.options = builder.options;
        this.readOnly = builder.readOnly;
        this.shopButtonVisible = builder.shopButtonVisible;
        this.seriesEnabled = builder.seriesEnabled;
        this.consultation = builder.consultation;
        this.supportedModes = builder.supportedModes;
        this.seekBars = builder.seekBars;
        this.enabledCondition = builder.enabledCondition;
        this.defaultPatternGuid = builder.defaultPatternGuid;
        this.skuSetUnit = builder.skuSetUnit;
        this.singleColorModeResolver = builder.singleColorModeResolver;
    }

    /**
     * Loads the template's SKU from the stored SKU list: its palettes (one per item) and the
     * patterns they go with, then selects the template's item. Emits whether the SKU was found.
     */
    public Single<Boolean> load(final Template template) {
        return Single.fromCallable(() -> {
            // With no SKU named, the panel shows the first SKU of its feature of a sub type it lists;
            // a unit listing the feature's series (the camera's panels) shows each of them, the
            // named one too, the SKUs in their stored order.
            String skuGuid = template.getSkuGuid();
            SkuMetadata metadata = TextUtils.isEmpty(skuGuid) ? null
                    : SkuDao.getValidSku(AppContext.getReadableDatabase(), skuGuid, System.currentTimeMillis(), null);
            List<SkuMetadata> skus = new ArrayList<>();
            if (TextUtils.isEmpty(skuGuid) || seriesEnabled) {
                for (String guid : SkuDao.getSkuGuids(AppContext.getReadableDatabase(), template.getBeautyMode().getFeatureType().toString())) {
                    SkuMetadata candidate = guid.equals(skuGuid) ? metadata
                            : SkuDao.getValidSku(AppContext.getReadableDatabase(), guid, System.currentTimeMillis(), null);
                    if (candidate != null && (candidate == metadata || com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2.hasMatchingSubType(candidate, itemSubTypes)
                            && (!seriesEnabled || isSupported(candidate)))) {
                        skus.add(candidate);
                        if (!seriesEnabled) {
                            break;
                        }
                    }
                }
            }
            // In consultation mode the brand's downloaded SKUs of the sub types are listed, each
            // once, the template's first when it is one of them.
            List<SkuMetadata> downloaded = !getSkuOption() ? Collections.<SkuMetadata>emptyList()
                    : com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2.getSkuCacheDefault()
                    .getSkusByType(template.getBeautyMode().getFeatureType().toString(), itemSubTypes.toArray(new ItemSubType[0]));
            for (SkuMetadata sku : downloaded) {
                if (sku == downloaded.get(0) || sku.getGuid().equals(template.getSkuGuid())) {
                    metadata = sku;
                    skus.clear();
                    skus.addAll(downloaded);
                    skus.remove(sku);
                }
            }
            if (metadata != null && !skus.contains(metadata)) {
                skus.add(0, metadata);
            }
            metadata = metadata != null ? metadata : skus.isEmpty() ? null : skus.get(0);
            if (metadata != null && !isSupported(metadata)) {
                skus.remove(metadata);
                metadata = skus.isEmpty() ? null : skus.get(0);
            }
            SkuMetadata previous = skuMetadata;
            beautyMode = template.getBeautyMode();
            synchronized (this) {
                fill(metadata, skus);
                selectFromTemplate(template.getGuid());
                initialized = true;
            }
            if (seriesEnabled && previous != metadata && metadata != null) {
                seriesChangeListener.onSeriesChange(this, metadata, false);
            }
            return metadata != null;
        });
    }

    // The SKUs' items (one palette each) and the patterns they go with become the unit's.
    private synchronized void fill(SkuMetadata metadata, List<SkuMetadata> skus) {
        setSkuMetadata(metadata);
        palettes.clear();
        patterns.clear();
        for (SkuMetadata sku : skus) {
            List<SkuItem2> items = itemsOf(sku, beautyMode);
            palettes.addAll(items);
            for (SkuItem2 palette : items) {
                for (String patternGuid : PatternPaletteInfoDao.getPatternIds(AppContext.get(), palette.getPaletteGuid(), null)) {
                    if (!containsPattern(patternGuid)) {
                        patterns.add(new PatternSku(sku, patternGuid, beautyMode));
                    }
                }
            }
        }
    }

    // A SKU made for a mode the panel lists (any, when it names none).
    private boolean isSupported(SkuMetadata metadata) {
        return supportedModes == null || supportedModes.contains(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SupportedMode.of(metadata));
    }

    // One item per entry of the SKU, coloured by its installed palette (else the entry's colour, at
    // no intensity of its own, -1, which the panels fill with the SKU's default).
    static List<SkuItem2> itemsOf(SkuMetadata metadata, BeautyMode mode) {
        List<SkuItem2> items = new ArrayList<>();
        PatternSku sku = new PatternSku(metadata, "", mode);
        for (SkuMetadata.Entry entry : metadata.getEntries()) {
            String paletteGuid = entry.getItemGuid();
            List<YMKPrimitiveData.ColorValues> colors = PanelDataCenter.getColors(PanelDataCenter.getPalette(paletteGuid));
            if (colors.isEmpty() && !TextUtils.isEmpty(entry.getColor())) {
                colors.add(new YMKPrimitiveData.ColorValues(android.graphics.Color.parseColor("#" + entry.getColor()), -1));
            }
            SkuItem2 item = new SkuItem2(sku, new PatternSku(metadata, entry.getGuid(), mode), metadata,
                    metadata.getType(), paletteGuid, "", new YMKPrimitiveData.Palette(paletteGuid), colors);
            item.setName(entry.getName());
            items.add(item);
        }
        return items;
    }

    private PatternSku firstPatternOf(SkuItem2 palette) {
        for (String guid : PatternPaletteInfoDao.getPatternIds(AppContext.get(), palette.getPaletteGuid(), null)) {
            for (PatternSku pattern : patterns) {
                if (pattern.getGuid().equals(guid)) {
                    return pattern;
                }
            }
        }
        return patterns.isEmpty() ? PatternSku.DEFAULT : patterns.get(0);
    }

    private boolean containsPattern(String guid) {
        for (PatternSku pattern : patterns) {
            if (pattern.getGuid().equals(guid)) {
                return true;
            }
        }
        return false;
    }

    // The template's item is a palette entry or a pattern; anything else selects nothing.
    private void selectFromTemplate(String guid) {
        selectedPalette = SkuItem2.EMPTY;
        selectedPattern = PatternSku.DEFAULT;
        for (SkuItem2 palette : palettes) {
            if (palette.getGuid().equals(guid) || palette.getPaletteGuid().equals(guid)) {
                selectedPalette = palette;
            }
        }
        for (PatternSku pattern : patterns) {
            if (pattern.getGuid().equals(guid)) {
                selectedPattern = pattern;
            }
        }
        // A palette named alone goes on with its first own pattern, as a tapped one does.
        if (selectedPattern == PatternSku.DEFAULT && palettes.contains(selectedPalette)) {
            selectedPattern = firstPatternOf(selectedPalette);
        }
    }

    public SkuMetadata getSkuMetadata() {
        SkuMetadata metadata = skuMetadata;
        return metadata != null ? metadata : NO_METADATA;
    }

    public void setSkuMetadata(SkuMetadata metadata) {
        this.skuMetadata = metadata;
    }

    // The SKU type name (e.g. "lipstick"); empty when no SKU is loaded.
    public String getSkuType() {
        return getSkuMetadata().getType();
    }

    public PatternSku getSku() {
        return new PatternSku(getSkuMetadata(), "", null);
    }

    public String getSkuCategory() {
        return getSkuMetadata().getAttribute("category");
    }

    public SkuSeries getSkuSeries() {
        return new SkuSeries(ItemSubType.of(null, getSkuMetadata().getSubType()));
    }

    // The panel the SKU items are shown in, for SkuUnit's item actions.
    public SkuPanel getSkuSource() {
        if (callback instanceof SkuPanel) {
            return (SkuPanel) callback;
        }
        final View view = skuPanelView;
        return new SkuPanel() {
            @Override
            public Activity getActivity() {
                Context context = view != null ? view.getContext() : null;
                while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                return (Activity) context;
            }

            @Override
            public void startIntent(Intent intent) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.startActivity(intent);
                }
            }

            @Override
            public EventTracker getEventTracker() {
                return EventTracker.NONE;
            }
        };
    }

    // The panel under the names the consultation panels ask for it by.
    public SkuPanel getFeatureType() {
        return getSkuSource();
    }

    public SkuPanel getFeature() {
        return getSkuSource();
    }

    public SkuPanel getSkuSettings() {
        return getSkuSource();
    }

    public SkuPanel getSkuConfig() {
        return getSkuSource();
    }

    public Collection<ItemSubType> getItemSubTypes() {
        return itemSubTypes;
    }

    public Options getOptions() {
        return options;
    }

    /**
     * Whether SKU lookups take expired SKUs too: in consultation mode the brand's downloaded SKUs
     * are shown whatever their time window.
     */
    public static boolean getSkuOption() {
        return com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper.QuickLaunchSettings.isConsultationMode();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isShopButtonVisible() {
        return shopButtonVisible;
    }

    public boolean isConsultation() {
        return consultation;
    }

    public synchronized List<SkuItem2> getPalettes() {
        return new ArrayList<>(palettes);
    }

    // The palettes of so many colours (none counts as one); of two or more, those laid in the style
    // (upper and lower lip, else blended).
    public synchronized List<SkuItem2> getPalettes(int colorCount, YMKPrimitiveData.LipstickStyle.Style style) {
        List<SkuItem2> items = new ArrayList<>();
        for (SkuItem2 item : palettes) {
            boolean upperLower = PanelDataCenter.getLipstickStyle(item.getPaletteGuid()).getStyle() == YMKPrimitiveData.LipstickStyle.Style.UPPER_LOWER;
            if (Math.max(1, item.getPalette().getColorCount()) == colorCount
                    && (colorCount < 2 || upperLower == (style == YMKPrimitiveData.LipstickStyle.Style.UPPER_LOWER))) {
                items.add(item);
            }
        }
        return items;
    }

    // Every pattern of the SKU, whatever palette is chosen.
    public synchronized List<PatternSku> getAllPatterns() {
        return new ArrayList<>(patterns);
    }

    // The patterns the SKU offers when nothing is chosen: all of them.
    public synchronized List<PatternSku> getDefaultPatterns() {
        return new ArrayList<>(patterns);
    }

    public synchronized SkuItem2 getSelectedPalette() {
        return selectedPalette;
    }

    public synchronized SkuItem2 getSelectedItem() {
        return selectedPalette;
    }

    public synchronized PatternSku getSelectedPattern() {
        return selectedPattern;
    }

    // The item a colour goes on with: the chosen one while the SKU has it, else (with
    // toFirst) the SKU's first, which becomes the chosen one.
    public synchronized SkuItem2 resolveSelectedColor(boolean toFirst) {
        if (toFirst && !palettes.contains(selectedPalette) && !palettes.isEmpty()) {
            selectedPalette = palettes.get(0);
        }
        return selectedPalette;
    }

    // A user's choice; remembered so restorePickedItem can bring it back.
    public void setPalette(SkuItem2 palette) {
        int position;
        synchronized (this) {
            selectedPalette = palette != null ? palette : SkuItem2.EMPTY;
            pickedPalette = selectedPalette;
            position = palettes.indexOf(selectedPalette);
            // A palette goes on with a pattern: unless the user chose one of its SKU, its first own
            // pattern (the SKU's first when it names none); its SKU becomes the unit's.
            if (position >= 0 && (pickedPattern == null && !patterns.contains(selectedPattern)
                    || !selectedPattern.isBuiltIn() && !selectedPattern.getSkuGuid().equals(selectedPalette.getSkuGuid()))) {
                selectedPattern = firstPatternOf(selectedPalette);
            }
            if (position >= 0) {
                skuMetadata = selectedPalette.getMetadata();
            }
        }
        if (callback != null) {
            callback.onItemSelected(this, position);
        }
    }

    /**
     * The strength a SKU item starts at: the SKU's own ("intensity"), else the given default.
     */
    public SkuConfig getDefaultSetting(SkuConfig fallback) {
        String intensity = getSkuMetadata().getAttribute("intensity");
        try {
            return TextUtils.isEmpty(intensity) ? fallback : new SkuConfig.SkuConfigBuilder().intensity(Integer.parseInt(intensity))
                    .sizeIntensity(fallback.getSizeIntensity()).build();
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * The strengths of a panel's two bars, colour and shape: a SKU that names the strength its
     * items start at sets the colour's.
     */
    public SeekValues adjustSeekValues(SeekValues values) {
        if (!hasDefaultIntensity()) {
            return values;
        }
        int intensity = getDefaultSetting(new SkuConfig.SkuConfigBuilder().intensity(values.getIntensity()).build()).getIntensity();
        return new SeekValues.SeekValuesBuilder().setIntensity(intensity).setShape(values.getShape()).build();
    }

    // The user chose another SKU of the feature: its items are loaded, then the panel is told.
    public void selectSku(SkuMetadata metadata) {
        load(new Template(BeautyMode.valueOfDeepLinkType(metadata.getType()), null, metadata.getGuid(), ""))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(found -> seriesChangeListener.onSeriesChange(this, getSkuMetadata(), true), com.pf.common.rx.RxSchedulers.ERROR_LOGGER);
    }

    /**
     * The SKU panel of an editing panel (its R.id.skuSeriesGridView, when it has one): the SKUs of
     * the loaded feature, the unit's own chosen. The one tapped becomes the unit's SKU (selectSku).
     */
    public void showSeries(Activity activity, View panelView) {
        RecyclerView list = panelView != null ? panelView.findViewById(R.id.skuSeriesGridView) : null;
        if (list == null) {
            return;
        }
        String type = beautyMode.getFeatureType().toString();
        List<SkuPanel.SeriesItem> series = new ArrayList<>();
        for (SkuMetadata sku : com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuMetadataUtils.getSkuMetadataList(
                SkuDao.getSkuGuids(AppContext.getReadableDatabase(), type), type)) {
            if (com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2.hasMatchingSubType(sku, itemSubTypes)) {
                series.add(new SkuPanel.SeriesItem(sku, true, sku.getThumbnail(), sku.getName()));
            }
        }
        final SkuSeriesAdapter adapter = new SkuSeriesAdapter(activity, series, R.layout.item_live_one_brand_sku_series, true);
        adapter.setOnTriggerListener(0, holder -> {
            adapter.setSelectedPosition(holder.getItemPosition());
            selectSku(adapter.getItem(holder.getItemPosition()).metadata);
            return true;
        });
        adapter.setSelectedPosition(adapter.indexOfSkuMetadata(getSkuMetadata()));
        list.setAdapter(adapter);
    }

    // The bound strength bars show.
    public void showSliders() {
        for (com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit bar : seekBars.values()) {
            bar.setVisibility(View.VISIBLE);
        }
    }

    /** The values of a panel's colour and shape bars. */
    public static final class SeekValues {
        private final int intensity;
        private final int shape;

        private SeekValues(SeekValuesBuilder builder) {
            this.intensity = builder.intensity;
            this.shape = builder.shape;
        }

        public int getIntensity() {
            return intensity;
        }

        public int getShape() {
            return shape;
        }

        public static final class SeekValuesBuilder {
            private int intensity;
            private int shape;

            public SeekValuesBuilder setIntensity(int intensity) {
                this.intensity = intensity;
                return this;
            }

            public SeekValuesBuilder setShape(int shape) {
                this.shape = shape;
                return this;
            }

            public SeekValues build() {
                return new SeekValues(this);
            }
        }
    }

    // Whether the SKU names the strength its items start at.
    public boolean hasDefaultIntensity() {
        return !TextUtils.isEmpty(getSkuMetadata().getAttribute("intensity"));
    }

    // Selects what a panel shows before anything is tapped: the first palette and, when the
    // palette has none of its own, the first pattern.
    public void applyDefaultSelection() {
        synchronized (this) {
            selectedPalette = palettes.isEmpty() ? SkuItem2.EMPTY : palettes.get(0);
            // The hair panel starts on the first item of the category it shows.
            if (singleColorModeResolver != null && !getPaletteItems(singleColorModeResolver.isSingleColorMode() ? 1 : 2).isEmpty()) {
                selectedPalette = getPaletteItems(singleColorModeResolver.isSingleColorMode() ? 1 : 2).get(0);
            }
            if (PatternSku.DEFAULT.equals(selectedPattern) || !patterns.contains(selectedPattern)) {
                selectedPattern = patterns.isEmpty() ? PatternSku.DEFAULT : patterns.get(0);
            }
            pickedPalette = null;
            pickedPattern = null;
        }
    }

    // Selects the item the session's edit of the feature being edited names.
    public io.reactivex.Completable restore(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.SessionState state) {
        return io.reactivex.Completable.fromAction(() -> {
            com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter center = state.getEditCenter();
            com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter.ColorEditData edit = center != null ? center.getColorData() : null;
            synchronized (this) {
                selectFromTemplate(edit != null ? edit.getPaletteGuid() : "");
            }
        });
    }

    /**
     * How a SKU item is set up when chosen: its strength.
     */
    public static final class SkuConfig {
        private final int intensity;
        private final int sizeIntensity;

        private SkuConfig(SkuConfigBuilder builder) {
            this.intensity = builder.intensity;
            this.sizeIntensity = builder.sizeIntensity;
        }

        public int getIntensity() {
            return intensity;
        }

        // The size a pattern starts at (the eye colour's lens).
        public int getSizeIntensity() {
            return sizeIntensity;
        }

        public static final class SkuConfigBuilder {
            private int intensity;
            private int sizeIntensity;

            public SkuConfigBuilder intensity(int intensity) {
                this.intensity = intensity;
                return this;
            }

            public SkuConfigBuilder sizeIntensity(int sizeIntensity) {
                this.sizeIntensity = sizeIntensity;
                return this;
            }

            public SkuConfig build() {
                return new SkuConfig(this);
            }
        }
    }

    public void setPattern(PatternSku pattern) {
        synchronized (this) {
            selectedPattern = pattern != null ? pattern : PatternSku.DEFAULT;
            pickedPattern = selectedPattern;
        }
        updateSeekBars();
    }

    // Whether the panel shows the app's own items rather than a brand's SKU.
    public boolean isDefaultSku() {
        return isUnitSku(getSkuMetadata().getGuid());
    }

    /**
     * Chooses the pattern an item starts with: the SKU's first one (or none when it has none, or
     * when toFirst is false). Returns the pattern chosen.
     */
    public PatternSku resetPattern(boolean toFirst) {
        PatternSku pattern;
        synchronized (this) {
            pattern = toFirst && !patterns.isEmpty() ? patterns.get(0) : PatternSku.DEFAULT;
        }
        setPattern(pattern);
        return pattern;
    }

    // Whether a SKU of the feature was found for the panel to show.
    public boolean hasValidSku() {
        return skuMetadata != null;
    }

    /**
     * Starts the unit: from now on the bound strength bars follow the enabled condition each time
     * a pattern is chosen.
     */
    public SkuUnit2 start() {
        started = true;
        return this;
    }

    // Bars a panel makes once the unit is there, in order (0 the first).
    public void bindSeekBars(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit... bars) {
        for (int i = 0; i < bars.length; i++) {
            seekBars.put(i, bars[i]);
        }
        updateSeekBars();
    }

    // The bound bars are usable only while the builder's condition holds (say, a pattern is chosen).
    private void updateSeekBars() {
        if (!started) {
            return;
        }
        boolean enabled = enabledCondition.isEnabled();
        for (com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit bar : seekBars.values()) {
            bar.setEnabled(enabled);
        }
    }

    /**
     * Whether the panel's strength bars can be used.
     */
    public interface EnabledCondition {
        EnabledCondition ALWAYS = () -> true;

        boolean isEnabled();
    }

    public synchronized void clearPalette() {
        selectedPalette = SkuItem2.EMPTY;
    }

    public synchronized void setPaletteChanged(boolean changed) {
        paletteChanged = changed;
    }

    public synchronized boolean isPaletteChanged() {
        return paletteChanged;
    }

    public synchronized boolean hasPickedItem() {
        return pickedPalette != null || pickedPattern != null;
    }

    public synchronized void restorePickedItem() {
        if (pickedPalette != null) {
            selectedPalette = pickedPalette;
        }
        if (pickedPattern != null) {
            selectedPattern = pickedPattern;
        }
    }

    /**
     * No item chosen, with the pattern a colour goes on when one is tapped: the panel's default
     * pattern where the SKU has it, else the SKU's first.
     */
    public synchronized void resetToDefault() {
        reset();
        for (PatternSku pattern : patterns) {
            if (pattern.getGuid().equals(defaultPatternGuid) || PatternSku.DEFAULT.equals(selectedPattern)) {
                selectedPattern = pattern;
            }
        }
    }

    // Forgets the selection and what was picked.
    public synchronized void reset() {
        selectedPalette = SkuItem2.EMPTY;
        selectedPattern = PatternSku.DEFAULT;
        pickedPalette = null;
        pickedPattern = null;
        paletteChanged = false;
    }

    // SKUs without shop data (no SKU, the perfect style, SKU sets) cannot be bought.
    public boolean isNonShoppingSku() {
        SkuMetadata metadata = skuMetadata;
        return metadata == null || isUnitSku(metadata.getGuid());
    }

    // The brand number indicator shows how many items the SKU has, when it has more than one.
    public synchronized boolean hasIndicator() {
        return palettes.size() > 1;
    }

    public synchronized int getIndicatorCount() {
        return palettes.size();
    }

    public synchronized boolean isPatternSelectable() {
        return patterns.size() > 1;
    }

    // Asks the panel to show the current selection again.
    public void updateSelection() {
        if (callback != null) {
            callback.onStepChanged(this, STEP_SELECTION);
        }
    }

    // The SKU list changed: the panel shows the unit's selection again.
    public void refresh() {
        updateSelection();
    }

    public void onPanelVisible() {
        updateSelection();
    }

    // The placeholder SKUs (none, the perfect style, SKU sets) stand for no real SKU and never expire.
    public static boolean isUnitSku(String skuGuid) {
        return NO_SKU_ID.equals(skuGuid) || PERFECT_SKU_ID.equals(skuGuid) || SKU_SET_SKU_ID.equals(skuGuid);
    }

    // The position of the item with the guid in the list; -1 when none has it.
    public static int indexOf(List<SkuItem2> items, String guid) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getGuid().equals(guid)) {
                return i;
            }
        }
        return -1;
    }

    public static void addSkuGuid(String guid) {
        skuGuids.add(guid);
    }

    public static boolean containsSkuGuid(String guid) {
        return skuGuids.contains(guid);
    }

    public static void clearSkuGuids() {
        skuGuids.clear();
    }

    public static void addPatternSkuGuid(String guid) {
        patternSkuGuids.add(guid);
    }

    public static boolean containsPatternSkuGuid(String guid) {
        return patternSkuGuids.contains(guid);
    }

    public static void clearPatternSkuGuids() {
        patternSkuGuids.clear();
    }

    public static void addItemGuid(String guid) {
        itemGuids.add(guid);
    }

    public static boolean containsItemGuid(String guid) {
        return itemGuids.contains(guid);
    }

    public static void clearItemGuids() {
        itemGuids.clear();
    }

    public static void preselectSku(String skuGuid) {
        preselectedSkuGuid = skuGuid;
    }

    // The preselected SKU, once; null when none is waiting.
    public static String takePreselectedSku() {
        String guid = preselectedSkuGuid;
        preselectedSkuGuid = null;
        return guid;
    }

    public static void checkSkuGuid(String skuGuid) {
        if (TextUtils.isEmpty(skuGuid)) {
            throw new IllegalArgumentException("empty sku guid");
        }
    }

    // The first item of the stored SKU; empty when the SKU is unknown or has no items.
    /**
     * Whether the SKU belongs to a luxury series, which the palettes and series strips draw with
     * their own backgrounds. The service marks such SKUs with a "luxury" flag.
     */
    public static boolean isLuxury(SkuMetadata sku) {
        return sku != null && "true".equalsIgnoreCase(sku.getAttribute("luxury"));
    }

    public static String getDefaultItemGuid(String skuGuid) {
        if (TextUtils.isEmpty(skuGuid) || isUnitSku(skuGuid)) {
            return "";
        }
        SkuMetadata sku = SkuDao.getValidSku(AppContext.getReadableDatabase(), skuGuid, System.currentTimeMillis(), null);
        return sku != null && !sku.getEntries().isEmpty() ? sku.getEntries().get(0).getGuid() : "";
    }

    // The cache key a SKU's metadata is stored under: that of the current SKU session.
    public static String getMetadataKey(String skuGuid) {
        return SkuSessionIds.current();
    }

    public boolean hasSku() {
        return hasValidSku();
    }

    public boolean isInitialized() {
        return initialized;
    }

    // An item of the SKU (not none) is chosen.
    public synchronized boolean isSkuSelected() {
        return selectedPalette != SkuItem2.EMPTY;
    }

    public boolean isApplied() {
        return applied;
    }

    // The item the panel starts with (the first one, when none was chosen) counts as applied.
    public void applySelected() {
        synchronized (this) {
            if (selectedPalette == SkuItem2.EMPTY) {
                applyDefaultSelection();
            }
        }
        applied = true;
    }

    public void setSkuItem(SkuItem2 item) {
        synchronized (this) {
            selectedPalette = item != null ? item : SkuItem2.EMPTY;
        }
    }

    public void setPatternSku(PatternSku pattern) {
        synchronized (this) {
            selectedPattern = pattern != null ? pattern : PatternSku.DEFAULT;
        }
    }

    // The hair dye panels' SKU sets; null where the panel lists none.
    private SkuSetUnit skuSetUnit;

    public SkuSetUnit getSkuSetUnit() {
        return skuSetUnit;
    }

    public void setSkuSetUnit(SkuSetUnit skuSetUnit) {
        this.skuSetUnit = skuSetUnit;
    }

    // SKU set mode: the chosen item stands for the set the SKU set unit has chosen; its SKU is the
    // sets' placeholder SKU.
    public void enterSkuSetMode() {
        SkuSetUnit.SkuSetHolder holder = skuSetUnit.getCurrentSkuSetLocked();
        SkuMetadata metadata = SkuSetUnit.getSkuMetadata(holder);
        PatternSku sku = new PatternSku(metadata, "", beautyMode);
        setPalette(new SkuItem2(sku, new PatternSku(metadata, holder.getSkuSet().getId(), beautyMode), metadata,
                metadata.getType(), "", "", new YMKPrimitiveData.Palette(""), Collections.<YMKPrimitiveData.ColorValues>emptyList()));
    }

    // A SKU with items of more than one colour (two-colour hair styles).
    public synchronized boolean isMultiColorSku() {
        for (SkuItem2 item : palettes) {
            if (item.getColors().size() > 1) {
                return true;
            }
        }
        return false;
    }

    // The none row, then the items of the given number of colours.
    public synchronized List<SkuItem2> getItems(int colorCount) {
        List<SkuItem2> items = new ArrayList<>();
        items.add(SkuItem2.NONE);
        for (SkuItem2 item : palettes) {
            if (Math.max(1, item.getColors().size()) == colorCount) {
                items.add(item);
            }
        }
        return items;
    }

    // The chosen item's style can't be changed when its colours can't.
    public synchronized boolean isStyleLocked() {
        return !selectedPalette.isColorAdjustable();
    }

    /**
     * The strengths a colour starts at on the colour and shine bars; 50 each unless given.
     */
    public static final class SeekBarValues {
        private final int color;
        private final int shine;

        SeekBarValues(Builder builder) {
            this.color = builder.color;
            this.shine = builder.shine;
        }

        public int getColor() {
            return color;
        }

        public int getShine() {
            return shine;
        }

        public static final class Builder {
            private int color = DEFAULT_INTENSITY;
            private int shine = DEFAULT_INTENSITY;

            public Builder color(int color) {
                this.color = color;
                return this;
            }

            public Builder shine(int shine) {
                this.shine = shine;
                return this;
            }

            public SeekBarValues build() {
                return new SeekBarValues(this);
            }
        }
    }

    // Leaves SKU set mode: no set is chosen any more.
    public void resetSkuSet() {
        if (skuSetUnit != null) {
            skuSetUnit.reset();
        }
    }

    // Forgets the selection; the panel applies anew next time.
    public void resetSelection() {
        reset();
        applied = false;
    }

    // The item the user chose (a palette row).
    public SkuItem2 getSelectedSku() {
        return getSelectedPalette();
    }

    public void selectSku(SkuItem2 item) {
        setPalette(item);
    }



    // The items of every SKU the unit lists.
    public synchronized List<SkuItem2> getAllSkuItems() {
        return new ArrayList<>(palettes);
    }

    public List<SkuItem2> getPaletteItems() {
        return getPalettes();
    }

    // The items of one colour, or of two (the two-colour hair dyes).
    public synchronized List<SkuItem2> getPaletteItems(int colorCount) {
        List<SkuItem2> items = new ArrayList<>();
        for (SkuItem2 item : palettes) {
            if ((item.getPalette().getColorCount() >= 2) == (colorCount >= 2)) {
                items.add(item);
            }
        }
        return items;
    }

    // The SKU has two-colour items besides its one-colour ones to switch between.
    public boolean supportsMultiColor() {
        return !getPaletteItems(2).isEmpty();
    }

    // The items of the SKU with the guid: the unit's own SKU's, else the stored SKU's.
    public List<SkuItem2> getSkuItems(String skuGuid) {
        SkuMetadata metadata = skuMetadata;
        if (metadata != null && metadata.getGuid().equals(skuGuid)) {
            return getPalettes();
        }
        SkuMetadata other = TextUtils.isEmpty(skuGuid) ? null
                : SkuDao.getValidSku(AppContext.getReadableDatabase(), skuGuid, System.currentTimeMillis(), null);
        return other != null ? itemsOf(other, beautyMode) : new ArrayList<SkuItem2>();
    }

    public String getSelectedSkuGuid() {
        return getSkuMetadata().getGuid();
    }

    public void setSelectedItem(SkuItem2 item) {
        setPalette(item);
    }

    // The user (rather than the unit) chose the item.
    public void setUserSelected(boolean userSelected) {
        if (!userSelected) {
            synchronized (this) {
                pickedPalette = null;
                pickedPattern = null;
            }
        }
    }

    public PatternSku getSelectedPatternItem() {
        return getSelectedPattern();
    }

    // Back from the SKU's items to its series.
    public void goBack() {
        int previous;
        synchronized (this) {
            previous = page;
            page = 0;
        }
        if (previous != 0 && callback instanceof SkuUnit.SkuUnitCallback) {
            ((SkuUnit.SkuUnitCallback) callback).onFlipperPageChanged(this, previous);
        }
    }

    /** A blush SKU's palette, whose colours the blush is drawn with. */
    public static class BlushSkuItem {
        private final SkuMetadata sku;
        private final String paletteGuid;

        public BlushSkuItem(SkuMetadata sku, String paletteGuid) {
            this.sku = sku;
            this.paletteGuid = paletteGuid;
        }

        // Copies, so a caller may change their strength; the SKU's colour of the palette when it isn't installed.
        public List<YMKPrimitiveData.ColorValues> getColorValues() {
            List<YMKPrimitiveData.ColorValues> values = new ArrayList<>();
            for (YMKPrimitiveData.ColorValues color : PanelDataCenter.getColorPalette(paletteGuid).getColors()) {
                values.add(new YMKPrimitiveData.ColorValues(color));
            }
            String hex = values.isEmpty() && sku != null ? sku.getPaletteColorMap().get(paletteGuid) : null;
            if (hex != null) {
                values.add(new YMKPrimitiveData.ColorValues(android.graphics.Color.parseColor("#" + hex)));
            }
            return values;
        }
    }

    /** The sub type a feature's SKU items have when they name none: contours have both parts. */
    public static ItemSubType subTypeOf(BeautyMode type) {
        return type == BeautyMode.FACE_CONTOUR ? ItemSubType.HIGHLIGHT_CONTOUR : ItemSubType.NONE;
    }

    /**
     * One pattern (or palette) of a SKU: the SKU it belongs to, its feature type and its guid.
     */
    public static class PatternSku {
        public static final PatternSku DEFAULT = new PatternSku("", "");
        public static final PatternSku ROOT = new PatternSku("", "");
        // The pattern a panel selects when nothing else is chosen.
        public static final PatternSku defaultPattern = DEFAULT;
        // No pattern chosen; the same instance as DEFAULT, so identity checks agree.
        public static final PatternSku NONE = DEFAULT;

        private final String skuGuid;
        private final String typeName;
        private final String guid;

        public PatternSku(SkuMetadata sku, String guid, BeautyMode beautyMode) {
            this.skuGuid = sku != null ? sku.getGuid() : "";
            this.typeName = sku != null && !TextUtils.isEmpty(sku.getType()) ? sku.getType()
                    : beautyMode != null ? beautyMode.getFeatureType().toString() : "";
            this.guid = guid != null ? guid : "";
        }

        public PatternSku(String typeName, String guid) {
            this.skuGuid = "";
            this.typeName = typeName != null ? typeName : "";
            this.guid = guid != null ? guid : "";
        }

        public String getSkuGuid() {
            return skuGuid;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getGuid() {
            return guid;
        }

        public String getSkuItemGuid() {
            return guid;
        }

        // Built-in patterns come with the app rather than with a SKU.
        public boolean isBuiltIn() {
            return TextUtils.isEmpty(skuGuid);
        }

        // No pattern is the engine's default one (the same instance each time).
        public YMKPrimitiveData.PrimitivePattern getPattern() {
            return guid.isEmpty() ? YMKPrimitiveData.PrimitivePattern.DEFAULT : new YMKPrimitiveData.PrimitivePattern(guid, 1);
        }

        public YMKPrimitiveData.PrimitivePattern getPrimitiveData() {
            return getPattern();
        }

        // The engine's data of the pattern.
        public YMKPrimitiveData.Pattern getPatternData() {
            return getPattern();
        }

        // What the user may change of an accessory item; its SKU turns each off with "false".
        public boolean isColorAdjustable() {
            return isAllowed("colorAdjustable");
        }

        public boolean isSizeAdjustable() {
            return isAllowed("sizeAdjustable");
        }

        public boolean isPositionAdjustable() {
            return isAllowed("positionAdjustable");
        }

        // A wig item the user may move or size, colour, or shape to their own.
        public boolean isAdjustable() {
            return isSizeAdjustable() || isPositionAdjustable();
        }

        public boolean isEditable() {
            return isColorAdjustable();
        }

        public boolean isCustomizable() {
            return isAllowed("customizable");
        }

        private boolean isAllowed(String key) {
            return !TextUtils.isEmpty(skuGuid) && !"false".equalsIgnoreCase(
                    com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2.getSkuCacheDefault().getSkuAttribute(skuGuid, key, false));
        }

        // Whether palettes of its own go with the pattern (else any palette of the SKU does).
        public boolean hasLinkedPalette() {
            return !TextUtils.isEmpty(guid)
                    && !PatternPaletteInfoDao.getPaletteIds(AppContext.get(), guid, null).isEmpty();
        }

        // The row without a pattern (the original look) can stand for "none".
        public boolean supportsNone() {
            return TextUtils.isEmpty(guid);
        }
    }

    /**
     * A SKU item a panel lists: the SKU, the chosen item of it and the shop links the SKU gives.
     */
    public static class SkuItem<T extends PatternSku> {
        private final PatternSku sku;
        private final T skuItem;
        private final SkuMetadata metadata;

        public SkuItem(PatternSku sku, T skuItem, SkuMetadata metadata) {
            this.sku = sku;
            this.skuItem = skuItem;
            this.metadata = metadata;
        }

        public PatternSku getSku() {
            return sku;
        }

        public T getSkuItem() {
            return skuItem;
        }

        public SkuMetadata getMetadata() {
            return metadata;
        }

        public String getSkuGuid() {
            return metadata != null ? metadata.getGuid() : sku.getSkuGuid();
        }

        public String getItemGuid() {
            return skuItem.getGuid();
        }

        public T getItem() {
            return skuItem;
        }

        // The feature of the SKU, from its type name.
        public BeautyMode getType() {
            return BeautyMode.valueOfDeepLinkType(metadata != null && !TextUtils.isEmpty(metadata.getType()) ? metadata.getType() : sku.getTypeName());
        }

        public String getSkuItemGuid() {
            return getItemGuid();
        }

        public String getCategory() {
            return attribute("category");
        }

        private String attribute(String key) {
            return metadata != null ? metadata.getAttribute(key) : "";
        }

        // A link the SKU gives; null when it gives none or an invalid one.
        private URI link(String key) {
            String value = attribute(key);
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            try {
                return new URI(value);
            } catch (URISyntaxException e) {
                return null;
            }
        }

        public URI getPurchaseUrl() {
            return link("purchaseUrl");
        }

        public URI getFreeSampleUrl() {
            return link("freeSampleUrl");
        }

        public URI getMoreInfoUrl() {
            return link("moreInfoUrl");
        }

        public String getBeautyCircleLink() {
            return attribute("beautyCircleLink");
        }

        public boolean hasWebShop() {
            return "true".equalsIgnoreCase(attribute("webShop"));
        }

        public boolean isFullWebShop() {
            return "true".equalsIgnoreCase(attribute("fullWebShop"));
        }

        // Whether the SKU offers more choices on its selected swatch: an edit page, colours or
        // styles.
        public boolean hasEditOption() {
            return "true".equalsIgnoreCase(attribute("editOption"));
        }

        public boolean hasColorOption() {
            return "true".equalsIgnoreCase(attribute("colorOption"));
        }

        public boolean hasStyleOption() {
            return "true".equalsIgnoreCase(attribute("styleOption"));
        }

        // Whether the SKU's colors come in a shimmer finish the user may switch on.
        public boolean supportsShimmer() {
            return "true".equalsIgnoreCase(attribute("shimmer"));
        }
    }

    /**
     * A palette row of a SKU. The "none" item takes the effect off and has no palette.
     */
    public static class SkuItem2 extends SkuItem<PatternSku> {
        // Stands for no item; compared by identity.
        public static final SkuItem2 EMPTY = new SkuItem2(PatternSku.DEFAULT, "");
        // The item a panel selects when nothing else is chosen.
        public static final SkuItem2 defaultItem = EMPTY;
        // No item chosen; the same instance as EMPTY.
        public static final SkuItem2 NONE = EMPTY;

        private final boolean none;
        private final String typeKey;
        private final String paletteGuid;
        private final String subGuid;
        private final Object paletteData;
        // The item's colours; the same palette object for every caller, so colours set on it stay.
        private final YMKPrimitiveData.PrimitiveColorPalette palette;
        private String selectedTag = "";
        private String name = "";

        public SkuItem2(PatternSku sku, PatternSku item, SkuMetadata metadata, String typeKey, String paletteGuid,
                        String subGuid, Object paletteData, List<YMKPrimitiveData.ColorValues> colors) {
            super(sku, item, metadata);
            this.none = false;
            this.typeKey = typeKey;
            this.paletteGuid = paletteGuid;
            this.subGuid = subGuid;
            this.paletteData = paletteData;
            this.palette = new YMKPrimitiveData.PrimitiveColorPalette(paletteGuid, colors);
        }

        private SkuItem2(PatternSku sku, String typeKey) {
            super(sku, PatternSku.DEFAULT, null);
            this.none = true;
            this.typeKey = typeKey;
            this.paletteGuid = "";
            this.subGuid = "";
            this.paletteData = null;
            this.palette = new YMKPrimitiveData.PrimitiveColorPalette("", Collections.<YMKPrimitiveData.ColorValues>emptyList());
        }

        public static SkuItem2 none(PatternSku sku, String typeKey) {
            return new SkuItem2(sku, typeKey);
        }

        public boolean isNone() {
            return this.none;
        }

        public String getGuid() {
            return getItemGuid();
        }

        public String getTypeKey() {
            return this.typeKey;
        }

        public String getPaletteGuid() {
            return this.paletteGuid;
        }

        public String getSubGuid() {
            return this.subGuid;
        }

        public Object getPaletteData() {
            return this.paletteData;
        }

        public List<YMKPrimitiveData.ColorValues> getColors() {
            return this.palette.getColors();
        }

        // The name shown on the swatch; "" when the item has none.
        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name == null ? "" : name;
        }

        public void setLipstickName(String name) {
            setName(name);
        }

        public List<YMKPrimitiveData.ColorValues> getColorValues() {
            return getColors();
        }

        public List<YMKPrimitiveData.ColorValues> getPaletteColors() {
            return getColors();
        }

        // The palette the item's colours come from.
        public String getColorGuid() {
            return getPaletteGuid();
        }

        // The colours of the palette in use, by index; all of them unless the SKU names some.
        public List<Integer> getColorIndices() {
            List<Integer> indices = new ArrayList<>();
            for (int i = 0; i < this.palette.getColorCount(); ++i) {
                indices.add(i);
            }
            return indices;
        }

        public YMKPrimitiveData.PrimitiveColorPalette getPalette() {
            this.palette.setColorIndices(getColorIndices());
            return this.palette;
        }

        // The engine's data of the item: its palette.
        public YMKPrimitiveData.PrimitiveColorPalette getPrimitive() {
            return getPalette();
        }

        // The brand the item's SKU is sold under; "" for an item without a SKU.
        public String getVendor() {
            return getMetadata() != null ? getMetadata().getBrand() : "";
        }

        public String getPatternGuid() {
            return getSkuItem().getGuid();
        }

        private boolean flag(String key) {
            return getMetadata() == null || !"false".equalsIgnoreCase(getMetadata().getAttribute(key));
        }

        // What the user may change; the SKU turns each off with "false".
        public boolean isColorAdjustable() {
            return flag("colorAdjustable");
        }

        public boolean isIntensityAdjustable() {
            return flag("intensityAdjustable");
        }

        public boolean isPatternAdjustable() {
            return flag("patternAdjustable");
        }

        // Items the user made (custom colours) come with no SKU.
        public boolean isCustom() {
            return !this.none && getMetadata() == null && TextUtils.isEmpty(getSkuGuid());
        }

        public String getSelectedTag() {
            return this.selectedTag;
        }

        // The item as the shade finder and the product info know it: by its guid.
        public SkuItem2 getSkuInfo() {
            return this;
        }

        public SkuItem2 getInfo() {
            return this;
        }

        public String getId() {
            return getGuid();
        }

        public void setSelectedTag(String selectedTag) {
            this.selectedTag = selectedTag;
        }
    }

    /**
     * An effect type of the SKU and its intensity.
     */
    public static final class SkuItemInfo {
        private final int type;
        private final int intensity;

        private SkuItemInfo(Builder builder) {
            this.type = builder.type;
            this.intensity = builder.intensity;
        }

        public int getType() {
            return this.type;
        }

        public int getIntensity() {
            return this.intensity;
        }

        public static final class Builder {
            private int type;
            private int intensity = -1;

            public Builder setType(int type) {
                this.type = type;
                return this;
            }

            public Builder setIntensity(int intensity) {
                this.intensity = intensity;
                return this;
            }

            public SkuItemInfo build() {
                return new SkuItemInfo(this);
            }
        }
    }

    /**
     * The sub type (series) of the loaded SKU.
     */
    public static final class SkuSeries {
        private final ItemSubType subType;

        SkuSeries(ItemSubType subType) {
            this.subType = subType;
        }

        public ItemSubType getSubType() {
            return subType;
        }
    }

    /**
     * Flags of how the unit treats its SKU.
     */
    public static final class Options {
        private boolean perfectSku;

        // The SKU stands for the perfect style rather than a product.
        public Options markPerfectSku() {
            perfectSku = true;
            return this;
        }

        public boolean isPerfectSku() {
            return perfectSku;
        }
    }

    // The unit stops: its bars no longer follow the enabled condition (the reverse of start).
    public SkuUnit2 finish() {
        started = false;
        return this;
    }

    // The unit is the mascara one of the eyelashes panel.
    public boolean isMascara() {
        return itemSubTypes.contains(ItemSubType.MASCARA);
    }

    public synchronized boolean isNothingSelected() {
        return selectedPalette == SkuItem2.EMPTY || selectedPalette.isNone();
    }

    // Loads the unit's items unless it has them (reload asks again); the listener hears how it went.
    public void initItems(boolean reload, Listener listener) {
        if (initialized && !reload) {
            listener.onSuccess();
            return;
        }
        SkuMetadata metadata = skuMetadata;
        load(new Template(beautyMode, ItemSubType.NONE, metadata != null ? metadata.getGuid() : "", getSelectedItem().getGuid()))
                .subscribe(found -> {
                    if (found) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure();
                    }
                }, e -> listener.onFailure());
    }

    // The SKU list may have changed: the items are loaded again when forced.
    public void updateItems(boolean force, Listener listener) {
        initItems(force, listener);
    }

    // The strength the SKU sets for its items; the asked one when it sets none.
    public Single<Integer> queryIntensity(IntensityQuery query) {
        return Single.fromCallable(() -> hasDefaultIntensity()
                ? Integer.parseInt(getSkuMetadata().getAttribute("intensity")) : query.intensity);
    }

    public static final class IntensityQuery {
        final int intensity;

        IntensityQuery(int intensity) {
            this.intensity = intensity;
        }

        public static final class Builder {
            private int intensity = DEFAULT_INTENSITY;

            public Builder intensity(int intensity) {
                this.intensity = intensity;
                return this;
            }

            public IntensityQuery build() {
                return new IntensityQuery(intensity);
            }
        }
    }

    /**
     * Told whether the unit's items loaded.
     */
    public interface Listener {
        void onSuccess();

        void onFailure();
    }

    /**
     * The panel that owns a unit; told when the unit's selection should be shown again.
     */
    public interface SkuUnitCallback {
        void onStepChanged(SkuUnit2 unit, int step);

        // The user's item of the unit changed; its position among the unit's items.
        default void onItemSelected(SkuUnit2 unit, int position) {
        }
    }

    /**
     * Told when the unit's SKU panel is shown or hidden (View visibility values).
     */
    public interface VisibilityListener {
        void onVisibilityChanged(SkuUnit2 unit, int visibility);
    }

    /**
     * Told when the unit switches to another SKU of the series.
     */
    public interface SeriesChangeListener {
        SeriesChangeListener IGNORE = (unit, metadata, applySeries) -> {
        };

        void onSeriesChange(SkuUnit2 unit, SkuMetadata pendingMetadata, boolean applySeries);
    }

    /**
     * Builds the unit a panel works with.
     */
    public static class SkuControllerBuilder {
        private final SkuUnitCallback callback;
        private View skuPanelView;
        private SeriesChangeListener seriesChangeListener = SeriesChangeListener.IGNORE;
        private Collection<ItemSubType> itemSubTypes = Collections.emptyList();
        private final Options options = new Options();
        private boolean readOnly;
        private boolean shopButtonVisible = true;
        private boolean seriesEnabled;
        private boolean consultation;
        private Collection<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SupportedMode> supportedModes;
        private final java.util.Map<Integer, com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit> seekBars = new java.util.TreeMap<>();
        private EnabledCondition enabledCondition = EnabledCondition.ALWAYS;
        private String defaultPatternGuid = "";
        private SkuSetUnit skuSetUnit;
        private SingleColorModeResolver singleColorModeResolver;

        // Tells the hair panel's category: one-colour items, or two-colour ones.
        public interface SingleColorModeResolver {
            boolean isSingleColorMode();
        }

        public SkuControllerBuilder(SkuUnitCallback callback) {
            this.callback = callback;
        }

        public SkuControllerBuilder setSkuPanel(View skuPanelView) {
            this.skuPanelView = skuPanelView;
            return this;
        }

        // The panel lists the plain SKUs and those made for this mode.
        public SkuControllerBuilder setSupportedMode(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SupportedMode mode) {
            this.supportedModes = java.util.EnumSet.of(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SupportedMode.DEFAULT, mode);
            return this;
        }

        public SkuControllerBuilder setDefaultPatternGuid(String guid) {
            this.defaultPatternGuid = guid;
            return this;
        }

        public SkuControllerBuilder enableSeries() {
            this.seriesEnabled = true;
            return this;
        }

        public SkuControllerBuilder setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
            return this;
        }

        public SkuControllerBuilder setShopButtonVisible(boolean visible) {
            this.shopButtonVisible = visible;
            return this;
        }

        public SkuControllerBuilder setSeriesChangeListener(SeriesChangeListener listener) {
            this.seriesChangeListener = listener != null ? listener : SeriesChangeListener.IGNORE;
            return this;
        }

        public SkuControllerBuilder setItemSubTypes(ItemSubType... subTypes) {
            this.itemSubTypes = Collections.unmodifiableList(Arrays.asList(subTypes));
            return this;
        }

        public Options getOptions() {
            return options;
        }

        // The builder's settings as they are.
        public SkuControllerBuilder withDefaults() {
            return this;
        }

        // The brand lists the feature among its first categories: the unit is a consultation one.
        public SkuControllerBuilder enableFirstList() {
            return enableConsultation();
        }

        public SkuControllerBuilder setSubTypes(ItemSubType... subTypes) {
            return setItemSubTypes(subTypes);
        }

        public SkuControllerBuilder enableConsultation() {
            this.consultation = true;
            return this;
        }

        // A strength bar of the panel (0 the first), enabled as the condition says.
        public SkuControllerBuilder bindSeekBar(int index, com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit bar) {
            this.seekBars.put(index, bar);
            return this;
        }

        public SkuControllerBuilder setEnabledCondition(EnabledCondition condition) {
            this.enabledCondition = condition != null ? condition : EnabledCondition.ALWAYS;
            return this;
        }

        public SkuControllerBuilder setSkuSetUnit(SkuSetUnit skuSetUnit) {
            this.skuSetUnit = skuSetUnit;
            return this;
        }

        public SkuControllerBuilder setSingleColorModeResolver(SingleColorModeResolver resolver) {
            this.singleColorModeResolver = resolver;
            return this;
        }

        public SkuUnit2 build() {
            return new SkuUnit2(this);
        }
    }

    // The SKUs the shade finder matched, and the SKUs it may pick from (all when empty).
    private static final java.util.Set<String> shadeFinderSkus = new java.util.concurrent.CopyOnWriteArraySet<>();
    private static final java.util.Set<String> skuWhiteList = new java.util.concurrent.CopyOnWriteArraySet<>();

    public static void addShadeFinderSku(String skuGuid) {
        shadeFinderSkus.add(skuGuid);
    }

    public static void clearShadeFinderSkus() {
        shadeFinderSkus.clear();
    }

    public static boolean isShadeFinderSku(String skuGuid) {
        return shadeFinderSkus.contains(skuGuid);
    }

    public static void setSkuWhiteList(Collection<String> skuGuids) {
        skuWhiteList.clear();
        if (skuGuids != null) {
            skuWhiteList.addAll(skuGuids);
        }
    }

    public static boolean isSkuInWhiteList(String skuGuid) {
        return skuWhiteList.contains(skuGuid);
    }

    /** The white list the shade finder queries SKUs with; empty lets every SKU through. */
    public static Collection<String> getShadeFinderSkuFilter() {
        return Collections.unmodifiableSet(new java.util.HashSet<>(skuWhiteList));
    }

    /**
     * Palettes the shade finder leaves out: an empty id, or a product palette that isn't
     * installed (the perfect SKU's palettes are the app's own and always count).
     */
    public static boolean isPaletteExcluded(String paletteGuid, boolean perfectSku) {
        if (paletteGuid == null || paletteGuid.isEmpty()) {
            return true;
        }
        return !perfectSku && com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter.getPalette(paletteGuid) == null;
    }
}
