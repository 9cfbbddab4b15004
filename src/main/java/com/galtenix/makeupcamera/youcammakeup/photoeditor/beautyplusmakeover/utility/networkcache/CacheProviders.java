/*
 * Keeps network replies in preference-backed stores so request handlers can answer from disk. Each
 * provider owns one preference file and a key, and the single-value stores also carry an expiry or
 * a validity condition. Each helper wraps one provider: it writes a reply as JSON or Gson text and
 * reads it back as a response object. The JSONCacheProviders singleton builds the shared providers
 * and helpers and keeps them in a list, so they can be invalidated in one pass, directly or on a
 * pool thread. Some helpers read other caches: the skincare data list checks the cached skincare
 * status, and the makeup tree update reads the cached status first.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cyberlink.beautycircle.utility.AccountManager;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.collage.CollageEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.item.ItemDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.item.ItemEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkTaskManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.SkincareDataListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.SkincareStatusResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BrandOrderResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ColorCodeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.DownloadItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilterResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetItemListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetKeyedDataResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetSkuSeriesIdsResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetStatusResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetLauncherFeedResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListNoticeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.MakeupCollectionResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.MakeupItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.MakeupItemTreeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ProductsForPerfectColorResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.RacingModeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuSeriesResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuSetIdListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.TopNMakeupCollectionResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.MoreMakeupActivity;
import com.pf.common.cache.CacheConfig;
import com.pf.common.cache.store.CachePolicy;
import com.pf.common.cache.provider.CacheEntries;
import com.pf.common.cache.provider.CacheProvider;
import com.pf.common.cache.provider.JsonCacheProvider;
import com.pf.common.cache.provider.KeyedJsonCacheProvider;
import com.pf.common.cache.provider.KeyedStringCacheProvider;
import com.pf.common.cache.provider.PeriodicNetworkCacheProvider;
import com.pf.common.cache.provider.StringCacheProvider;
import com.pf.common.utility.DatabaseSharedPreferences;
import com.pf.common.utility.PreferenceStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Holds only static members and nested types. All shared cache state lives in the
 * JSONCacheProviders singleton, and the helpers declared further down reach their providers
 * through its INSTANCE.
 */
public final class CacheProviders {

    /**
     * An enum singleton, so every field below is created once, on first access to INSTANCE. Field
     * initialisers run in declaration order before the constructor body, which is why the
     * constructor can read the helpers' stores.
     */
    public enum JSONCacheProviders {
        INSTANCE;

        /**
         * The registry that refresh() walks. A provider created as a field here but not added in
         * the constructor would never be invalidated by refresh() or refreshCachesAsync(); at
         * present each of the 26 fields is added.
         */
        private final List<CacheProvider> all = new ArrayList<>();

        /**
         * Public so code outside this package can read the cached status. It wraps a
         * StatusCacheProvider with a one-hour expiry, and the makeup tree helper reads it before
         * each tree update.
         */
        public final StatusCacheHelper statusHelper = new StatusCacheHelper(new StatusCacheProvider());
        final JsonCacheProvider fullTree = new FullTreeCacheProvider();
        final JsonCacheProvider editTree = new EditTreeCacheProvider();
        final JsonCacheProvider liveTree = new LiveTreeCacheProvider();
        final KeyedJsonCacheProvider downloadItemCache = new DownloadItemCacheProvider();
        final KeyedJsonCacheProvider noticeCache = new NoticeCacheProvider();
        final KeyedJsonCacheProvider getMakeupItemListCache = new MakeupItemListCacheProvider();
        public final KeyedJsonCacheProvider promotionPageCache = new PromotionPageCacheProvider();
        final JsonCacheProvider getBuiltInColorCache = new BuiltInColorCacheProvider();
        public final JsonCacheProvider getLauncherFeedCache = new LauncherFeedCacheProvider();
        /**
         * Built from a periodic provider rather than a fixed expiry. CustomerInfoCacheHelper
         * passes it where a KeyedJsonCacheProvider is expected, so entries in it are stored per
         * key.
         */
        public final PeriodicNetworkCacheProvider getCustomerInfoCache = new CustomerInfoCacheProvider();

        /**
         * These helpers come from static create() factories, and each builds its own provider. The
         * registry below therefore adds their getStore() results rather than the helpers
         * themselves.
         */
        final SkincareStatusCacheHelper skincareStatusCacheHelper = SkincareStatusCacheHelper.create();
        final SkincareDataListCacheHelper skincareDataListCacheHelper = SkincareDataListCacheHelper.create();
        final KeyedStringCacheProvider skincareBrandCache = new SkincareBrandCacheProvider();
        final KeyedStringCacheProvider skincareProductCache = new SkincareProductCacheProvider();

        final ProductsForPerfectColorCacheHelper productsForPerfectColorCacheHelper = ProductsForPerfectColorCacheHelper.create();
        final SkuBrandOrderCacheHelper skuBrandOrderCacheHelper = SkuBrandOrderCacheHelper.create();
        final BannerCacheHelper bannerCacheHelper = BannerCacheHelper.create();
        final RacingModeCacheHelper racingModeHelper = RacingModeCacheHelper.create();

        final KeyedJsonCacheProvider filterCacheProvider = new FilterCacheProvider();
        final KeyedStringCacheProvider makeupCollectionProvider = new MakeupCollectionCacheProvider();
        final KeyedJsonCacheProvider skuSeriesCache = new SkuSeriesCacheProvider();
        final KeyedStringCacheProvider keyedDataCache = new KeyedDataCacheProvider();
        final KeyedJsonCacheProvider itemListCache = new ItemListCacheProvider();

        final SkuSetIdListCacheHelper skuSetIDListHelper = SkuSetIdListCacheHelper.create();
        final TopNMakeupCollectionCacheHelper topNMakeupCollectionHelper = TopNMakeupCollectionCacheHelper.create();

        /**
         * Adds the stores in declaration order, and refresh() invalidates them in that same order.
         * A store reached through a helper is added as the helper's store object, which is the
         * same instance the helper reads and writes.
         */
        JSONCacheProviders() {
            all.add(statusHelper.getStore());
            all.add(fullTree);
            all.add(editTree);
            all.add(liveTree);
            all.add(downloadItemCache);
            all.add(noticeCache);
            all.add(getMakeupItemListCache);
            all.add(promotionPageCache);
            all.add(getBuiltInColorCache);
            all.add(getLauncherFeedCache);
            all.add(getCustomerInfoCache);
            all.add(skincareStatusCacheHelper.getStore());
            all.add(skincareDataListCacheHelper.getStore());
            all.add(skincareBrandCache);
            all.add(skincareProductCache);
            all.add(productsForPerfectColorCacheHelper.getStore());
            all.add(skuBrandOrderCacheHelper.getStore());
            all.add(bannerCacheHelper.getStore());
            all.add(racingModeHelper.getStore());
            all.add(filterCacheProvider);
            all.add(makeupCollectionProvider);
            all.add(skuSeriesCache);
            all.add(keyedDataCache);
            all.add(itemListCache);
            all.add(skuSetIDListHelper.getStore());
            all.add(topNMakeupCollectionHelper.getStore());
        }

        /**
         * Runs on whatever thread calls it. If one provider's invalidate() throws, the loop stops
         * there: the providers after it stay as they were, and the exception reaches the caller or
         * the future of refreshCachesAsync().
         */
        void refresh() {
            for (final CacheProvider provider : all) {
                provider.invalidate();
            }
        }
    }

    /**
     * Wraps refreshCaches in a ListenableFutureTask and hands it to AsyncTask's shared thread
     * pool, then returns the task itself. Callers can attach listeners or block on get(). The
     * future completes with true, or fails with whatever refresh() threw.
     */
    public static ListenableFuture<Boolean> refreshCachesAsync() {
        final ListenableFutureTask<Boolean> task =
                ListenableFutureTask.create(CacheProviders::refreshCaches);

        AsyncTask
                .THREAD_POOL_EXECUTOR
                .execute(task);

        return task;
    }

    /** Forgets every provider's stored entries, off the calling thread. */
    public static ListenableFuture<Boolean> clearAsync() {
        // Runs the same full invalidation as refreshCachesAsync(), so both futures behave alike.
        return refreshCachesAsync();
    }

    /**
     * Returns Boolean only so the method reference fits a Callable for
     * ListenableFutureTask.create. The value is always true; failure is reported by the thrown
     * exception instead.
     */
    private static Boolean refreshCaches() throws Exception {
        JSONCacheProviders.INSTANCE.refresh();
        return true;
    }

    /**
     * Synchronous and narrower than refresh(): it invalidates only the status store and the full,
     * edit and live tree stores. Every keyed, skincare, SKU and launcher cache keeps its contents.
     */
    public static void expireCaches() {
        JSONCacheProviders.INSTANCE.statusHelper.getStore().invalidate();
        JSONCacheProviders.INSTANCE.fullTree.invalidate();
        JSONCacheProviders.INSTANCE.editTree.invalidate();
        JSONCacheProviders.INSTANCE.liveTree.invalidate();
    }

    /**
     * The pair a request path needs. load() answers from storage, and onResponse() stores a fresh
     * reply and returns the value the caller should use. Some implementations below use the raw
     * type, so their onResponse takes and returns Object.
     */
    public interface CacheLoader<Result, NetworkResponse> {
        Result onResponse(NetworkResponse _response);
        Result load();
    }

    /** What DataHandlers asks of a helper: read the cached value, or store a network reply. */
    public interface CacheHelper<Result, NetworkResponse> {
        Result getFromCache();
        Result updateCache(NetworkResponse _response);
    }

    /**
     * One entry in a keyed string store, written and read as Gson text under a fixed key. load()
     * deserialises with the NetworkResponse type captured at construction, so the subclasses here
     * use the same type for Result and NetworkResponse.
     */
    public abstract static class PreferenceCacheHelper<Result, NetworkResponse>
            implements CacheLoader<Result, NetworkResponse>, CacheHelper<Result, NetworkResponse> {
        protected final KeyedStringCacheProvider store;
        /**
         * Fixed for the helper's lifetime. Two helpers built with the same key on the same store
         * read and overwrite the same entry.
         */
        public final String key;
        private final Type type;
        private final Gson gson;

        protected PreferenceCacheHelper(
                final String _key,
                final Gson _gson, final TypeToken<NetworkResponse> _type,
                final KeyedStringCacheProvider _store) {
            gson = _gson;
            store = _store;

            // getType() on an anonymous TypeToken subclass keeps the full generic type. Gson needs
            // it to rebuild the stored object at runtime.
            type = _type.getType();
            key = _key;
        }

        /**
         * getStore() and getCache() return the same object. getStore() is the name the
         * JSONCacheProviders registry uses.
         */
        public KeyedStringCacheProvider getStore() {
            return store;
        }

        // The handlers read the store's policies through getCache().
        public KeyedStringCacheProvider getCache() {
            return store;
        }

        @Override
        public Result getFromCache() {
            return load();
        }

        @Override
        public Result updateCache(final NetworkResponse _response) {
            return onResponse(_response);
        }

        @Override
        public Result load() {
            return gson
                    .fromJson(store.get(key), type);
        }

        /**
         * Overwrites whatever was under the key. Nothing here checks expiry; that is left to the
         * store's own policy.
         */
        public void save(final Result _response) {
            store.put(key, gson.toJson(_response));
        }
    }

    /**
     * One entry in a keyed JSON store, written as the reply's toJson() output. Subclasses only
     * supply parse(), which turns stored JSON back into their response type.
     */
    public abstract static class EntityCacheHelper<Result extends BaseResponse2, NetworkResponse extends BaseResponse2>
            implements CacheLoader<Result, NetworkResponse>, CacheHelper<Result, NetworkResponse> {
        protected final KeyedJsonCacheProvider store;
        public final String key;

        EntityCacheHelper(
                final String _key,
                final KeyedJsonCacheProvider _store) {
            store = _store;
            key = _key;
        }

        public KeyedJsonCacheProvider getStore() {
            return store;
        }

        // The handlers read the store's policies through getCache().
        public KeyedJsonCacheProvider getCache() {
            return store;
        }

        @Override
        public Result getFromCache() {
            return load();
        }

        @Override
        public Result updateCache(final NetworkResponse _response) {
            return onResponse(_response);
        }

        public Result readCached() {
            return parse(
                    store.get(key));
        }

        @Override
        public Result onResponse(final NetworkResponse _response) {
            // The reply is stored first, then its JSON is serialised again and parsed. The caller
            // therefore gets an object rebuilt from the same JSON that was stored, not the reply
            // instance it passed in.
            store.put(key, _response.toJson());
            return parse(_response.toJson());
        }

        @Override
        public Result load() {
            return readCached();
        }

        /**
         * Gets whatever store.get(key) returns. The subclasses here catch parse failures and
         * return null, so a corrupt or missing entry is reported as a miss.
         */
        protected abstract Result parse(final JSONObject _json);
    }

    /**
     * A single-value JSON store with no key. It implements the raw CacheLoader, so subclasses
     * override onResponse(Object) and cast to their own reply type. A reply of any other type
     * fails there with a ClassCastException.
     */
    public abstract static class JsonCacheHelper<Result extends BaseResponse2, NetworkResponse extends BaseResponse2>
            implements CacheLoader, CacheHelper<Result, NetworkResponse> {
        protected final JsonCacheProvider store;

        protected JsonCacheHelper(final JsonCacheProvider _store) {
            store = _store;
        }

        public JsonCacheProvider getStore() {
            return store;
        }

        // The handlers read the store's policies through getCache().
        public JsonCacheProvider getCache() {
            return store;
        }

        @Override
        public Result getFromCache() {
            return readCached();
        }

        @Override
        public Result updateCache(final NetworkResponse _response) {
            // An unchecked cast of the raw onResponse result. It holds because each subclass's
            // Object overload returns the typed overload's result.
            return (Result) onResponse(_response);
        }

        // The last value stored, as the status checks read it.
        public Result getCached() {
            return readCached();
        }

        /**
         * Every read path of this helper (getFromCache, getCached and load) ends here, so the
         * stored JSON is parsed once per call.
         */
        public Result readCached() {
            return parse(
                    store.get());
        }

        protected abstract Result parse(final JSONObject _json);

        @Override
        public Object load() {
            return readCached();
        }
    }

    /**
     * One Gson-serialised value in a cache provider. A network reply goes through postProcess(),
     * which subclasses use to store it with cache().
     */
    public abstract static class GsonCacheHelper<Result, NetworkResponse>
            implements CacheLoader<Result, NetworkResponse>, CacheHelper<Result, NetworkResponse> {
        /**
         * Kept here because the subclass below stores its own copies of the same Gson and type;
         * these are private.
         */
        private final Gson gson;
        private final Type type;
        private final CacheProvider cacheProvider;

        protected GsonCacheHelper(final Gson _gson, final TypeToken<NetworkResponse> _type, final CacheProvider _cacheProvider) {
            gson = _gson;
            type = _type.getType();
            cacheProvider = _cacheProvider;
        }

        public CacheProvider getCache() {
            return cacheProvider;
        }

        /**
         * The default hands the reply back as the result without storing it. A subclass that wants
         * the reply kept has to call cache() itself.
         */
        @SuppressWarnings("unchecked")
        public Result postProcess(final NetworkResponse _response) {
            return (Result) _response;
        }

        /**
         * Writes through the provider's store(), which is a different entry point from the put()
         * used by NetworkCacheRequests.save().
         */
        public void cache(final Result _result) {
            cacheProvider.store(gson.toJson(_result));
        }

        @Override
        public Result onResponse(final NetworkResponse _response) {
            return postProcess(_response);
        }

        // Null when nothing is stored.
        @Override
        public Result load() {
            return gson.fromJson(cacheProvider.load(), type);
        }

        @Override
        public Result getFromCache() {
            return load();
        }

        @Override
        public Result updateCache(final NetworkResponse _response) {
            return onResponse(_response);
        }
    }

    /**
     * Narrows the provider to a StringCacheProvider. The same instance is passed to the
     * superclass, but load() and save() here use the store's get() and put() instead of the
     * inherited load() and store(). Subclasses override onResponse to call save(), so
     * postProcess() is not reached on their path.
     */
    public abstract static class NetworkCacheRequests<Result, NetworkResponse>
            extends GsonCacheHelper<Result, NetworkResponse> {
        /**
         * The same object the superclass holds as cacheProvider, kept here with its narrower type.
         */
        protected final StringCacheProvider store;
        private final Type type;
        private final Gson gson;

        protected NetworkCacheRequests(
                final Gson _gson, final TypeToken<NetworkResponse> _type,
                final StringCacheProvider _store) {
            super(_gson, _type, _store);
            gson = _gson;
            store = _store;

            type = _type.getType();
        }

        public StringCacheProvider getStore() {
            return store;
        }

        // The handlers read the store's policies through getCache().
        public StringCacheProvider getCache() {
            // Overrides GsonCacheHelper.getCache() with a covariant return type, so callers of
            // this class get a StringCacheProvider without a cast.
            return store;
        }

        @Override
        public Result getFromCache() {
            return load();
        }

        @Override
        public Result updateCache(final NetworkResponse _response) {
            return onResponse(_response);
        }

        @Override
        public Result load() {
            // A null value from store.get() becomes null here, the same as a miss.
            return gson
                    .fromJson(store.get(), type);
        }

        public void save(final Result _response) {
            store.put(gson.toJson(_response));
        }
    }

    /**
     * Shares the preference file named for the skincare status provider and sits under its own
     * SKINCARE_DATA_LIST key. It has no expiry: the only rule that invalidates it is the
     * status-based condition below.
     */
    private static class SkincareDataListCacheProvider extends YMKStringPreferenceCacheProvider {
        @Override
        protected CacheConfig createConfig() {
            final SkincareDataListCacheProvider _this = this;

            return new CacheConfig.Builder(new PreferenceStore(DatabaseSharedPreferences.get("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.SkincareStatusCacheProvider")),
                    PrimaryKey.SKINCARE_DATA_LIST.key)
                    .addCondition((store, key) -> _this.createCondition(store, key))
                    .build();
        }

        // Outdated once the skincare status reports a newer modification time than the stored one.
        private CacheConfig.Condition createCondition(PreferenceStore _store, String _name) {
            // The stored marker sits next to the data under the data key plus "_last_modified".
            // Example: nothing stored reads as -1, and if the status says 500, then -1 < 500 marks
            // the cache invalid. After update() writes 500, the cache stays valid until the status
            // reports a later value.
            return new CacheConfig.Condition(_store, _name + "_last_modified") {
                @Override
                protected boolean isInvalid() {
                    return preferences.getLong(key, -1L) < lastModified();
                }

                @Override
                protected void update() {
                    preferences.put(key, lastModified());
                }

                private long lastModified() {
                    try {
                        // Reads the skincare status from its own cache, not from the network. If
                        // no status is stored, load() returns null and getLastModified() throws;
                        // that, like any other failure, gives 0. Example: with nothing stored, -1
                        // < 0 still counts as invalid. Once 0 has been written, 0 < 0 is false and
                        // the data stays valid.
                        return CacheProviders.JSONCacheProviders.INSTANCE.skincareStatusCacheHelper.load().getLastModified();
                    } catch (Throwable ignore) {
                        return 0L;
                    }
                }
            };
        }
    }

    /**
     * Stores each skincare data list reply as Gson text and hands it back unchanged. Its provider
     * decides validity from the cached skincare status.
     */
    public static class SkincareDataListCacheHelper extends NetworkCacheRequests<SkincareDataListResponse, SkincareDataListResponse> {
        SkincareDataListCacheHelper(Gson _gson, TypeToken<SkincareDataListResponse> _type, StringCacheProvider _store) {
            super(_gson, _type, _store);
        }

        @Override
        public SkincareDataListResponse onResponse(final SkincareDataListResponse _response) {
            save(_response);
            return _response;
        }

        static SkincareDataListCacheHelper create() {
            return new SkincareDataListCacheHelper(
                    BaseResponse.GSON,
                    new TypeToken<SkincareDataListResponse>() { },
                    new SkincareDataListCacheProvider());
        }
    }

    /**
     * Expires one day after writing. Because the data-list condition reads the status through this
     * cache, a status that has expired here affects when the data list is treated as outdated.
     */
    private static class SkincareStatusCacheProvider extends YMKStringPreferenceCacheProvider {
        @Override
        protected CacheConfig createConfig() {
            return new CacheConfig.Builder(new PreferenceStore(DatabaseSharedPreferences.get("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.SkincareStatusCacheProvider")),
                    PrimaryKey.SKINCARE_STATUS.key)
                    .setExpiration(1L, TimeUnit.DAYS)
                    .build();
        }
    }

    public static class SkincareStatusCacheHelper extends NetworkCacheRequests<SkincareStatusResponse, SkincareStatusResponse> {
        SkincareStatusCacheHelper(Gson _gson, TypeToken<SkincareStatusResponse> _type, StringCacheProvider _store) {
            super(_gson, _type, _store);
        }

        @Override
        public SkincareStatusResponse onResponse(final SkincareStatusResponse _response) {
            save(_response);
            return _response;
        }

        static SkincareStatusCacheHelper create() {
            return new SkincareStatusCacheHelper(
                    BaseResponse.GSON,
                    new TypeToken<SkincareStatusResponse>() { },
                    new SkincareStatusCacheProvider());
        }
    }

    /**
     * Keys for the single-value string stores. Each key's text matches its constant name. Two
     * providers using the same preference file stay apart only through these keys.
     */
    private abstract static class YMKStringPreferenceCacheProvider extends StringCacheProvider {
        protected enum PrimaryKey {
            SKINCARE_STATUS("SKINCARE_STATUS"),
            SKINCARE_DATA_LIST("SKINCARE_DATA_LIST"),
            GET_PRODUCTS_FOR_PERFECT_COLOR("GET_PRODUCTS_FOR_PERFECT_COLOR"),
            GET_SKU_BRAND_ORDER("GET_SKU_BRAND_ORDER"),
            GET_BANNER("GET_BANNER"),
            GET_RACING_MODE("GET_RACING_MODE"),
            GET_SKU_SET_ID_LIST("GET_SKU_SET_ID_LIST"),
            TOP_N_COLLECTION("TOP_N_COLLECTION"),
            ;

            public final String key;

            PrimaryKey(final String _key) {
                key = _key;
            }
        }
    }

    /**
     * Keyed stores backed by database shared preferences. They have no expiry or condition of
     * their own, so entries last until invalidated.
     */
    private static class SkincareProductCacheProvider extends KeyedStringCacheProvider {
        @Override
        protected PreferenceStore createPreferences() {
            return new PreferenceStore(DatabaseSharedPreferences.get("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.SkincareProductCacheProvider"));
        }
    }

    private static class SkincareBrandCacheProvider extends KeyedStringCacheProvider {
        @Override
        protected PreferenceStore createPreferences() {
            return new PreferenceStore(DatabaseSharedPreferences.get("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.SkincareBrandCacheProvider"));
        }
    }

    /**
     * Reads and writes the singleton's launcher feed store. The helper itself is not registered
     * anywhere, so any number of these can exist over one shared store.
     */
    static final class LauncherFeedCacheHelper extends CacheProviders.JsonCacheHelper {
        LauncherFeedCacheHelper() {
            super(CacheProviders.JSONCacheProviders.INSTANCE.getLauncherFeedCache);
        }

        @Override
        protected GetLauncherFeedResponse parse(final JSONObject _json) {
            return toResponse(_json);
        }

        @Override
        public Object onResponse(final Object _response) {
            // The cast makes Java pick the typed overload. Without it, this call would resolve
            // back to this method and recurse.
            return onResponse((GetLauncherFeedResponse) _response);
        }

        protected GetLauncherFeedResponse toResponse(final JSONObject _json) {
            try {
                // With nothing stored, _json is null and toString() throws; that, like a parse
                // failure, returns null.
                return new GetLauncherFeedResponse(_json.toString());
            } catch (final Throwable ignore) {
                return null;
            }
        }

        public GetLauncherFeedResponse onResponse(final GetLauncherFeedResponse _response) {
            store.put(_response.toJson());
            return _response;
        }
    }

    /**
     * Treated as outdated after one day, or as soon as the account's country no longer matches the
     * one recorded with it, whichever comes first.
     */
    private static final class LauncherFeedCacheProvider extends YMKJSONPreferenceCacheProvider {

        @Override
        protected CacheConfig createConfig() {
            return new CacheConfig.Builder(new PreferenceStore("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.GetLauncherFeedCacheProvider"),
                    YMKJSONPreferenceCacheProvider.PrimaryKey.GET_LAUNCHER_FEED.key)
                    .setExpiration(1L, TimeUnit.DAYS)
                    .addCondition(new CacheConfig.ConditionFactory() {
                        @Override
                        public CacheConfig.Condition create(final PreferenceStore _store, final String _key) {
                            return new CountryPreference(_store, _key);
                        }
                    })
                    .build();
        }
    }

    // Outdated once the account's country differs from the one stored with the cache.
    private static final class CountryPreference extends CacheConfig.Condition {
        CountryPreference(final PreferenceStore _store, final String _key) {
            super(_store, _key + "_COUNTRY");
        }

        @Override
        protected boolean isInvalid() {
            // TextUtils.equals treats two nulls as equal and a null against a string as different.
            // A null country with nothing stored therefore compares "" to null and counts as
            // invalid.
            return !TextUtils.equals(preferences.getString(key, ""), AccountManager.getCountry());
        }

        @Override
        protected void update() {
            preferences.put(key, AccountManager.getCountry());
        }
    }

    /**
     * A keyed JSON helper over the periodic customer-info provider. Stored JSON is read back as a
     * SkuSeriesResponse, and any parse failure gives null.
     */
    static class CustomerInfoCacheHelper extends CacheProviders.EntityCacheHelper {
        protected CustomerInfoCacheHelper(final String _key) {
            super(
                    _key,
                    CacheProviders.JSONCacheProviders.INSTANCE.getCustomerInfoCache);
        }

        @Override
        protected SkuSeriesResponse parse(final JSONObject _json) {
            return toResponse(_json);
        }

        protected SkuSeriesResponse toResponse(final JSONObject _json) {
            try {
                return new SkuSeriesResponse(_json.toString());
            } catch (final Throwable ignore) {
                return null;
            }
        }
    }

    /**
     * Registers the one-day period for the GET_CUSTOMER_INFO key before returning the preference
     * store. That period is attached each time the provider asks for its preferences.
     */
    private static class CustomerInfoCacheProvider extends YMKPeriodicNetworkCacheProvider {
        @Override
        protected PreferenceStore createPreferences() {
            setPeriod(PrimaryKey.GET_CUSTOMER_INFO.key, 1L, TimeUnit.DAYS);

            return new PreferenceStore("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.GetCustomerInfoCacheProvider");
        }
    }

    /**
     * Keys for the periodic provider; only one is defined.
     */
    private abstract static class YMKPeriodicNetworkCacheProvider extends PeriodicNetworkCacheProvider {
        protected enum PrimaryKey {
            GET_CUSTOMER_INFO("GET_CUSTOMER_INFO"),
            ;

            public final String key;

            PrimaryKey(final String _key) {
                key = _key;
            }
        }
    }

    /**
     * Stores the built-in colour reply as its toJson() output and reads it back as a
     * ColorCodeResponse. A missing or unreadable entry gives null.
     */
    static class BuiltInColorCacheHelper extends CacheProviders.JsonCacheHelper {
        protected BuiltInColorCacheHelper() {
            super(CacheProviders.JSONCacheProviders.INSTANCE.getBuiltInColorCache);
        }

        @Override
        public ColorCodeResponse parse(final JSONObject _json) {
            return toResponse(_json);
        }

        @Override
        public Object onResponse(final Object _response) {
            // As in the launcher helper, the cast routes the call to the typed overload instead of
            // back into this method.
            return onResponse((ColorCodeResponse) _response);
        }

        public ColorCodeResponse toResponse(final JSONObject _json) {
            try {
                return new ColorCodeResponse(_json.toString());
            } catch (final Throwable ignore) {
                return null;
            }
        }

        public ColorCodeResponse onResponse(final ColorCodeResponse _response) {
            store.put(_response.toJson());
            return _response;
        }
    }

    /**
     * Built-in colour data expires one day after writing.
     */
    private static class BuiltInColorCacheProvider extends YMKJSONPreferenceCacheProvider {
        @Override
        protected CacheConfig createConfig() {
            return new CacheConfig.Builder(new PreferenceStore("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.GetBuiltInColorCacheProvider"),
                    YMKJSONPreferenceCacheProvider.PrimaryKey.BUILT_IN_COLOR.key)
                    .setExpiration(1L, TimeUnit.DAYS)
                    .build();
        }
    }

    /**
     * Each tree kind has its own provider and key, so refreshing one display type never touches
     * another's tree.
     */
    private static class LiveTreeCacheProvider extends YMKJSONPreferenceCacheProvider {
        @Override
        protected CacheConfig createConfig() {
            return new CacheConfig.Builder(new PreferenceStore("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.LiveTreeCacheProvider"),
                    YMKJSONPreferenceCacheProvider.PrimaryKey.LIVE_TREE.key)
                    .setExpiration(1L, TimeUnit.DAYS)
                    .build();
        }
    }

    private static class EditTreeCacheProvider extends YMKJSONPreferenceCacheProvider {
        @Override
        protected CacheConfig createConfig() {
            return new CacheConfig.Builder(new PreferenceStore("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.EditTreeCacheProvider"),
                    YMKJSONPreferenceCacheProvider.PrimaryKey.EDIT_TREE.key)
                    .setExpiration(1L, TimeUnit.DAYS)
                    .build();
        }
    }

    /**
     * Uses the same preference file name as the status provider, under the FULL_TREE key, and
     * expires after one day rather than the status store's one hour.
     */
    private static class FullTreeCacheProvider extends YMKJSONPreferenceCacheProvider {
        @Override
        protected CacheConfig createConfig() {
            return new CacheConfig.Builder(new PreferenceStore("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.StatusCacheProvider"),
                    YMKJSONPreferenceCacheProvider.PrimaryKey.FULL_TREE.key)
                    .setExpiration(1L, TimeUnit.DAYS)
                    .build();
        }
    }

    /**
     * Writes the status reply as JSON and reads it back as a GetStatusResponse, typed as
     * FilmResponse. This is the value the tree update and other status checks read.
     */
    public static class StatusCacheHelper extends CacheProviders.JsonCacheHelper {
        StatusCacheHelper(final JsonCacheProvider _store) {
            super(_store);
        }

        @Override
        public FilmResponse parse(final JSONObject _json) {
            return toResponse(_json);
        }

        @Override
        public Object onResponse(final Object _response) {
            return onResponse((FilmResponse) _response);
        }

        public FilmResponse onResponse(final FilmResponse _response) {
            store.put(_response.toJson());
            return _response;
        }

        public FilmResponse toResponse(final JSONObject _json) {
            try {
                // A null _json, from a miss, throws inside the try and gives null, the same as
                // text that no longer parses.
                return new GetStatusResponse(_json.toString());
            } catch (final Throwable ignore) {
                return null;
            }
        }
    }

    /**
     * The shortest expiry here, one hour. expireCaches() can also clear it at once, together with
     * the trees.
     */
    private static class StatusCacheProvider extends YMKJSONPreferenceCacheProvider {
        @Override
        protected CacheConfig createConfig() {
            return new CacheConfig.Builder(new PreferenceStore("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.StatusCacheProvider"),
                    YMKJSONPreferenceCacheProvider.PrimaryKey.STATUS.key)
                    .setExpiration(1L, TimeUnit.HOURS)
                    .build();
        }
    }

    /**
     * Keys for the single-value JSON stores. GET_BANNER's text also appears in the string-store
     * keys, but the two live in different enums and providers.
     */
    private abstract static class YMKJSONPreferenceCacheProvider extends JsonCacheProvider {
        protected enum PrimaryKey {
            STATUS("STATUS"),
            FULL_TREE("FULL_TREE"),
            EDIT_TREE("EDIT_TREE"),
            LIVE_TREE("LIVE_TREE"),
            BUILT_IN_COLOR("BUILT_IN_COLOR"),
            GET_LAUNCHER_FEED("GET_LAUNCHER_FEED"),
            GET_BANNER("GET_BANNER"),
            ;

            public final String key;

            PrimaryKey(final String _key) {
                key = _key;
            }
        }
    }

    /** Each display type keeps its own stored tree. */
    static JsonCacheProvider treeCache(final MakeupItemTreeManager.DisplayMakeupType _displayType) {
        // Edit and Live get their own stores, and every other display type falls back to the full
        // tree. A null type fails here with a NullPointerException, since a switch on an enum
        // dereferences it.
        switch (_displayType) {
            case Edit:
                return JSONCacheProviders.INSTANCE.editTree;
            case Live:
                return JSONCacheProviders.INSTANCE.liveTree;
            default:
                return JSONCacheProviders.INSTANCE.fullTree;
        }
    }

    /**
     * One helper per display type, bound to that type's tree store at construction. The type also
     * tells the tree manager which tree to replace.
     */
    static class MakeupItemTreeCacheHelper extends JsonCacheHelper {
        private final MakeupItemTreeManager.DisplayMakeupType displayType;

        MakeupItemTreeCacheHelper(MakeupItemTreeManager.DisplayMakeupType _displayType) {
            super(treeCache(_displayType));
            displayType = _displayType;
        }

        @Override
        public BaseResponse2 parse(final JSONObject _json) {
            return toResponse(_json);
        }

        @Override
        public Object onResponse(final Object _response) {
            return onResponse((MakeupItemTreeResponse) _response);
        }

        /**
         * The steps run in order: read the cached status, prepare both DAOs, update the tree
         * manager, record the tree version, store the tree JSON, then publish the manager's
         * download mapping. Any throw skips the remaining steps without a trace, so a failed
         * manager update also leaves the stored tree unwritten. The reply is returned either way.
         */
        public MakeupItemTreeResponse onResponse(final MakeupItemTreeResponse _response) {
            try {
                final MakeupItemTreeManager manager = MakeupItemTreeManager.INSTANCE;
                // Read from cache rather than the network. If nothing is stored or it fails to
                // parse, null is passed on to manager.update.
                final FilmResponse status = (FilmResponse) CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.readCached();

                // Both DAOs are prepared with the application context before the manager update.
                MakeupItemDao.prepare(AppContext.getContext());
                ItemDao.prepare(AppContext.getContext());
                final Map<Long, Long> makeupItemDownloadMapping;
                manager.update(displayType, status, _response.getTree());

                // The version preference is written before the tree itself. If storing the tree
                // then throws, the version already reflects a tree that was not saved.
                PreferenceHelper.put("MAKEUP_TREE_VERSION", TemplateUtils.TREE_VERSION);
                store.put(_response.toJson());
                makeupItemDownloadMapping = manager.getDownloadMapping();
                // Shares the manager's mapping through the network task manager's cache under the
                // key the MoreMakeupActivity class defines.
                NetworkTaskManager2.getInstance().getCache().update(MoreMakeupActivity.DOWNLOAD_MAPPING_KEY, makeupItemDownloadMapping);
            } catch (final Throwable ignore) {
            }

            return _response;
        }

        public MakeupItemTreeResponse toResponse(final JSONObject _json) {
            try {
                // A stored reply holds the service's "tree" list and is read as the reply was; a
                // single "tree" object is the root tree. A missing key ends in null.
                final Object tree = _json.get("tree");
                return tree instanceof JSONObject
                        ? new MakeupItemTreeResponse(new MakeupItemTreeResponse.Tree((JSONObject) tree))
                        : new MakeupItemTreeResponse(_json.toString());
            } catch (final Throwable ignore) {
                return null;
            }
        }
    }

    /**
     * Each key gets its own download-item entry in one shared keyed store. The entry is read back
     * as a DownloadItemResponse, or null on a miss or bad JSON.
     */
    static class DownloadItemCacheHelper extends EntityCacheHelper {
        DownloadItemCacheHelper(final String _key) {
            super(
                    _key,
                    JSONCacheProviders.INSTANCE.downloadItemCache);
        }

        @Override
        protected DownloadItemResponse parse(final JSONObject _json) {
            return toResponse(_json);
        }

        protected DownloadItemResponse toResponse(final JSONObject _json) {
            try {
                return new DownloadItemResponse(_json.toString());
            } catch (final Throwable ignore) {
                return null;
            }
        }
    }

    private static class DownloadItemCacheProvider extends KeyedJsonCacheProvider {
        @Override
        protected PreferenceStore createPreferences() {
            return new PreferenceStore("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.DownloadItemCacheProvider");
        }
    }

    static class NoticeCacheHelper extends EntityCacheHelper {
        NoticeCacheHelper(final String _key) {
            super(
                    _key,
                    JSONCacheProviders.INSTANCE.noticeCache);
        }

        @Override
        protected ListNoticeResponse parse(final JSONObject _json) {
            return toResponse(_json);
        }

        protected ListNoticeResponse toResponse(final JSONObject _json) {
            try {
                // Rebuilds a notice list from stored JSON, passing a new empty list as the second
                // argument.
                return new ListNoticeResponse(_json.toString(), new ArrayList<>());
            } catch (final Throwable ignore) {
                return null;
            }
        }
    }

    private static class NoticeCacheProvider extends KeyedJsonCacheProvider {
        @Override
        protected PreferenceStore createPreferences() {
            return new PreferenceStore(
                    "com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NoticeCacheProvider");
        }
    }

    /** The SKU series ids of one key, kept as the reply's JSON. */
    static class SkuSeriesCacheHelper extends EntityCacheHelper<GetSkuSeriesIdsResponse, GetSkuSeriesIdsResponse> {
        /**
         * The caller's key picks the entry, so each key keeps its own series id reply.
         */
        SkuSeriesCacheHelper(final String _key) {
            super(_key, JSONCacheProviders.INSTANCE.skuSeriesCache);
        }

        @Override
        protected GetSkuSeriesIdsResponse parse(final JSONObject _json) {
            try {
                // Nothing stored, or text that no longer reads, is a miss.
                return _json == null ? null : new GetSkuSeriesIdsResponse(_json.toString());
            } catch (final Throwable ignore) {
                return null;
            }
        }
    }

    private static class SkuSeriesCacheProvider extends KeyedJsonCacheProvider {
        @Override
        protected PreferenceStore createPreferences() {
            return new PreferenceStore("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.SkuSeriesCacheProvider");
        }
    }

    /** Replies kept by key as Gson text; the same type is written and read. */
    static class KeyedDataCacheHelper extends PreferenceCacheHelper<GetKeyedDataResponse, GetKeyedDataResponse> {
        /**
         * Every instance shares the singleton's keyed data store. The key alone separates entries,
         * and saving under an existing key overwrites it.
         */
        KeyedDataCacheHelper(final String _key) {
            super(_key, BaseResponse.GSON, new TypeToken<GetKeyedDataResponse>() { }, JSONCacheProviders.INSTANCE.keyedDataCache);
        }

        @Override
        public GetKeyedDataResponse onResponse(final GetKeyedDataResponse _response) {
            save(_response);
            return _response;
        }
    }

    private static class KeyedDataCacheProvider extends KeyedStringCacheProvider {
        @Override
        protected PreferenceStore createPreferences() {
            return new PreferenceStore("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.KeyedDataCacheProvider");
        }
    }

    /** Items kept one by one under their guid, as the JSON the service sent. */
    static final class ItemListCacheHelper {
        /**
         * Not a CacheLoader: callers use loadItems() and updateCache() directly. Entries are keyed
         * by item guid, not by the request, so items written by one request can satisfy another.
         */
        private final KeyedJsonCacheProvider store = JSONCacheProviders.INSTANCE.itemListCache;
        private final List<String> ids;

        ItemListCacheHelper(final List<String> _ids) {
            ids = _ids;
        }

        CachePolicy getPolicy() {
            return store.getPolicy();
        }

        // Null unless every requested guid is stored.
        List<ItemEntity> loadItems() {
            // Example: with ids [a, b], if a is stored and b is not, the loop returns null at b
            // and drops a. An empty id list returns an empty list, not null.
            final List<ItemEntity> list = new ArrayList<>();
            for (final String id : ids) {
                final JSONObject json = store.get(id);
                if (json == null) {
                    return null;
                }
                list.add(new ItemEntity(json));
            }
            return list;
        }

        /**
         * Stores each item under its own guid. A guid repeated in one reply is overwritten by its
         * later copy. The returned list keeps the reply's order and can hold items that were never
         * in ids.
         */
        List<ItemEntity> updateCache(final GetItemListResponse _response) {
            final List<ItemEntity> list = new ArrayList<>();
            for (final JSONObject json : _response.getItemJsons()) {
                final ItemEntity item = new ItemEntity(json);
                store.put(item.getGuid(), json);
                list.add(item);
            }
            return list;
        }
    }

    private static class ItemListCacheProvider extends KeyedJsonCacheProvider {
        @Override
        protected PreferenceStore createPreferences() {
            return new PreferenceStore("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.ItemListCacheProvider");
        }
    }

    static class MakeupItemListCacheHelper extends EntityCacheHelper {
        MakeupItemListCacheHelper(final String _key) {
            super(
                    _key,
                    JSONCacheProviders.INSTANCE.getMakeupItemListCache);
        }

        @Override
        protected MakeupItemResponse parse(final JSONObject _json) {
            return toResponse(_json);
        }

        protected MakeupItemResponse toResponse(final JSONObject _json) {
            try {
                return new MakeupItemResponse(_json.toString());
            } catch (final Throwable ignore) {
                return null;
            }
        }
    }

    private static class MakeupItemListCacheProvider extends KeyedJsonCacheProvider {
        @Override
        protected PreferenceStore createPreferences() {
            return new PreferenceStore(
                    "com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.GetMakeupItemListCacheProvider");
        }
    }

    private static class PromotionPageCacheProvider extends KeyedJsonCacheProvider {
        @Override
        protected PreferenceStore createPreferences() {
            return new PreferenceStore("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.PromotionPageCacheProvider");
        }
    }

    private static class MakeupCollectionCacheProvider extends KeyedStringCacheProvider {
        @Override
        protected PreferenceStore createPreferences() {
            return new PreferenceStore(DatabaseSharedPreferences.get(
                    "com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.MakeupCollectionCacheProvider"));
        }
    }

    /**
     * Keeps one collection reply per key as Gson text in a store backed by database shared
     * preferences, and returns the reply unchanged after saving it.
     */
    static class MakeupCollectionCacheHelper extends PreferenceCacheHelper<MakeupCollectionResponse, MakeupCollectionResponse> {
        protected MakeupCollectionCacheHelper(final String key) {
            super(
                    key,
                    BaseResponse.GSON,
                    new TypeToken<MakeupCollectionResponse>() { },
                    JSONCacheProviders.INSTANCE.makeupCollectionProvider);
        }

        @Override
        public MakeupCollectionResponse onResponse(final MakeupCollectionResponse _response) {
            save(_response);
            return _response;
        }
    }

    private static class FilterCacheProvider extends KeyedJsonCacheProvider {
        @Override
        protected PreferenceStore createPreferences() {
            return new PreferenceStore("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.FilterCacheProvider");
        }
    }

    /**
     * A raw CacheLoader over the keyed filter store. Each requested key names one collage entity
     * saved by its id.
     */
    public static final class FilterCacheHelper implements CacheLoader {
        private final KeyedJsonCacheProvider store = JSONCacheProviders.INSTANCE.filterCacheProvider;
        private final Collection<String> keys;

        FilterCacheHelper(final Collection<String> _keys) {
            keys = _keys;
        }

        // Returns null unless every requested key could be loaded.
        public List<CollageEntity> loadItems() {
            final List<CollageEntity> list = Lists.newArrayList();

            // Building an entity from a missing or unreadable entry throws, and the loop stops at
            // the first such key. Example: for three keys where the second fails, the list holds
            // one entity, 1 is not 3, and the method returns null. A key listed twice counts twice
            // on both sides.
            for (final String key : keys) {
                try {
                    list.add(new CollageEntity(store.get(key)));
                } catch (final Exception ignored) {
                    break;
                }
            }

            return list.size() == keys.size()
                    ? list
                    : null;
        }

        /**
         * Saves each entity under its own id, so a later save with the same id replaces the
         * earlier one.
         */
        public void saveItems(final List<CollageEntity> _entities) {
            for (final CollageEntity entity : _entities) {
                store.put(entity.getId(), entity.toJson());
            }
        }

        @Override
        public Object onResponse(final Object _response) {
            return onResponse((FilterResponse) _response);
        }

        /**
         * The reply's items are saved, then getItems() is called again for the return value, so
         * the caller gets what the reply returns on that second call.
         */
        public List<CollageEntity> onResponse(final FilterResponse _response) {
            saveItems(_response.getItems());
            return _response.getItems();
        }

        @Override
        public List<CollageEntity> load() {
            return loadItems();
        }

        /**
         * Unlike the other helpers, this returns the store's entries() view rather than the
         * provider itself.
         */
        public CacheEntries getStore() {
            return store.entries();
        }
    }

    /**
     * Brand order, perfect-colour products, banner, racing mode, SKU set ids and top-N collections
     * each have their own single-value string store with a one-day expiry.
     */
    private static class SkuBrandOrderCacheProvider extends YMKStringPreferenceCacheProvider {
        @Override
        protected CacheConfig createConfig() {
            return new CacheConfig.Builder(new PreferenceStore(DatabaseSharedPreferences.get("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.GetSkuBrandOrderCacheProvider")),
                    YMKStringPreferenceCacheProvider.PrimaryKey.GET_SKU_BRAND_ORDER.key)
                    .setExpiration(1L, TimeUnit.DAYS)
                    .build();
        }
    }

    /**
     * Like the other NetworkCacheRequests helpers below, onResponse saves the reply as Gson text
     * and returns the same instance.
     */
    public static class SkuBrandOrderCacheHelper extends NetworkCacheRequests<BrandOrderResponse, BrandOrderResponse> {
        SkuBrandOrderCacheHelper(Gson _gson, TypeToken<BrandOrderResponse> _type, StringCacheProvider _store) {
            super(_gson, _type, _store);
        }

        @Override
        public BrandOrderResponse onResponse(final BrandOrderResponse _response) {
            save(_response);
            return _response;
        }

        static SkuBrandOrderCacheHelper create() {
            return new SkuBrandOrderCacheHelper(
                    BaseResponse.GSON,
                    new TypeToken<BrandOrderResponse>() { },
                    new SkuBrandOrderCacheProvider());
        }
    }

    private static class ProductsForPerfectColorCacheProvider extends YMKStringPreferenceCacheProvider {
        @Override
        protected CacheConfig createConfig() {
            return new CacheConfig.Builder(new PreferenceStore(DatabaseSharedPreferences.get("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.GetProductsForPerfectColorCacheProvider")),
                    YMKStringPreferenceCacheProvider.PrimaryKey.GET_PRODUCTS_FOR_PERFECT_COLOR.key)
                    .setExpiration(1L, TimeUnit.DAYS)
                    .build();
        }
    }

    public static class ProductsForPerfectColorCacheHelper
            extends NetworkCacheRequests<ProductsForPerfectColorResponse, ProductsForPerfectColorResponse> {
        ProductsForPerfectColorCacheHelper(Gson _gson, TypeToken<ProductsForPerfectColorResponse> _type, StringCacheProvider _store) {
            super(_gson, _type, _store);
        }

        @Override
        public ProductsForPerfectColorResponse onResponse(final ProductsForPerfectColorResponse _response) {
            save(_response);
            return _response;
        }

        static ProductsForPerfectColorCacheHelper create() {
            return new ProductsForPerfectColorCacheHelper(
                    BaseResponse.GSON,
                    new TypeToken<ProductsForPerfectColorResponse>() { },
                    new ProductsForPerfectColorCacheProvider());
        }
    }

    /**
     * Banner replies are read and written as ListItemResponse through their own banner store.
     */
    public static class BannerCacheHelper extends NetworkCacheRequests<ListItemResponse, ListItemResponse> {
        BannerCacheHelper(Gson _gson, TypeToken<ListItemResponse> _type, StringCacheProvider _store) {
            super(_gson, _type, _store);
        }

        @Override
        public ListItemResponse onResponse(final ListItemResponse _response) {
            save(_response);
            return _response;
        }

        static BannerCacheHelper create() {
            return new BannerCacheHelper(
                    BaseResponse.GSON,
                    new TypeToken<ListItemResponse>() {},
                    new BannerCacheProvider());
        }
    }

    private static class BannerCacheProvider extends YMKStringPreferenceCacheProvider {
        @Override
        protected CacheConfig createConfig() {
            return new CacheConfig.Builder(new PreferenceStore(DatabaseSharedPreferences.get("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.GetBannerCacheProvider")),
                    YMKStringPreferenceCacheProvider.PrimaryKey.GET_BANNER.key)
                    .setExpiration(1L, TimeUnit.DAYS)
                    .build();
        }
    }

    public static class RacingModeCacheHelper
            extends NetworkCacheRequests<RacingModeResponse, RacingModeResponse> {
        RacingModeCacheHelper(Gson _gson, TypeToken<RacingModeResponse> _type, StringCacheProvider _store) {
            super(_gson, _type, _store);
        }

        @Override
        public RacingModeResponse onResponse(final RacingModeResponse _response) {
            save(_response);
            return _response;
        }

        static RacingModeCacheHelper create() {
            return new RacingModeCacheHelper(
                    BaseResponse.GSON,
                    new TypeToken<RacingModeResponse>() { },
                    new RacingModeCacheProvider());
        }
    }

    private static class RacingModeCacheProvider extends YMKStringPreferenceCacheProvider {
        @Override
        protected CacheConfig createConfig() {
            return new CacheConfig.Builder(new PreferenceStore(DatabaseSharedPreferences.get("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.GetRacingModeProvider")),
                    YMKStringPreferenceCacheProvider.PrimaryKey.GET_RACING_MODE.key)
                    .setExpiration(1L, TimeUnit.DAYS)
                    .build();
        }
    }

    public static class SkuSetIdListCacheHelper
            extends NetworkCacheRequests<SkuSetIdListResponse, SkuSetIdListResponse> {
        SkuSetIdListCacheHelper(Gson _gson, TypeToken<SkuSetIdListResponse> _type, StringCacheProvider _store) {
            super(_gson, _type, _store);
        }

        @Override
        public SkuSetIdListResponse onResponse(final SkuSetIdListResponse _response) {
            save(_response);
            return _response;
        }

        static SkuSetIdListCacheHelper create() {
            return new SkuSetIdListCacheHelper(
                    BaseResponse.GSON,
                    new TypeToken<SkuSetIdListResponse>() {},
                    new SkuSetIdListCacheProvider());
        }
    }

    private static class SkuSetIdListCacheProvider extends YMKStringPreferenceCacheProvider {
        @Override
        protected CacheConfig createConfig() {
            // Uses the same preference file name as the racing mode provider. The two values stay
            // apart only because their keys differ.
            return new CacheConfig.Builder(new PreferenceStore(DatabaseSharedPreferences.get("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.GetRacingModeProvider")),
                    YMKStringPreferenceCacheProvider.PrimaryKey.GET_SKU_SET_ID_LIST.key)
                    .setExpiration(1L, TimeUnit.DAYS)
                    .build();
        }
    }

    /**
     * Package-private, unlike the other string-store helpers, so it can only be reached from this
     * package, through the singleton field.
     */
    static class TopNMakeupCollectionCacheHelper
            extends NetworkCacheRequests<TopNMakeupCollectionResponse, TopNMakeupCollectionResponse> {
        TopNMakeupCollectionCacheHelper(Gson _gson, TypeToken<TopNMakeupCollectionResponse> _type, StringCacheProvider _store) {
            super(_gson, _type, _store);
        }

        @Override
        public TopNMakeupCollectionResponse onResponse(final TopNMakeupCollectionResponse _response) {
            save(_response);
            return _response;
        }

        static TopNMakeupCollectionCacheHelper create() {
            return new TopNMakeupCollectionCacheHelper(
                    BaseResponse.GSON,
                    new TypeToken<TopNMakeupCollectionResponse>() {},
                    new TopNMakeupCollectionCacheProvider());
        }
    }

    private static class TopNMakeupCollectionCacheProvider extends YMKStringPreferenceCacheProvider {
        @Override
        protected CacheConfig createConfig() {
            return new CacheConfig.Builder(new PreferenceStore(DatabaseSharedPreferences.get("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.TopNMakeupCollectionCacheProvider")),
                    YMKStringPreferenceCacheProvider.PrimaryKey.TOP_N_COLLECTION.key)
                    .setExpiration(1L, TimeUnit.DAYS)
                    .build();
        }
    }
}
