/*
 * Manages the locally stored SKU metadata and the caches that sit next to it. Reads go through
 * findValidSkuMetadata and getSkuMetadataList, which ask SkuDao for rows that are valid at the
 * current time. updateAllSkuMetadata merges a batch of server entries into the database in one
 * transaction and then records the template version. The saved SKU status JSON, the brand
 * last-modified value and that template version decide when a refresh is needed and when a cached
 * SKU tree goes stale. deleteAllSkuMetadata and evictAllSkuCaches clear these shared stores
 * together.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKDbTransaction;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.PhotoDatabase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuStatus;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.BrandStoreRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.StoreSettingResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.sku.SkuTreeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper.QuickLaunchSettings;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.request.SkuRequestParams;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao.SkuDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao.SkuStatusDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ExclusiveModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ModifiedDateCacheUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PreferenceStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.CacheProviders;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.DebugLogger;
import com.pf.common.cache.Cache;
import com.pf.common.cache.provider.CacheProvider;
import com.pf.common.check.ActivityHelper;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.DatabaseSharedPreferences;
import com.pf.common.utility.PreferencesWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class SkuMetadataUtils {

    /**
     * Reads the current time once, before the transaction, and passes it to SkuDao.getValidSku so
     * validity is judged against one instant. Returns null when no readable database is available.
     * The query runs inside a PhotoDatabase transaction tagged GET_VALID_SKU_METADATA.
     */
    public static SkuMetadata findValidSkuMetadata(String id, final String type) {
        ActivityHelper.checkNotNull(id);
        long now = System.currentTimeMillis();
        final SQLiteDatabase db = AppContext.getReadableDatabase();
        if (db == null) {
            return null;
        }
        return (SkuMetadata) PhotoDatabase.runInTransaction(db, () -> querySkuMetadata(db, id, now, type), YMKDbTransaction.Source.GET_VALID_SKU_METADATA);
    }

    private static SkuMetadata querySkuMetadata(SQLiteDatabase db, String id, long now, String type) throws Exception {
        return SkuDao.getValidSku(db, id, now, type);
    }

    /**
     * For each id, adds every valid SKU that SkuDao returns, each passed through copySkuMetadata.
     * Collections2.transform gives a lazy view, but addAll walks it at once, so the copies are
     * made here. The boolean argument is true while exclusive mode or a video consultation is
     * active.
     */
    public static Collection<SkuMetadata> getSkuMetadataList(Iterable<String> ids, final String type) {
        long now = System.currentTimeMillis();
        Collection<SkuMetadata> dst = new ArrayList<>();
        for (String id : ids) {
            dst.addAll(Collections2.transform(SkuDao.getValidSkus(AppContext.getReadableDatabase(), id, now, ExclusiveModeUnit.isActive() || VideoConsultationUtility.isVideoConsultation(), type), SkuMetadataUtils::copySkuMetadata));
        }
        return dst;
    }

    /**
     * Returns a new SkuMetadata built from the row's instance. A null input fails in checkNotNull.
     */
    private static SkuMetadata copySkuMetadata(SkuMetadata metadata) {
        ActivityHelper.checkNotNull(metadata);
        return new SkuMetadata(metadata);
    }

    /**
     * Unlike getSkuMetadataList, this adds exactly one element per id. An id with no valid SKU, or
     * a call made with no database, adds null, so the result size always equals the number of ids.
     */
    static Collection<SkuMetadata> loadSkuMetadataList(Iterable<String> ids, String type) {
        Collection<SkuMetadata> dst = new ArrayList<>();
        for (String id : ids) {
            dst.add(findValidSkuMetadata(id, type));
        }
        return dst;
    }

    static Collection<String> getSkuIds(String type) {
        return SkuDao.getSkuGuids(AppContext.getReadableDatabase(), type);
    }

    /**
     * Returns false without touching any cache when no writable database exists. Otherwise the
     * result of the transactional delete decides whether the caches are cleared.
     */
    static boolean deleteAllSkuMetadata() {
        final SQLiteDatabase db = AppContext.getWritableDatabase();
        if (db == null) {
            return false;
        }
        boolean result = (boolean) PhotoDatabase.runInTransaction(db, () -> deleteAllSkuRows(db), YMKDbTransaction.Source.DELETE_ALL_SKU_METADATA);
        // The four caches are cleared only after the rows are gone. A failed delete leaves cached
        // trees, saved statuses and store settings alongside the rows they describe.
        if (result) {
            SkuTreeCacheProvider.evictAllCache();
            PreferenceStore.SKU_STATUS.clear();
            ModifiedDateCacheUtils.BRAND_SKU_STATUS.clear();
            BrandStoreSettingCacheProvider.evictAllCache();
        }
        return result;
    }

    private static Boolean deleteAllSkuRows(SQLiteDatabase db) throws Exception {
        return SkuDao.deleteAll(db);
    }

    /**
     * Wraps the response's status array under "SKU_STATUS_ARRAY", the key that parseSkuStatusArray
     * reads later. Any throwable from building, setting or committing is swallowed, so callers
     * never see a failure.
     */
    static void saveSkuStatus(FilmResponse response) {
        try {
            JSONObject object = new JSONObject().put("SKU_STATUS_ARRAY", response.getSkuStatusArray());
            PreferenceStore.SKU_STATUS.set(object);
            PreferenceStore.SKU_STATUS.commit();
        } catch (Throwable ignore) {
        }
    }

    /**
     * isSkuStatusChanged compares this stored last-modified value with a response's own value, but
     * only in quick-launch mode.
     */
    static void saveBrandSkuStatus(FilmResponse response) {
        ModifiedDateCacheUtils.BRAND_SKU_STATUS.set(response.getLastModified());
    }

    /**
     * Null responses fail in checkNotNull. After the merge transaction, the current
     * TEMPLATE_VERSION is stored, so needsSkuRefresh stops reporting a version change until that
     * constant differs again.
     */
    static void updateAllSkuMetadata(Collection<SkuEntry> responses, Iterable<String> ids, SkuRequestParams r) {
        ActivityHelper.checkNotNull(responses);
        PhotoDatabase.runInTransaction(AppContext.getWritableDatabase(), () -> updateSkuMetadataInDb(ids, responses, r), YMKDbTransaction.Source.UPDATE_ALL_SKU_METADATA);
        PreferenceHelper.setTemplateVersion(TemplateUtils.TEMPLATE_VERSION);
    }

    private static void updateSkuMetadataInDb(Iterable ids, Collection responses, SkuRequestParams r) {
        SQLiteDatabase db = AppContext.getReadableDatabase();
        List<String> idSet = Lists.newArrayList(ids);
        for (SkuEntry entry : ((Collection<SkuEntry>) responses)) {
            // The whole loop stops at the first check where the request's language is no longer
            // current. Later entries are neither written nor highlighted, but the highlight update
            // after the loop still runs for the ids collected so far.
            if (SkuManager2.isNotCurrentLanguage(r.language)) {
                break;
            }
            SkuMetadata copy = entry.getMetadata();
            SkuEntry existMetadata = SkuDao.getEntry(db, copy.getSkuGuid(), r.locale);
            SkuMetadata current = existMetadata != null ? existMetadata.getMetadata() : null;
            // A SKU that was already downloaded keeps its "DOWNLOAD" source on update.
            if (current == null) {
                // Four cases are checked in order, and only the first match writes. Example: if
                // the stored lastModified is 100 and the entry has 120, the second branch runs. If
                // both are 100 and the stored row is unavailable while the entry is available, the
                // third branch runs. If nothing differs, no write happens.
                SkuDao.insert(db, copy, r.locale, entry.getJson(), r.source);
            } else if (current.getLastModified() != copy.getLastModified()) {
                SkuDao.update(db, copy, r.locale, entry.getJson(), TextUtils.equals("DOWNLOAD", current.getSource()) ? current.getSource() : r.source);
                // The pre-update metadata and JSON go into the status table only when no status
                // row exists yet for this guid and locale. Repeated updates therefore keep the
                // earliest saved state.
                cacheSkuStatusIfAbsent(current, r.locale, existMetadata.getJson());
                // The outdated version's downloaded data is removed, because its lastModified no
                // longer matches the server's.
                SkuDownloader.removeDownloaded(current, r.locale);
            } else if (!current.isAvailable() && copy.isAvailable()) {
                SkuDao.update(db, copy, r.locale, entry.getJson(), TextUtils.equals("DOWNLOAD", current.getSource()) ? current.getSource() : r.source);
            } else if (!TextUtils.equals("DOWNLOAD", current.getSource()) && TextUtils.equals("DOWNLOAD", copy.getSource())) {
                SkuDao.update(db, copy, r.locale, entry.getJson(), copy.getSource());
            }

            // Runs only while quick launch is off. The row writes above have already happened, so
            // the highlight reaches the table through updateHighlighted below. Example: with ids
            // [A] and entries A (plain), B (featured) and C (plain), idSet becomes [A, B], and the
            // copies of A and B are flagged.
            if (!QuickLaunchSettings.isEnabled()) {
                if (idSet.contains(copy.getSkuGuid())) {
                    copy.setHighlighted(true);
                } else if (copy.isFeatured()) {
                    copy.setHighlighted(true);
                    idSet.add(copy.getSkuGuid());
                }
            }
        }

        // An empty list, or quick launch being on, skips the highlight write.
        if (!CollectionUtils.isEmpty((Collection<?>) idSet) && !QuickLaunchSettings.isEnabled()) {
            SkuDao.updateHighlighted(db, idSet);
        }
    }

    private static void cacheSkuStatusIfAbsent(SkuMetadata skuMetadata, String locale, JSONObject metadata) {
        // The status row is read through the readable database and written through the writable
        // one. An existing row for the same guid and locale is left untouched.
        if (SkuStatusDao.get(AppContext.getReadableDatabase(), skuMetadata.getSkuGuid(), locale) == null) {
            SkuStatusDao.insert(AppContext.getWritableDatabase(), skuMetadata, locale, metadata);
        }
    }

    /**
     * True when the saved status has expired, or when the stored template version (0 if none is
     * stored) differs from TEMPLATE_VERSION.
     */
    static boolean needsSkuRefresh() {
        return isSkuCacheEnabled() || isTemplateVersionChanged(PreferenceHelper.getTemplateVersion(0));
    }

    static boolean shouldRefresh(Iterable<SkuTreeResponse.SkuItem> responses, String type) {
        // The conditions are checked left to right and stop at the first true one. When
        // needsSkuRefresh already returns true, the per-item database lookups in hasChangedSku are
        // skipped.
        return needsSkuRefresh() || hasChangedSku(responses, type) || isQuickLaunchConsultation();

    }

    /**
     * Returns true at the first item whose guid has no valid local SKU or whose lastModified
     * differs. An empty iterable returns false.
     */
    private static boolean hasChangedSku(Iterable<SkuTreeResponse.SkuItem> responses, String type) {
        for (SkuTreeResponse.SkuItem response : responses) {
            SkuMetadata metadata = findValidSkuMetadata(response.getSkuGuid(), type);
            if (metadata == null || metadata.getLastModified() != response.getLastModified()) {
                return true;
            }
        }
        return false;
    }

    static boolean containsAllSkus(Collection<String> assets) {
        return PreferenceHelper.getSkuPreference().containsAll(assets);
    }

    static void setSkuPreference(SkuPreference pref) {
        PreferenceHelper.setSkuPreference(pref);
    }

    public static SkuPreference getSkuPreference() {
        return PreferenceHelper.getSkuPreference();
    }

    private static boolean isTemplateVersionChanged(float prevVersion) {
        // This is an exact float comparison. Any stored value other than exactly TEMPLATE_VERSION
        // counts as changed, including the default 0 when nothing has been stored.
        return TemplateUtils.TEMPLATE_VERSION != prevVersion;
    }

    static boolean isQuickLaunchConsultation(){
        return QuickLaunchSettings.isEnabled() && ConsultationModeUnit.isConsultationMode();
    }

    /**
     * Despite its name, this only reports whether the saved status entry has expired.
     * needsSkuRefresh treats expiry as a reason to refresh.
     */
    private static boolean isSkuCacheEnabled() {
        return PreferenceStore.SKU_STATUS.isExpired();
    }

    /**
     * Uses the immediate variants (clearNow, evictAllCacheNow) of the same four clears that
     * deleteAllSkuMetadata performs. It does not delete any SKU rows.
     */
    static void evictAllSkuCaches() {
        PreferenceStore.SKU_STATUS.clearNow();
        SkuTreeCacheProvider.evictAllCacheNow();
        BrandStoreSettingCacheProvider.evictAllCacheNow();
        ModifiedDateCacheUtils.BRAND_SKU_STATUS.clearNow();
    }

    /**
     * A missing key, a malformed array or a null object all yield null, which isSkuStatusChanged
     * treats as a change.
     */
    private static List<SkuStatus> parseSkuStatusArray(JSONObject jsonObject) {
        try {
            return FilmResponse.parseSkuStatuses(jsonObject.getJSONArray("SKU_STATUS_ARRAY"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Example: if the saved status for the guid is 1 and the response has 2, the result is true.
     * If both are 1 and quick launch is on, it is true only when the response's lastModified
     * exceeds the saved brand value.
     */
    private static boolean isSkuStatusChanged(FilmResponse fr,
                                              CharSequence guid) {
        JSONObject jsonObject = PreferenceStore.SKU_STATUS.get();
        List<SkuStatus> statusArray = parseSkuStatusArray(jsonObject);
        List<SkuStatus> skuStatuses = fr.getSkuStatuses();

        if (statusArray == null || skuStatuses == null) {
            return true;
        }

        return isSkuChanged(findSkuById(statusArray, guid), findSkuById(skuStatuses, guid)) ||
                (QuickLaunchSettings.isEnabled()
                        && fr.getLastModified() > ModifiedDateCacheUtils.BRAND_SKU_STATUS.get())
                ;
    }

    /**
     * Both null gives false. Exactly one null gives true. When both are present, the result is
     * true only if their status values differ.
     */
    private static boolean isSkuChanged(SkuStatus status1, SkuStatus status2) {
        return ((status1 != null || status2 != null)
                && (status1 == null || status2 == null
                || status1.getStatus() != status2.getStatus()));
    }

    /**
     * A linear scan that returns the first entry whose guid matches, or null when none does.
     */
    private static SkuStatus findSkuById(Iterable<SkuStatus> arr, CharSequence id) {
        for (SkuStatus skuStatus : arr) {
            if (TextUtils.equals(skuStatus.getSkuGuid(), id)) {
                return skuStatus;
            }
        }
        return null;
    }

    /**
     * Reads only the cached copy and makes no request. It never returns null: when nothing is
     * cached or the stored text is empty, it returns a new, empty StoreSettingResponse.
     */
    public static StoreSettingResponse fetchBrandStoreSetting(String brand,
                                                              String locale) {
        StoreSettingResponse response = new BrandStoreSettingCacheProvider(brand, locale).loadResponse();
        if (response == null) {
            response = new StoreSettingResponse();
        }
        return response;
    }

    /**
     * postProcess writes every result to the cache before returning it. create2 binds the cache to
     * a provider built from the same brand and locale that fetchBrandStoreSetting reads with, so
     * both use the same key.
     */
    public static class BrandStoreSettingResponseCache extends CacheProviders.GsonCacheHelper<StoreSettingResponse, StoreSettingResponse> {

        BrandStoreSettingResponseCache(Gson gson, TypeToken<StoreSettingResponse> type, CacheProvider cacheProvider) {
            super(gson, type, cacheProvider);
        }

        @Override
        public StoreSettingResponse postProcess(StoreSettingResponse result) {
            cache(result);
            return result;
        }

        public static BrandStoreSettingResponseCache create2(String brand, String locale) {
            return new BrandStoreSettingResponseCache(BaseResponse.RESPONSE_TYPE,
                    new TypeToken<StoreSettingResponse>() {
                    }, new BrandStoreSettingCacheProvider(brand, locale));
        }

    }

    /**
     * Caches SKU tree responses the same way. create3 passes the FilmResponse and type name to the
     * provider, whose validator uses them to decide staleness.
     */
    static class SkuTreeResponseCache extends CacheProviders.GsonCacheHelper<SkuTreeResponse, SkuTreeResponse> {

        SkuTreeResponseCache(CacheProvider cacheProvider) {
            super(BaseResponse.RESPONSE_TYPE, new TypeToken<SkuTreeResponse>() {
            }, cacheProvider);
        }

        static SkuTreeResponseCache create3(FilmResponse status, String typeName, SkuRequestParams p) {
            return new SkuTreeResponseCache(new SkuTreeCacheProvider(status, typeName, p));
        }

        @Override
        public SkuTreeResponse postProcess(SkuTreeResponse result) {
            cache(result);
            return result;
        }
    }

    /**
     * Keeps one preferences store per type name, using a fixed prefix plus the type. Entries in it
     * are keyed by asset guid and locale. An entry is rejected after one day, or earlier when the
     * validator reports it stale. Both evict methods only reach the stores of the type names that
     * SkuManager2.getFeatureTypeNames returns.
     */
    static class SkuTreeCacheProvider extends CacheProvider {

        static void evictAllCache() {
            clearAllCache();
        }

        static void evictAllCacheNow() {
            refreshAllCache();
        }

        /**
         * A null value here makes every entry of this provider stale.
         */
        private final FilmResponse status;

        private final SkuRequestParams settings;

        private final String typeKey;

        private SkuTreeCacheProvider(FilmResponse skuStatus,
                                     String typeKey,
                                     SkuRequestParams param) {
            status = skuStatus;
            this.typeKey = typeKey;
            settings = param;
        }

        @Override
        protected Cache createCache() {
            SkuTreeCacheProvider provider = this;
            // The store is chosen by typeKey, and the entry key is built from assetGuid and
            // locale, so the same asset and locale can be cached separately for each type.
            return new Cache.Builder(
                    openPreferences("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.GetSkuTreeByTypeCacheProvider" + typeKey),
                    buildCacheKey(settings.assetGuid, settings.locale)
            )
                    .expireAfter(1L, TimeUnit.DAYS)
                    .validator(provider::createLastModifiedStore)
                    .build();
        }

        // The cached tree is stale when the stored SKU status differs from the response's.
        private Cache.Validator createLastModifiedStore(PreferencesWrapper delegate,
                                                        String field) {
            // The validator keeps its own value under the entry's field name plus
            // "_last_modified". onInvalidated does nothing when an entry is rejected.
            return new Cache.Validator(delegate, field + "_last_modified") {
                @Override
                protected boolean isStale() {
                    // The lookup in both status lists uses typeKey as the guid argument. Without a
                    // FilmResponse, nothing cached is ever reused.
                    return status == null || isSkuStatusChanged(status, typeKey);
                }

                @Override
                protected void onInvalidated() {
                }
            };
        }

        private static PreferencesWrapper openPreferences(String name) {
            return new PreferencesWrapper(DatabaseSharedPreferences.open(name));
        }

        private static String buildCacheKey(String assetGuid, String typeName) {
            // The parts are joined with underscores, and null parts are skipped. Example:
            // assetGuid "a1" and locale "en_US" give "GetSkuTreeByTypeCacheProvider_a1_en_US",
            // while a null assetGuid gives "GetSkuTreeByTypeCacheProvider_en_US".
            return Joiner.on("_").skipNulls().join("GetSkuTreeByTypeCacheProvider", assetGuid, typeName);
        }

        private static void clearAllCache() {
            // The try wraps the whole loop, so a throw while clearing one type ends the loop.
            // Later types are then left uncleared, and the error is only logged.
            try {
                for (String type : SkuManager2.getFeatureTypeNames()) {
                    openPreferences("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.GetSkuTreeByTypeCacheProvider" + type)
                            .edit()
                            .clear()
                            .apply();
                }
            } catch (Throwable error) {
                DebugLogger.error("GetSkuTreeByTypeCacheProvider", "evictAllCache failed", error);
            }
        }

        private static void refreshAllCache() {
            // Same loop as clearAllCache, but it calls clearNow on each store; a failure likewise
            // stops the remaining types and is only logged.
            try {
                for (String type : SkuManager2.getFeatureTypeNames()) {
                    openPreferences("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.GetSkuTreeByTypeCacheProvider" + type)
                            .clearNow();
                }
            } catch (Throwable error) {
                DebugLogger.error("GetSkuTreeByTypeCacheProvider", "evictAllCacheRightNow failed", error);
            }
        }
    }

    /**
     * All entries share one preferences store and are keyed by store id and locale. Unlike the
     * tree cache, this builder sets no expiry and no validator.
     */
    public static class BrandStoreSettingCacheProvider extends CacheProvider {

        private final String storeId;
        private final String locale;

        static void evictAllCache() {
            clearAllCache();
        }

        static void evictAllCacheNow() {
            clearAllCacheNow();
        }

        BrandStoreSettingCacheProvider(String storeId, String locale) {
            this.storeId = storeId;
            this.locale = locale;
        }

        @Override
        protected Cache createCache() {
            // String concatenation turns a null part into the text "null". Example: storeId "s1"
            // and locale "en" give "GetBrandStoreSettingCacheProvider_s1_en".
            return openCache("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.GetBrandStoreSettingCacheProvider", "GetBrandStoreSettingCacheProvider_" + storeId + "_" + locale);
        }

        @Override
        public void store(String dst) {
            super.store(dst);
        }

        private static Cache openCache(String name, String key) {
            return new Cache.Builder(new PreferencesWrapper(DatabaseSharedPreferences.open(name)), key).build();
        }

        private static void clearAllCache() {
            // Errors are logged and swallowed, so callers such as deleteAllSkuMetadata carry on
            // regardless.
            try {
                openCache("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.GetBrandStoreSettingCacheProvider", "")
                        .evictAll();
            } catch (Throwable error) {
                DebugLogger.error("GetBrandStoreSettingCacheProvider", "evictAllCache failed", error);
            }
        }

        private static void clearAllCacheNow() {
            try {
                openCache("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.GetBrandStoreSettingCacheProvider", "")
                        .evictAllNow();
            } catch (Throwable error) {
                DebugLogger.error("GetBrandStoreSettingCacheProvider", "evictAllCacheRightNow failed", error);
            }
        }

        /**
         * Returns null when the stored text is null or empty, as judged by TextUtils.isEmpty.
         * Otherwise it parses the text with the brand store response parser and casts the result.
         */
        StoreSettingResponse  loadResponse() {
            String jsonStr = load();
            if (TextUtils.isEmpty(jsonStr)) {
                return null;
            }

            return (StoreSettingResponse) BrandStoreRequests.responseParser().convert(jsonStr);
        }

    }

    /**
     * The SKU language setting of a consultation brand: the brand's SKUs come in its language,
     * so the brand id itself doesn't change the setting.
     */
    public static SkuLocale createBrandFilter(String brandId, String language) {
        return new SkuLocale(language);
    }

    /** The language setting for the SKUs of a brand's store; see createBrandFilter. */
    public static SkuLocale createBrandStore(String brandId, String language) {
        return createBrandFilter(brandId, language);
    }

    /** The SKUs stored for the language; empty when none are. */
    public static Collection<SkuMetadata> getSkusForLanguage(android.content.Context store, String language) {
        // The map's values are copied into a new ArrayList, so the caller can change the result
        // without touching the map returned by findAllByLanguage.
        return new ArrayList<>(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao.SkuMetadataDao
                .findAllByLanguage(store, language).values());
    }
}
