/*
 * Loads SKU sets from the server or from brand settings, saves them through the SKU set DAO, then
 * reads them back per beauty mode into in-memory maps that are keyed by group id and by set id. A
 * static pipeline fetches set ids, requests them in chunks of 30 and saves every returned set.
 * Each instance lazily builds one Completable that queries the saved sets for its feature type and
 * registers them. Each registered set is wrapped in a SkuSetHolder that starts its item query at
 * once and loads patterns on demand. The current set and the pattern type are read and written
 * under a fair read-write lock. A static set of recorded ids, together with the exclusive-mode
 * ids, decides which sets are allowed.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset.SkuSet;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset.SkuSetEntry;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset.SkuSetSupportedPattern;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.TestConfigHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuSetResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuSetListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.SkuTemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ExclusiveModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SkuSetProductItemInfoUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.pf.common.rx.RxSchedulers2;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.Unchecked;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SkuSetUnit {

    public static final String hairIconPath = SkuTemplateUtils.getImagePath("img_menu_hair_sku_l.png");
    /**
     * Built with no activity and UNDEFINED mode, so the builder takes the default branch and the
     * listener stays IGNORE.
     */
    @SuppressLint("StaticFieldLeak")
    public static final SkuSetUnit defaultInstance = new SkuSetUnitBuilder(null, BeautyMode.UNDEFINED).build();

    /**
     * Volatile so that the double-checked build in getObservable publishes the Completable to
     * other threads.
     */
    private volatile io.reactivex.Completable cachedSkuSetObservable;

    @NonNull
    private final Map<String, List<SkuMetadata>> skuMetadataBySetId = new ConcurrentHashMap<>();

    @NonNull
    private final Map<String, List<SkuSetHolder>> skuSetsByKey = new ConcurrentHashMap<>();

    //  { skuSetId : skuSetHolder }
    @NonNull
    private final Map<String, SkuSetHolder> skuSetById = new ConcurrentHashMap<>();

    @NonNull
    private SkuUnit2.PatternSku skuSetType = SkuUnit2.PatternSku.DEFAULT;
    @NonNull
    private SkuSetHolder currentSkuSet = SkuSetHolder.EMPTY;
    @NonNull
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    @NonNull
    private final Lock readLock = rwLock.readLock();
    @NonNull
    private final Lock writeLock = rwLock.writeLock();
    @Nullable
    private final SeriesChangeListener listener;
    @NonNull
    private final BeautyMode beautyMode;
    @NonNull
    private final Object lockObject = new Object();

    @Nullable
    private final Activity activity;

    /**
     * Static, so the recorded ids are shared by every instance; the HashSet collapses duplicates.
     */
    private static final Set<String> nonDeletedSkuSetIds = new HashSet<>();

    /**
     * Package-private; instances come from SkuSetUnitBuilder.build so the mode picks the subclass.
     */
    SkuSetUnit(@NonNull final SkuSetUnitBuilder builder) {
        this.beautyMode = builder.mode;
        this.listener = builder.listener;
        this.activity = builder.activity;
    }

    /**
     * Declared to throw so that it fits Callable in callLocked.
     */
    private SkuSetHolder getCurrentSkuSet() throws Exception {
        return currentSkuSet;
    }

    @NonNull
    public SkuSetHolder getCurrentSkuSetLocked() {
        return callLocked(readLock, this::getCurrentSkuSet);
    }

    private SkuUnit2.PatternSku applySkuSetType(@NonNull final SkuUnit2.PatternSku type) throws Exception {
        skuSetType = type;
        return type;
    }

    public void setSkuSetType(@NonNull final SkuUnit2.PatternSku type) {
        callLocked(writeLock, () -> applySkuSetType(type));
    }

    private SkuSetHolder applyCurrentSkuSet(@NonNull final SkuSetHolder holder) throws Exception {
        currentSkuSet = holder;
        return holder;
    }

    /**
     * The debug view is refreshed after the write lock is released.
     */
    public void setCurrentSkuSet(@NonNull final SkuSetHolder skuSet) {
        callLocked(writeLock, () -> applyCurrentSkuSet(skuSet));
        updateDebugInfo();
    }

    public void reset() {
        // The write lock is held while resetInternal calls setters that take the same lock again;
        // this works because the lock is reentrant, and readers see both fields reset together.
        runLocked(writeLock, this::resetInternal);
    }

    // call locked
    private void resetInternal() {
        setCurrentSkuSet(SkuSetHolder.EMPTY);
        setSkuSetType(SkuUnit2.PatternSku.DEFAULT);
    }

    /**
     * Null until registerSkuSet has seen a set of that group, that is until the Completable from
     * getObservable has run; the returned list is the stored one, not a copy.
     */
    @Nullable
    public List<SkuMetadata> getSkuMetadataList(@NonNull final String skuSetId) {
        return skuMetadataBySetId.get(skuSetId);
    }

    @Nullable
    public List<SkuSetHolder> getSkuSetList(@NonNull final String id) {
        return skuSetsByKey.get(id);
    }

    @Nullable
    public SkuSetHolder getSkuSetById(@NonNull final String skuSetId) {
        return skuSetById.get(skuSetId);
    }

    /**
     * Runs only when the debug flag is on and the activity is alive, and skips EMPTY; items are
     * delivered on the main thread because the TextView is changed there.
     */
    private void updateDebugInfo() {
        if (TestConfigHelper.getInstance().isSkuDebugInfoEnabled() && ActivityUtils.isAlive(activity)) {
            final TextView tv_sku_debug_info = activity.findViewById(R.id.sku_debug_info_text);

            if (tv_sku_debug_info != null && currentSkuSet != SkuSetHolder.EMPTY) {
                currentSkuSet.getItemsObservable()
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(RxSchedulers2.observer(items -> fillDebugInfo(tv_sku_debug_info, items)));
            }
        }
    }

    /**
     * Reads currentSkuSet when the items arrive. Example output: "sku set id: S", then one line
     * "sku guid: G, sku item guid: I" per entry.
     */
    private void fillDebugInfo(@NonNull final TextView textView, @NonNull final Collection<SkuSetEntry> items) throws Exception {
        textView.setVisibility(View.VISIBLE);
        final StringBuilder sb = new StringBuilder("sku set id: " + currentSkuSet.getSkuSet().getSkuSetId() + "\n");
        for (final SkuSetEntry entry : items) {
            sb.append("sku guid: ").append(entry.getSkuGuid())
                    .append(", sku item guid: ").append(entry.getSkuItemGuid())
                    .append("\n");
        }
        textView.setText(sb.toString());
    }

    @NonNull
    public static SkuMetadata getSkuMetadata(@NonNull final SkuSetHolder skuSetHolder) {
        return toSkuMetadata(skuSetHolder.getSkuSet());
    }

    @NonNull
    public static SkuMetadata toSkuMetadata(@NonNull final SkuSet skuSet) {
        return new SkuMetadata.Builder("SKU_SET_SKU_ID")
                .setName(skuSet.getName())
                .setThumbnail(skuSet.getThumbnail())
                .setGroupId(skuSet.getGroupId()).build();
    }

    @NonNull
    private io.reactivex.Completable buildSkuSetObservable() {
        return PanelDataCenter.skuSetDao.querySkuSets(beautyMode.getFeatureType().toString())
                .flattenAsObservable(io.reactivex.internal.functions.Functions.identity())
                .map(this::registerSkuSet)
                .toList()
                .ignoreElement();
    }

    private Boolean registerSkuSet(@NonNull final SkuSet result) throws Exception {
        final String setId = result.getGroupId();
        final List<SkuMetadata> metadataList = skuMetadataBySetId.get(setId);

        // Only the first set seen for a group creates the group's metadata entry.
        if (metadataList == null) {
            final SkuMetadata metadata = new SkuMetadata.Builder("SKU_SET_SKU_ID")
                    .setName(result.getName())
                    .setThumbnail(result.getThumbnail())
                    .setGroupId(result.getGroupId()).build();
            skuMetadataBySetId.put(setId, Lists.newArrayList(metadata));
        }

        // The holder constructor starts the item query for this set right away.
        final SkuSetHolder holder = new SkuSetHolder(result);
        skuSetById.put(result.getSkuSetId(), holder);

        final List<SkuSetHolder> list = skuSetsByKey.get(setId);

        // Lists created here are mutable ArrayLists, so later sets of the group can be appended.
        if (list != null) {
            list.add(holder);
            skuSetsByKey.put(setId, list);
        } else {
            skuSetsByKey.put(setId, Lists.newArrayList(holder));
        }

        // The value only satisfies map; ignoreElement discards it.
        return true;
    }

    @NonNull
    public io.reactivex.Completable getObservable() {
        if (cachedSkuSetObservable == null) {
            synchronized (lockObject) {
                if (cachedSkuSetObservable == null) {
                    cachedSkuSetObservable = buildSkuSetObservable();
                    return cachedSkuSetObservable;
                }
            }
        }

        return cachedSkuSetObservable;
    }

    protected void notifySeriesChange(@NonNull final SkuMetadata metadata, final boolean previous) {
        // listener is never null here because the builder starts with IGNORE and replaces null
        // with IGNORE.
        listener.onSeriesChange(this, metadata, previous);
    }

    @NonNull
    public static List<YMKPrimitiveData.ColorValues> getPaletteColors(@Nullable final SkuSetSupportedPattern pattern) {
        if (pattern == null) {
            return Collections.emptyList();
        }

        final String metadataJson = pattern.getMetadata().get(SkuSetSupportedPattern.MetadataKeys.COLOR_REFERENCES);
        final com.google.gson.reflect.TypeToken<ArrayList<SkuSetSupportedPattern.ColorReference>> token = new com.google.gson.reflect.TypeToken<ArrayList<SkuSetSupportedPattern.ColorReference>>() {};
        final List<SkuSetSupportedPattern.ColorReference> references = (List<SkuSetSupportedPattern.ColorReference>) BaseResponse.GSON.fromJson(metadataJson, token.getType());

        if (CollectionUtils.isEmpty(references)) {
            return Collections.emptyList();
        }

        final List<YMKPrimitiveData.ColorValues> colors = new ArrayList<>();

        for (final SkuSetSupportedPattern.ColorReference reference : references) {
            final List<YMKPrimitiveData.ColorValues> paletteColors = PanelDataCenter.getColors(PanelDataCenter.getPalette(reference.paletteGuid));

            for (final YMKPrimitiveData.ColorValues color : paletteColors) {
                color.setColorIntensity(reference.colorIntensity);
                color.setShineIntensity(reference.shineIntensity);
            }
            colors.addAll(paletteColors);
        }

        return colors;
    }

    /**
     * Adapts a Runnable to the Callable form so that one locking helper serves both.
     */
    private static void runLocked(@NonNull final Lock lock, @NonNull final Runnable runnable) {
        callLocked(lock, () -> runUnchecked(runnable));
    }

    private static Void runUnchecked(@NonNull final Runnable runnable) throws Exception {
        runnable.run();
        return null;
    }

    @NonNull
    private static <T> T callLocked(@NonNull final Lock lock, @NonNull final Callable<T> callable) {
        try {
            lock.lock();
            return callable.call();
        } catch (final Throwable throwable) {
            throw Unchecked.of(throwable);
        } finally {
            lock.unlock();
        }
    }

    @NonNull
    public static io.reactivex.Completable loadSkuSets() {
        for ( String lastSkuSetID : ConsultationModeUnit.getInstance().getBrandSkuSetIds()) {
            Log.d("SkuSetUnit", "SkuSetID: " + lastSkuSetID );
        }
        return Observable.just(QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled())
                .flatMap(SkuSetUnit::selectSkuSetIdSource)
                .map(SkuSetUnit::partitionSkuSetIds)
                .flatMapIterable(io.reactivex.internal.functions.Functions.identity())
                .concatMapSingle(SkuSetUnit::fetchSkuSets)
                .flatMapIterable(SkuSetResponse::getSkuSets)
                .toList()
                .flatMapCompletable(SkuSetUnit::fetchPanelData);
    }

    @NonNull
    private static ObservableSource<List<String>> selectSkuSetIdSource(@NonNull final Boolean brandSetting) throws Exception {
        if (brandSetting) {
            return SkuSetUnit.getSkuSetIdsFromBrandSetting();
        } else {
            return SkuSetUnit.getSkuSetIdsFromServer();
        }
    }

    @NonNull
    private static List<List<String>> partitionSkuSetIds(@NonNull final List<String> skuSetIds) throws Exception {
        return Lists.partition(skuSetIds, 30);
    }

    @NonNull
    private static SingleSource<SkuSetResponse> fetchSkuSets(@NonNull final List<String> ids) throws Exception {
        return new NetworkCacheRequests.SkuSetCacheRequest(ids).request();
    }

    @NonNull
    private static CompletableSource fetchPanelData(@NonNull final List skuSetList) throws Exception {
        // The raw list is treated as SkuSetItem entries, as the log loop casts it.
        for (final SkuSetResponse.SkuSetItem result : (List<SkuSetResponse.SkuSetItem>) skuSetList) {
            Log.d("SkuSetUnit", "getSkuSetList, skuSetId: " + result.skuSetId);
        }
        return PanelDataCenter.skuSetDao.saveSkuSets(skuSetList);
    }

    @NonNull
    private static Observable<List<String>> getSkuSetIdsFromBrandSetting() {
        Log.d("SkuSetUnit", "getSkuSetIDListFromBrandSetting");
        return Observable.fromCallable((Callable<List<String>>) SkuSetUnit::readBrandSkuSetIds);
    }

    @NonNull
    private static List readBrandSkuSetIds() throws Exception {
        return ConsultationModeUnit.getInstance().getBrandSkuSetIds();
    }

    @NonNull
    private static Observable<List<String>> getSkuSetIdsFromServer() {
        Log.d("SkuSetUnit", "getSkuSetIDListFromServer");
        return new NetworkCacheRequests.SkuSetIdListCacheRequest().request()
                .toObservable()
                .map(response -> extractSkuSetIds(response));
    }

    @NonNull
    private static List<String> extractSkuSetIds(@NonNull final SkuSetListResponse response) throws Exception {
        final List<String> list = new ArrayList<>();
        for (final SkuSetListResponse.SkuSetEntry aSkuSet : response.getSkuSets()) {
            list.add(aSkuSet.skuSetId);
        }
        return list;
    }

    /**
     * Adds to the ids already recorded instead of replacing them; setSkuSetIds replaces them.
     */
    public static void addNonDeletedSkuSetIds(@NonNull final Collection<String> nonDeletedSkuSetIds) {
        SkuSetUnit.nonDeletedSkuSetIds.addAll(nonDeletedSkuSetIds);
    }

    /**
     * Allowed means listed among the exclusive-mode ids, when that mode is active, or among the
     * recorded ids. The list is fresh each call, so addAll leaves the static set unchanged.
     */
    public static boolean isSkuSetAllowed(@NonNull final String skuSetId) {
        final List<String> skuSetIdList = getExclusiveSkuSetIds();
        skuSetIdList.addAll(SkuSetUnit.nonDeletedSkuSetIds);
        return skuSetIdList.contains(skuSetId);
    }

    public static void clearNonDeletedSkuSetIds() {
        SkuSetUnit.nonDeletedSkuSetIds.clear();
    }

    /** Replaces the recorded set ids, e.g. with the sets a try-it link names. */
    public static void setSkuSetIds(@NonNull final Collection<String> skuSetIds) {
        // Clearing and refilling happen inside one block synchronized on the set itself.
        synchronized (SkuSetUnit.nonDeletedSkuSetIds) {
            SkuSetUnit.nonDeletedSkuSetIds.clear();
            SkuSetUnit.nonDeletedSkuSetIds.addAll(skuSetIds);
        }
    }

    @NonNull
    private static List<String> getExclusiveSkuSetIds() {
        final List<String> skuSetIds = new ArrayList<>();
        if (ExclusiveModeUnit.isActive()) {
            skuSetIds.addAll(ExclusiveModeUnit.getItemGuids(ExclusiveModeUnit.ItemType.SKU_SET));
        }
        return skuSetIds;
    }

    public static boolean shouldShowNonDeletedSkuSet() {
        Log.d("SkuSetUnit", "check is need to show NonDeletedSkuSet " +
                "ExclusiveModeUnit enable " + ExclusiveModeUnit.isActive() +
                " " +
                "VideoConsultationUtility enable " + VideoConsultationUtility.isEnabled() +
                "");
        // True only when neither exclusive mode nor video consultation is enabled.
        return !ExclusiveModeUnit.isActive() && !VideoConsultationUtility.isEnabled();
    }

    public static class SkuSetUnitBuilder {
        @NonNull
        private final BeautyMode mode;
        @NonNull
        private SeriesChangeListener listener = SeriesChangeListener.IGNORE;
        @Nullable
        private final Activity activity;

        public SkuSetUnitBuilder(@Nullable final Activity activity, @NonNull final BeautyMode type) {
            this.mode = type;
            this.activity = activity;
        }

        @NonNull
        public SkuSetUnitBuilder setListener(@Nullable final SeriesChangeListener listener) {
            if (listener == null) {
                this.listener = SeriesChangeListener.IGNORE;
            } else {
                this.listener = listener;
            }
            return this;
        }

        @NonNull
        public SkuSetUnit build() {
            return createUnit(mode);
        }

        @NonNull
        private SkuSetUnit createUnit(@NonNull final BeautyMode mode) {
            switch (mode) {
                case HAIR_DYE:
                    return new HairDyeSkuSetUnit(this);
                default:
                    return new SkuSetUnit(this);
            }
        }
    }

    /**
     * Wraps one saved set, starts its item query at construction, and loads its supported patterns
     * only when getPatternCompletable is first subscribed. EMPTY wraps SkuSet.EMPTY and skips both
     * loads.
     */
    public static class SkuSetHolder {

        public static final SkuSetHolder EMPTY = new SkuSetHolder();

        @NonNull
        private final SkuSet skuSet;
        @Nullable
        private volatile Single<Collection<SkuSetEntry>> itemsObservable;
        @Nullable
        private volatile Collection<SkuSetSupportedPattern> patterns;
        @NonNull
        private final List<SkuSetProductItemInfoUnit.SkuSetProductItemInfoAdapter.ProductItem> adapterItems = new ArrayList<>();
        @Nullable
        private volatile io.reactivex.Completable patternCompletable;
        @NonNull
        private final Object seriesLock = new Object();

        /**
         * Used only for EMPTY, so no item query is started.
         */
        private SkuSetHolder() {
            this.skuSet = SkuSet.EMPTY;
        }

        SkuSetHolder(@NonNull final SkuSet skuSet) {
            this.skuSet = skuSet;
            ensureSeriesLoaded();
        }

        /**
         * Double-checked under seriesLock so that the query is built once; cache replays the
         * result to later subscribers, and the immediate subscribe starts the query now, because
         * cache only subscribes upstream for its first subscriber.
         */
        final void ensureSeriesLoaded() {
            if (skuSet == SkuSet.EMPTY) {
                return;
            }
            if (itemsObservable == null) {
                synchronized (seriesLock) {
                    if(itemsObservable == null) {
                        itemsObservable = PanelDataCenter.skuSetDao
                                .querySkuSetItems(skuSet.getSkuSetId())
                                .cache();
                        itemsObservable.subscribe(RxSchedulers2.observer());
                    }
                }
            }
        }

        @NonNull
        public io.reactivex.Completable getPatternCompletable() {
            if (skuSet == SkuSet.EMPTY) {
                return io.reactivex.Completable.complete();
            }

            if (CollectionUtils.isEmpty(patterns) && patternCompletable == null) {
                synchronized (seriesLock) {
                    if (patternCompletable == null) {
                        patternCompletable = PanelDataCenter.skuSetDao
                                .querySupportedPatterns(skuSet.getSkuSetId())
                                .map(p -> storePatterns(p))
                                .ignoreElement()
                                .cache();
                        return patternCompletable;
                    }
                }
            }
            return patternCompletable;
        }

        private Collection storePatterns(@NonNull final Collection p) throws Exception {
            synchronized (seriesLock) {
                patterns = p;
                return p;
            }
        }

        public SkuSet getSkuSet() {
            return this.skuSet;
        }

        @NonNull
        public Single<Collection<SkuSetEntry>> getItemsObservable() {
            return itemsObservable == null ? Single.just(Collections.emptyList()) : itemsObservable;
        }

        /**
         * Return null if not ready.
         */
        @Nullable
        public Collection<SkuSetSupportedPattern> getPatterns() {
            return this.patterns;
        }

        public void setPatterns(@Nullable final Collection<SkuSetSupportedPattern> p) {
            this.patterns = p;
        }

        @Nullable
        public SkuSetSupportedPattern getFirstPattern() {
            // Null until patterns are loaded, and null when the loaded collection is empty.
            if (CollectionUtils.isEmpty(this.patterns)) {
                return null;
            }
            return Iterables.get(this.patterns, 0);
        }

        @NonNull
        public static List<String> getPaletteGuids(@Nullable final SkuSetSupportedPattern pattern) {
            if (pattern == null) {
                return Collections.emptyList();
            }

            final String metadataJson = pattern.getMetadata().get(SkuSetSupportedPattern.MetadataKeys.COLOR_REFERENCES);
            final com.google.gson.reflect.TypeToken<ArrayList<SkuSetSupportedPattern.ColorReference>> token = new com.google.gson.reflect.TypeToken<ArrayList<SkuSetSupportedPattern.ColorReference>>() {};
            final List<SkuSetSupportedPattern.ColorReference> references = (List<SkuSetSupportedPattern.ColorReference>) BaseResponse.GSON.fromJson(metadataJson, token.getType());

            if (CollectionUtils.isEmpty(references)) {
                return Collections.emptyList();
            }

            final List<String> paletteGuids = new ArrayList<>();

            for (final SkuSetSupportedPattern.ColorReference reference : references) {
                paletteGuids.add(reference.paletteGuid);
            }
            return paletteGuids;
        }

        @NonNull
        public List<SkuSetProductItemInfoUnit.SkuSetProductItemInfoAdapter.ProductItem> getAdapterItems() {
            return Collections.unmodifiableList(adapterItems);
        }

        /**
         * Replaces the contents in place, so views handed out earlier see the new items.
         */
        public void setAdapterItems(@NonNull final List<SkuSetProductItemInfoUnit.SkuSetProductItemInfoAdapter.ProductItem> items) {
            adapterItems.clear();
            adapterItems.addAll(items);
        }

    }

    @FunctionalInterface
    public interface SeriesChangeListener {
        SeriesChangeListener IGNORE = SeriesChangeListener::ignoreSeriesChange;

        void onSeriesChange(@NonNull final SkuSetUnit source,
                            @NonNull final SkuMetadata metadata,
                            final boolean previous);

        static void ignoreSeriesChange(@NonNull final SkuSetUnit source,
                                       @NonNull final SkuMetadata metadata,
                                       final boolean previous) {
        }
    }

    /**
     * Adds nothing to the base class; it only gives HAIR_DYE units their own type.
     */
    public static class HairDyeSkuSetUnit extends SkuSetUnit {

        public HairDyeSkuSetUnit(@NonNull final SkuSetUnitBuilder builder) {
            super(builder);
        }
    }

}
