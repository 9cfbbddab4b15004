package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache;

import com.google.common.base.Supplier;
import com.pf.common.cache.provider.CacheProvider;
import android.database.sqlite.SQLiteDatabase;

import com.cyberlink.beautycircle.Globals;
import com.cyberlink.beautycircle.model.database.CacheDatabase;
import com.cyberlink.beautycircle.utility.AccountManager;
import com.google.common.collect.Collections2;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.DatabaseHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKDbTransaction;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.PhotoDatabase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film.Film;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film.FilmCategory;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film.FilmCategoryDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film.FilmCategoryStatus;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film.FilmDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.item.ItemEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MKCategoryV2Status;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupCategoryDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupCategory;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuListDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkTaskManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BrandActivationResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetAppConfigResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetAppPrefsResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BrandOrderResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetBuiltInColorResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetCategoryResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetConfigResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetCustomerStatusResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetDownloadItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetFilmCategoryListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetFilmListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetItemListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetKeyedDataResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetLauncherFeedResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetListPrefsResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetLuxuryStatusResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetMakeupItemListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetNoticeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ProductsForPerfectColorResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetPromotionPageListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.RacingModeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetResultPagesResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetSettingPrefsResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetSkincareResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetSkuListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetSkuSeriesIdsResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuSetIdListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetStatusResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.StoreSettingResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetSubscriptionIdsResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.TopNMakeupCollectionResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetTreeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetUrlResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetUserPrefsResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetUuidResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.JsonResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SimpleResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.GetSkincareBrandListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.SkincareDataListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.GetSkincareProductListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.SkincareStatusResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.state.NewBadgeState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuMetadataUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ModifiedDateCacheUtils;
import com.pf.common.utility.PreferenceStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.banner.BannerPrefs;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.banner.BannerUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IapPrefs;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.BeautyTipCategoryActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ContentByTypeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ContentResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.CustomerResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.HomeConfigResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.LanguageConfigResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListBeautyFilmResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListGuidResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListNoticeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListStoreItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.LuxuryStatusResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.MakeupItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.MakeupItemTreeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.NamesResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.OfferResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.PromotionResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.RegionalConfigResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.TemplateListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.UploadResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.WebConfigResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.task.TaskDetailsResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.task.TaskListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.task.TaskStatusesResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.task.UnlockStateResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film.FilmEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.AdBannerResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ContestResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilterResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.IdsBatchResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.collage.CollageEntity;
import com.perfectcorp.model.Cache;
import com.perfectcorp.model.Model;
import com.pf.common.cache.ExpirableString;
import com.pf.common.cache.store.CachePolicy;
import com.pf.common.cache.store.CacheStore;
import com.pf.common.cache.store.PromotionCache;
import com.pf.common.check.Checks;
import com.pf.common.database.KeyValueStore;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.CommonTaskHelper;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.SimplePreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds only nested static strategy classes and one shared helper method; it keeps no state of its
 * own, so any shared state lives in the helpers, DAOs and preference stores that the nested
 * classes reach.
 */
public final class DataHandlers {

    /**
     * Base for handlers whose storage is a CacheProviders.CacheHelper: loading and updating are
     * forwarded to the helper, and each subclass supplies getPolicy from the helper's own store,
     * so the helper decides what is kept and how it is keyed.
     */
    public static abstract class CacheHandlerBase<Result, NetworkResponse, HELPER extends CacheProviders.CacheHelper<Result, NetworkResponse>>
            extends CacheStrategies.Strategy<Result, NetworkResponse>
    {
        /**
         * Kept private; each direct subclass stores the same object again in its own protected
         * field typed to the concrete helper, so it can reach getCache and key.
         */
        private final HELPER helper;

        CacheHandlerBase(HELPER helper)
        {
            this.helper = helper;
        }

        /**
         * Final so that every helper-backed subclass gets the same miss rules: a non-null cached
         * value completes the future at once, a null value becomes CacheMissingException, and
         * anything the helper throws is returned as a failed future instead of escaping to the
         * caller.
         */
        @Override
        public final ListenableFuture<Result> loadFromCache()
        {
            try {
                final Result result = helper.getFromCache();
                if (result != null) {
                    Log.d("DataHandlers", "[" + this.getClass().getName() +"]getFromCache:" + result);
                    return Futures.immediateFuture(result);
                }
            } catch (Throwable t) {
                return Futures.immediateFailedFuture(t);
            }
            // Reached only when the helper returned null without throwing; this is what callers
            // treat as an ordinary cache miss.
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        /**
         * Returns whatever the helper's updateCache returns, which can be a different object from
         * the reply passed in; subclasses that post-process should use this return value rather
         * than the reply.
         */
        @Override
        public Result updateCache(final NetworkResponse response)
        {
            Log.d("DataHandlers", "[" + this.getClass().getName() +"]updateCache:" + response);
            return helper.updateCache(response);
        }
    }

    /**
     * Helper-backed handler for JsonCacheHelper, whose result and reply types are both
     * BaseResponse2; the refresh decision is the refresh policy of the helper's store.
     */
    public static abstract class JsonHandler<Result extends BaseResponse2, NetworkResponse extends BaseResponse2>
            extends CacheHandlerBase<Result, NetworkResponse, CacheProviders.JsonCacheHelper<Result, NetworkResponse>>
    {
        /**
         * Same object the base class holds, typed so that subclasses can call getCache, getCached
         * and key without casting.
         */
        protected final CacheProviders.JsonCacheHelper<Result, NetworkResponse> helper;

        JsonHandler(CacheProviders.JsonCacheHelper<Result, NetworkResponse> helper)
        {
            super(helper);
            this.helper = helper;
        }

        /**
         * Uses getRefreshPolicy of the store; MakeupTreeHandler overrides this and still reads the
         * same refresh flag as one of its two conditions.
         */
        @Override
        public CachePolicy getPolicy()
        {
            return helper.getCache().getRefreshPolicy();
        }
    }

    /**
     * Helper-backed handler for EntityCacheHelper; the policy is the store's getPolicy, and the
     * keyed subclasses show their helper key in toString.
     */
    public static abstract class KeyedJsonHandler<Result extends BaseResponse2, NetworkResponse extends BaseResponse2>
            extends CacheHandlerBase<Result, NetworkResponse, CacheProviders.EntityCacheHelper<Result, NetworkResponse>>
    {
        protected final CacheProviders.EntityCacheHelper<Result, NetworkResponse> helper;

        KeyedJsonHandler(CacheProviders.EntityCacheHelper<Result, NetworkResponse> helper)
        {
            super(helper);
            this.helper = helper;
        }

        @Override
        public CachePolicy getPolicy()
        {
            return helper.getCache().getPolicy();
        }
    }

    /**
     * Helper-backed handler for PreferenceCacheHelper, with no bound on its result or reply types;
     * the policy comes from getPolicy of the helper's store.
     */
    public static abstract class KeyedGsonHandler<Result, NetworkResponse>
            extends CacheHandlerBase<Result, NetworkResponse, CacheProviders.PreferenceCacheHelper<Result, NetworkResponse>>
    {
        protected final CacheProviders.PreferenceCacheHelper<Result, NetworkResponse> helper;

        KeyedGsonHandler(CacheProviders.PreferenceCacheHelper<Result, NetworkResponse> helper)
        {
            super(helper);
            this.helper = helper;
        }

        @Override
        public CachePolicy getPolicy()
        {
            return helper.getCache().getPolicy();
        }
    }

    /**
     * Helper-backed handler for GsonCacheHelper; unlike the JSON and keyed variants, the policy
     * here is the store's expire policy.
     */
    public static abstract class GsonHandler<Result, NetworkResponse>
            extends CacheHandlerBase<Result, NetworkResponse, CacheProviders.GsonCacheHelper<Result, NetworkResponse>>
    {
        protected final CacheProviders.GsonCacheHelper<Result, NetworkResponse> helper;

        protected GsonHandler(CacheProviders.GsonCacheHelper<Result, NetworkResponse> helper)
        {
            super(helper);
            this.helper = helper;
        }

        @Override
        public CachePolicy getPolicy()
        {
            return helper.getCache().getExpirePolicy();
        }
    }

    /**
     * A Gson handler that reaches its store through a provider, so subclasses can read the
     * store's expiry state.
     */
    public static abstract class ProviderHandler<Result, NetworkResponse>
            extends GsonHandler<Result, NetworkResponse>
    {
        /**
         * Evaluated lazily: each get calls helper.getCache again, so subclasses see whatever store
         * the helper returns at that moment rather than one captured when the handler was built.
         */
        protected final Supplier<CacheProvider> provider;

        protected ProviderHandler(CacheProviders.GsonCacheHelper<Result, NetworkResponse> helper)
        {
            super(helper);
            // The method reference binds this helper instance now, while the getCache call itself
            // runs only when the supplier is read.
            this.provider = helper::getCache;
        }
    }

    /**
     * Handles the status reply held by the shared statusHelper; NoticeHandler and
     * MakeupTreeHandler read that cached status to decide their own refresh, so a stale status
     * here delays their refresh too.
     */
    public static class StatusHandler
            extends DataHandlers.JsonHandler<GetStatusResponse, GetStatusResponse>
    {
        StatusHandler()
        {
            super(CacheProviders.JSONCacheProviders.INSTANCE.statusHelper);
        }

        @Override
        public CachePolicy getPolicy()
        {
            return super.getPolicy();
        }

        /**
         * Stores the reply first, then pushes badge data. Example: film statuses (category 3,
         * badge time 100) and (category 7, badge time 250) give the map {3: 100, 7: 250}, which
         * goes to updateBadges with the reply's version as BeautyTip badges for BADGE_CATEGORY.
         */
        @Override
        public GetStatusResponse updateCache(final GetStatusResponse cacheStatus)
        {
            final GetStatusResponse newStatus = super.updateCache(cacheStatus);
            final NetworkTaskManager2 manager = NetworkTaskManager2.getInstance();
            // Taken from the reply passed in, not from the value the helper returned; it is handed
            // to updateBadges as that call's version argument.
            final long countersExpired = cacheStatus.getVersion();
            final Map<Long, Long> map = new HashMap<>();
            final Collection<FilmCategoryStatus> filmStates = cacheStatus.getFilmStatuses();
            // A reply without film statuses still updates BeautyTip badges, with an empty map.
            if (filmStates != null) {
                for (FilmCategoryStatus item : filmStates) {
                    final long count = item.getBadgeTime();
                    // A category id that appears twice keeps the badge time of its later entry,
                    // since put overwrites.
                    map.put(item.getCategoryId(), count);
                }
            }
            manager.getNewBadgeState().updateBadges(NewBadgeState.BadgeDataType.BeautyTip, countersExpired, BeautyTipCategoryActivity.BADGE_CATEGORY, map);
            final long extraVersion = cacheStatus.getExtraVersion();
            // The extra version is pushed on its own, whether or not any film statuses came with
            // the reply.
            manager.getNewBadgeState().updateVersion(NewBadgeState.BadgeDataType.Extra, extraVersion);
            // Runs on the stored result, after the badge updates above.
            saveBadgeStatus(newStatus);
            return newStatus;
        }

        /**
         * Tolerates a null status and a status lacking the makeup-category or tree part, taking 0
         * for any version it cannot read.
         */
        private void saveBadgeStatus(final GetStatusResponse status)
        {
            final MKCategoryV2Status mkCategoryStatus = (status != null) ? status.getMKCategoryStatus() : null;
            final GetStatusResponse.TreeStatusInfo treeStatus = (status != null) ? status.getTreeStatus() : null;
            final long treeVersion = (treeStatus != null) ? treeStatus.getVersion() : 0L;
            final long mkCategoryVersion = (mkCategoryStatus != null) ? mkCategoryStatus.getLastModified() : 0L;
        }

        @Override
        public String toString()
        {
            return "[GetStatusDataHandler]";
        }
    }

    public static class DownloadItemHandler
            extends DataHandlers.KeyedJsonHandler<GetDownloadItemResponse, GetDownloadItemResponse>
    {
        /**
         * One handler per key; the key builds a dedicated DownloadItemCacheHelper and shows up in
         * toString.
         */
        DownloadItemHandler(final String key)
        {
            super(new CacheProviders.DownloadItemCacheHelper(key));
        }

        @Override
        public String toString()
        {
            return "[GetDownloadItemDataHandler, key:" + helper.key + "]";
        }
    }

    /**
     * Caches notices per key and drops them all when the status reply announces a newer notice
     * version than the one saved in preferences.
     */
    public static class NoticeHandler
            extends DataHandlers.KeyedJsonHandler<GetNoticeResponse, GetNoticeResponse>
    {
        NoticeHandler(final String key)
        {
            super(new CacheProviders.NoticeCacheHelper(key));
        }

        /**
         * Compares the notice version in the cached status with the saved one. Example: saved 5,
         * latest 8, so the store is cleared, 8 is saved and true returned; the next call sees 8 <
         * 8 fail and returns false. A missing status or notice status counts as latest 0, which
         * never triggers. The saved version moves forward here, so only the first caller after a
         * bump sees true.
         */
        private boolean refreshNeeded()
        {
            final GetStatusResponse status = (GetStatusResponse) CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.getCached();
            final GetStatusResponse.NoticeStatus noticeStatus = (status == null) ? null : status.getNoticeStatus();
            final long latest = (noticeStatus == null) ? 0L : noticeStatus.getVersion();
            final long current = PreferenceHelper.getNoticeVersion(0L);
            if (current < latest) {
                // A saved version of 0 means no version was ever recorded, so there is nothing
                // stale to clear and only the new version is saved.
                if (current != 0L) {
                    helper.getCache().clear();
                }
                PreferenceHelper.setNoticeVersion(latest);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public GetNoticeResponse updateCache(GetNoticeResponse cacheNotice)
        {
            // Run before storing so that a newer notice version clears the old store before this
            // reply is written; its result is not needed here.
            refreshNeeded();
            final GetNoticeResponse newNotice = super.updateCache(cacheNotice);
            // The count is read from the value the helper stored and returned, so that value must
            // not be null.
            PreferenceHelper.setNoticeTotalCount(newNotice.getTotalCount());
            return newNotice;
        }

        @Override
        public CachePolicy getPolicy()
        {
            // Asks for a refresh when the notice version moved or the store's own policy wants
            // one. refreshNeeded runs first and consumes the version bump, so a later updateCache
            // call sees false and does not clear again.
            return new CachePolicy.Builder().refresh(refreshNeeded() || helper.getCache().getPolicy().refresh).build();
        }

        @Override
        public String toString()
        {
            return "[GetNoticeDataHandler, key:" + helper.key + "]";
        }
    }

    /**
     * Caches the makeup item tree per display type and refreshes when the tree manager or the
     * stored tree format version says the stored tree is out of date.
     */
    public static class MakeupTreeHandler
            extends JsonHandler<GetTreeResponse, GetTreeResponse>
    {
        private final MakeupItemTreeManager.DisplayMakeupType displayType;

        MakeupTreeHandler(final MakeupItemTreeManager.DisplayMakeupType displayType)
        {
            super(new CacheProviders.MakeupItemTreeCacheHelper(displayType));
            this.displayType = displayType;
        }

        /**
         * Refresh is needed unless the tree manager reports the display type up to date and
         * TemplateUtils.TREE_VERSION is at most the float saved under MAKEUP_TREE_VERSION.
         * Example: TREE_VERSION 3 with 2.5 saved gives a refresh even when the manager says up to
         * date; with nothing saved the default 0 is used.
         */
        private boolean refreshNeeded()
        {
            GetStatusResponse status = (GetStatusResponse) CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.getCached();

            final MKCategoryV2Status mkCategoryStatus = (status != null) ? status.getMKCategoryStatus() : null;
            final GetStatusResponse.TreeStatusInfo treeStatus = (status != null) ? status.getTreeStatus() : null;

            final float treeVersion = PreferenceHelper.getFloat("MAKEUP_TREE_VERSION", 0F);
            // When the status or either of its parts is missing, Long.MAX_VALUE is passed in place
            // of the missing timestamp or version.
            final boolean upToDate = MakeupItemTreeManager.INSTANCE.isUpToDate(displayType,
                    (mkCategoryStatus != null) ? mkCategoryStatus.getLastModified() : Long.MAX_VALUE,
                    (treeStatus != null) ? treeStatus.getVersion() : Long.MAX_VALUE);
            return !(upToDate && TemplateUtils.TREE_VERSION <= treeVersion);
        }

        @Override
        public CachePolicy getPolicy()
        {
            // Either the tree check above or the store's own refresh flag is enough to fetch
            // again.
            return new CachePolicy.Builder().refresh(refreshNeeded() ||
                    helper.getCache().getRefreshPolicy().refresh).build();
        }

        @Override
        public String toString()
        {
            return "[GetTreeDataHandler, key:" + displayType.name() + "]";
        }
    }

    /**
     * Makeup categories for a list of tree nodes, stored by id in MakeupCategoryDao; results
     * follow the order of the nodes, and the store is reset whenever the app language differs from
     * the one saved with the rows.
     */
    public static class MakeupCategoryHandler
            extends CacheStrategies.Strategy<List<MakeupCategory>, GetCategoryResponse>
    {
        /**
         * Filled only by loadFromCache and read by refreshNeeded and updateCache; while it is
         * empty, refreshNeeded returns true for any node and updateCache inserts rather than
         * updates.
         */
        private final Map<Long, MakeupCategory> cache = new HashMap<>();
        private final List<MakeupItemTreeManager.CategoryNode> items;
        /**
         * Node ids in input order, fixed at construction; fromCache walks them to order its
         * result.
         */
        private final List<Long> ids;

        /**
         * checkNotNull rejects a null node, so a null entry in the list fails construction.
         */
        private static Long idOf(final MakeupItemTreeManager.CategoryNode node)
        {
            return Checks.checkNotNull(node).id;
        }

        MakeupCategoryHandler(final List<MakeupItemTreeManager.CategoryNode> items)
        {
            this.items = items;
            // Copied into a new list so the transform runs once here and not on every later read
            // of ids.
            this.ids = new ArrayList<>(Collections2.transform(items, node -> idOf(node)));
        }

        /**
         * Checks the language first. Example: rows saved under "en" while the app now uses "fr":
         * every category row is deleted, the map is cleared and the load fails, so the fetch that
         * follows writes fresh rows and saves "fr".
         */
        @Override
        public ListenableFuture<List<MakeupCategory>> loadFromCache()
        {
            final String lastLanguage = PreferenceHelper.getString("MAKEUP_CATEGORY_LANGUAGE", "");
            if (!lastLanguage.equals(Value.getLanguageCode())) {
                MakeupCategoryDao.deleteAll(DatabaseHelper.getWritableDatabase());
                cache.clear();
                return Futures.immediateFailedFuture(new RuntimeException("language changed"));
            }
            final int size = items.size();
            for (int i = 0; i < size; ++i) {
                final MakeupItemTreeManager.CategoryNode item = items.get(i);
                // A node with no row is skipped, so the size comparison below notices the gap and
                // turns the load into a miss.
                final MakeupCategory category = MakeupCategoryDao.get(DatabaseHelper.getReadableDatabase(), item.id);
                if (category != null) {
                    cache.put(item.id, category);
                }
            }
            // Compares map entries with list length: if a node id appears twice, the map holds it
            // once, so the counts never match and the load misses.
            if (cache.size() == items.size()) {
                List<MakeupCategory> list = fromCache();
                Log.d(getClass().getName(), " getFromCache:" + list);
                return Futures.immediateFuture(list);
            } else {
                return Futures.immediateFailedFuture(new CacheMissingException());
            }
        }

        /**
         * Walks ids in input order and skips ids with no map entry, so the list follows the node
         * order rather than the map's.
         */
        private List<MakeupCategory> fromCache()
        {
            List<MakeupCategory> list = new ArrayList<>();
            for (long categoryId : ids) {
                if (cache.containsKey(categoryId)) {
                    list.add(cache.get(categoryId));
                }
            }
            return list;
        }

        /**
         * Writes each non-null category, choosing update or insert by whether the in-memory map
         * already holds its id, so the choice reflects the last loadFromCache and not the database
         * itself. A null reply or an empty category list throws.
         */
        @Override
        public List<MakeupCategory> updateCache(final GetCategoryResponse response)
        {
            if (response == null || CollectionUtils.isEmpty(response.getCategories())) {
                throw new NullPointerException("getCategoryResponse is null");
            }
            final List<MakeupCategory> categories = response.getCategories();
            if (CollectionUtils.isEmpty(categories)) {
                throw new RuntimeException("category metadata response is empty");
            } else {
                final int size = categories.size();
                for (int i = 0; i < size; ++i) {
                    final MakeupCategory category = categories.get(i);
                    if (category != null) {
                        final MakeupCategory old = cache.get(category.getId());
                        if (old != null) {
                            // Marks a category as updated when its timestamp changed. Example: old
                            // lastModified 10 and new 12 give setUpdated(true); equal values give
                            // false.
                            category.setUpdated(old.getLastModified() != category.getLastModified());
                            MakeupCategoryDao.update(DatabaseHelper.getWritableDatabase(), category);
                        } else {
                            MakeupCategoryDao.insert(DatabaseHelper.getWritableDatabase(), category.getId(), category);
                        }
                    }
                }
                // Saved after the rows, so a later load accepts them only once this whole write
                // has run.
                PreferenceHelper.putString("MAKEUP_CATEGORY_LANGUAGE", Value.getLanguageCode());
                // Returns the reply's categories as received; the in-memory map is not changed by
                // this update.
                return categories;
            }
        }

        @Override
        public CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().refresh(refreshNeeded()).build();
        }

        /**
         * True as soon as any node lacks a map entry or its timestamp differs from the cached
         * category. Example: node lastModified 20 against cached 18 gives true. An empty node list
         * gives false.
         */
        private boolean refreshNeeded()
        {
            for (MakeupItemTreeManager.CategoryNode item : items) {
                if (cache.containsKey(item.id)) {
                    if (isUpToDate(cache.get(item.id), item)) {
                        continue;
                    }
                }
                return true;
            }
            return false;
        }

        private static boolean isUpToDate(final MakeupCategory category, final MakeupItemTreeManager.CategoryNode item)
        {
            return category != null && category.getLastModified() == item.lastModified;
        }

        @Override
        public String toString()
        {
            return "[GetMKCategoryMetadataHandler, key:" + ids + "]";
        }
    }

    /**
     * Makeup item metadata for a list of tree item nodes, stored by id in MakeupItemDao and
     * returned in node order; the policy never sets refresh, so fetching hinges on loadFromCache
     * reporting a miss.
     */
    public static class MakeupTreeMetadataHandler
            extends CacheStrategies.Strategy<List<MakeupItemMetadata>, GetMakeupItemListResponse>
    {
        private final List<MakeupItemTreeManager.ItemNode> items;
        private final List<Long> ids;
        /**
         * Filled by fill during loadFromCache and read by fromCache; it is never cleared, so
         * entries from an earlier load on the same instance remain.
         */
        private final Map<Long, MakeupItemMetadata> cache;

        private static Long idOf(final MakeupItemTreeManager.ItemNode node)
        {
            return Checks.checkNotNull(node).id;
        }

        MakeupTreeMetadataHandler(final List<MakeupItemTreeManager.ItemNode> items)
        {
            this.items = items;
            this.ids = new ArrayList<>(Collections2.transform(items, node -> idOf(node)));
            this.cache = new HashMap<>();
        }

        @Override
        public CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().refresh(false).build();
        }

        /**
         * A language change deletes all item rows and fails the load; otherwise all reads run
         * inside one database transaction, and any node without a row turns the result into a
         * miss.
         */
        @Override
        public ListenableFuture<List<MakeupItemMetadata>> loadFromCache()
        {
            final String lastLanguage = PreferenceHelper.getString("MAKEUP_TEMPLATE_LANGUAGE", "");
            if (!lastLanguage.equals(Value.getLanguageCode())) {
                MakeupItemDao.deleteAll(DatabaseHelper.getWritableDatabase());
                return Futures.immediateFailedFuture(new RuntimeException("language changed"));
            } else {
                // Grouping the per-item reads in one transaction, tagged with the GET_MAKEUP_ITEM
                // source, keeps them together instead of running each as a separate database
                // operation.
                PhotoDatabase.runInTransaction(DatabaseHelper.getReadableDatabase(), () -> fill(), YMKDbTransaction.Source.GET_MAKEUP_ITEM);
                if (cache.size() == items.size()) {
                    List<MakeupItemMetadata> list = fromCache();
                    Log.d(getClass().getName(), " getFromCache:" + list);
                    return Futures.immediateFuture(list);
                } else {
                    return Futures.immediateFailedFuture(new CacheMissingException());
                }
            }
        }

        /**
         * Looks up each node by id and keeps only the rows that exist; a missing row just leaves
         * its id out of the map.
         */
        private void fill()
        {
            for (int i = 0; i < items.size(); ++i) {
                final MakeupItemTreeManager.ItemNode item = items.get(i);
                final MakeupItemMetadata itemMetadata = MakeupItemDao.getById(DatabaseHelper.getReadableDatabase(), item.id);
                if (itemMetadata != null) {
                    cache.put(item.id, itemMetadata);
                }
            }
        }

        /**
         * Builds the result in the order of the nodes, skipping any id the map lacks.
         */
        private List<MakeupItemMetadata> fromCache()
        {
            List<MakeupItemMetadata> list = new ArrayList<>();
            for (int i = 0; i < items.size(); ++i) {
                final MakeupItemTreeManager.ItemNode item = items.get(i);
                final long itemId = item.id;
                if (cache.containsKey(itemId)) {
                    list.add(cache.get(itemId));
                }
            }
            return list;
        }

        /**
         * A null reply or an empty item list throws; otherwise all items are written in one
         * transaction and the language is saved after them. The local items list is the reply's,
         * not the node list held by this handler.
         */
        @Override
        public List<MakeupItemMetadata> updateCache(final GetMakeupItemListResponse response)
        {
            if (response == null) {
                throw new RuntimeException("getMakeupItemListResponse is null");
            }
            final List<MakeupItemMetadata> items = response.getItems();
            if (CollectionUtils.isEmpty(items)) {
                throw new RuntimeException("Makeup item metadata list is empty");
            }
            PhotoDatabase.runInTransaction(DatabaseHelper.getWritableDatabase(), () -> saveAll(items), YMKDbTransaction.Source.UPDATE_MAKEUP_ITEM);
            PreferenceHelper.putString("MAKEUP_TEMPLATE_LANGUAGE", Value.getLanguageCode());
            return items;
         }

        /**
         * Null entries are skipped; each remaining item is inserted under its own id.
         */
        private static void saveAll(final List<MakeupItemMetadata> list)
        {
            for (MakeupItemMetadata item : list) {
                if (item == null) {
                    continue;
                }
                MakeupItemDao.insert(DatabaseHelper.getWritableDatabase(), item.getId(), item);
            }
        }

        @Override
        public String toString()
        {
            return "[GetMKItemMetadataHandler, key:" + ids + "]";
        }
    }

    /**
     * Makeup item metadata looked up by guid, with no in-memory map; only items whose source is
     * "0" are written, so other items can be fetched but never served from the database.
     */
    public static class MakeupMetadataHandler
            extends CacheStrategies.Strategy<List<MakeupItemMetadata>, GetMakeupItemListResponse>
    {
        private final Collection<String> keys;

        public MakeupMetadataHandler(final Collection<String> keys)
        {
            this.keys = Checks.checkNotNull(keys);
        }

        @Override
        public CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().refresh(false).build();
        }

        @Override
        public ListenableFuture<List<MakeupItemMetadata>> loadFromCache()
        {
            // On a language change all item rows are deleted but the lookup still runs; with the
            // table emptied it finds nothing unless keys is empty, and an empty key collection
            // yields an empty list as a hit.
            final String lastLanguage = PreferenceHelper.getString("MAKEUP_TEMPLATE_LANGUAGE", "");
            if (!lastLanguage.equals(Value.getLanguageCode())) {
                MakeupItemDao.deleteAll(DatabaseHelper.getWritableDatabase());
            }
            List<MakeupItemMetadata> list = new ArrayList<>();
            // Each key is queried on its own, so a guid listed twice adds its row twice and still
            // matches the key count.
            for (String key : keys) {
                MakeupItemMetadata item = MakeupItemDao.getByGuid(DatabaseHelper.getReadableDatabase(), key);
                if (item != null) {
                    list.add(item);
                }
            }
            // All or nothing: one missing guid fails the whole load.
            if (list.size() == keys.size()) {
                return Futures.immediateFuture(list);
            } else {
                return Futures.immediateFailedFuture(new CacheMissingException());
            }
        }

        @Override
        public List<MakeupItemMetadata> updateCache(final GetMakeupItemListResponse response)
        {
            if (response == null) {
                throw new RuntimeException("getMakeupItemListResponse is null");
            }
            final List<MakeupItemMetadata> items = response.getItems();
            if (CollectionUtils.isEmpty(items)) {
                throw new RuntimeException("Makeup item metadata list is empty");
            }
            // Items with a source other than "0" are returned to the caller but not stored, so a
            // later load for their guids misses and fetches again.
            for (MakeupItemMetadata item : items) {
                if (item != null) {
                    if ("0".equals(item.getSource())) {
                        MakeupItemDao.insert(DatabaseHelper.getWritableDatabase(), item.getId(), item);
                    }
                }
            }
            // Saved even when no item was stored, so a later load will not wipe the table for a
            // language change.
            PreferenceHelper.putString("MAKEUP_TEMPLATE_LANGUAGE", Value.getLanguageCode());
            return items;
        }

        @Override
        public String toString()
        {
            return "[GetMKItemMetadataHandler, key:" + keys + "]";
        }
    }

    static class MakeupItemListHandler
            extends KeyedJsonHandler<MakeupItemResponse, MakeupItemResponse>
    {
        /**
         * One handler per key, backed by its own MakeupItemListCacheHelper.
         */
        MakeupItemListHandler(final String key)
        {
            super(new CacheProviders.MakeupItemListCacheHelper(key));
        }

        /**
         * Only the refresh flag of the store's policy is carried into a new policy; any other
         * settings of that policy are left out.
         */
        @Override
        public CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().refresh(helper.getCache().getPolicy().refresh).build();
        }

        @Override
        public String toString()
        {
            return "[GetMakeupItemListDataHandler, key:" + helper.key +"]";
        }
    }

    /**
     * Uses a new BuiltInColorCacheHelper per handler and the refresh policy inherited from
     * JsonHandler.
     */
    static final class BuiltInColorHandler
            extends DataHandlers.JsonHandler<GetBuiltInColorResponse, GetBuiltInColorResponse>
    {
        BuiltInColorHandler()
        {
            super(new CacheProviders.BuiltInColorCacheHelper());
        }
    }

    /**
     * SKU series ids per key; the key is also kept here because refreshNeeded looks it up in the
     * store directly.
     */
    static final class SkuSeriesHandler
            extends DataHandlers.KeyedJsonHandler<GetSkuSeriesIdsResponse, GetSkuSeriesIdsResponse>
    {
        private final String key;

        SkuSeriesHandler(final String key)
        {
            super(new CacheProviders.SkuSeriesCacheHelper(key));
            this.key = key;
        }

        @Override
        public CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().refresh(refreshNeeded()).build();
        }

        /**
         * True when the store holds nothing under this key or its policy asks for refresh.
         */
        public boolean refreshNeeded()
        {
            return helper.getCache().get(key) == null || helper.getCache().getPolicy().refresh;
        }
    }

    /**
     * Network only: the policy asks for a refresh, the load reports a miss, and the reply is
     * returned unchanged without being stored.
     */
    static final class BrandActivationStrategy
            extends CacheStrategies.Strategy<BrandActivationResponse, BrandActivationResponse>
    {
        @Override
        public CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().refresh(true).build();
        }

        @Override
        public ListenableFuture<BrandActivationResponse> loadFromCache()
        {
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public BrandActivationResponse updateCache(final BrandActivationResponse response)
        {
            return response;
        }
    }

    /**
     * Uses the shared skuSetIDListHelper, so every instance reads and writes the same stored list.
     */
    static class SkuSetIdListHandler
            extends GsonHandler<SkuSetIdListResponse, SkuSetIdListResponse>
    {
        SkuSetIdListHandler()
        {
            super(CacheProviders.JSONCacheProviders.INSTANCE.skuSetIDListHelper);

        }
    }

    static class KeyedDataHandler
            extends KeyedGsonHandler<GetKeyedDataResponse, GetKeyedDataResponse>
    {
        /**
         * One handler per key, backed by its own KeyedDataCacheHelper in a preference store.
         */
        KeyedDataHandler(final String key)
        {
            super(new CacheProviders.KeyedDataCacheHelper(key));
        }
    }

    static final class StoreSettingHandler
            extends GsonHandler<StoreSettingResponse, StoreSettingResponse>
    {
        /**
         * The helper comes from create2 for this brand and SKU pair, so each pair has its own
         * cache entry.
         */
        StoreSettingHandler(final String brandId, final String skuId)
        {
            super(SkuMetadataUtils.BrandStoreSettingResponseCache.create2(brandId, skuId));
        }
    }

    static class BrandOrderHandler
            extends GsonHandler<BrandOrderResponse, BrandOrderResponse>
    {
        /**
         * Uses the shared skuBrandOrderCacheHelper with the inherited expire policy.
         */
        BrandOrderHandler()
        {
            super(CacheProviders.JSONCacheProviders.INSTANCE.skuBrandOrderCacheHelper);
        }
    }

    /**
     * SKU list rows kept in SkuListDao, valid only for the account id saved with them; a change of
     * signed-in account deletes the rows and forces a fetch.
     */
    static final class SkuListStrategy
            extends CacheStrategies.Strategy<GetSkuListResponse, GetSkuListResponse>
    {
        private final List<String> skuIds;

        SkuListStrategy(final List<String> skuIds)
        {
            // checkNotNull rejects a null list at construction.
            this.skuIds = Checks.checkNotNull(skuIds);
        }

        /**
         * Calling this has a side effect: refreshNeeded deletes the stored rows when the account
         * changed.
         */
        @Override
        public CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().refresh(refreshNeeded()).build();
        }

        /**
         * All or nothing: when the rows found for the requested ids fall short of the id count,
         * the load fails as a miss.
         */
        @Override
        public ListenableFuture<GetSkuListResponse> loadFromCache()
        {
            final SQLiteDatabase database = DatabaseHelper.getReadableDatabase();
            final List<GetSkuListResponse.SkuListItem> skuList = SkuListDao.query(database, skuIds);
            if (skuList.size() == skuIds.size()) {
                return Futures.immediateFuture(new GetSkuListResponse(skuList));
            }
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        /**
         * Inserts every SKU of the reply, then saves the current account id, so rows written here
         * are tied to that account. A null reply throws.
         */
        @Override
        public GetSkuListResponse updateCache(final GetSkuListResponse response)
        {
            // Read once before the inserts and saved after them.
            final String accountId = String.valueOf(AccountManager.getAccountId());
            for (GetSkuListResponse.SkuListItem skuItem : response.getSkus()) {
                SkuListDao.insert(DatabaseHelper.getWritableDatabase(), skuItem);
            }
            PreferenceHelper.setSkuAccountId(accountId);
            return response;
        }

        // a different signed-in account invalidates the stored SKU list
        private static boolean refreshNeeded()
        {
            // Both sides are compared as strings. Example: rows saved for "42" while "57" is
            // signed in: every row is deleted and true is returned, so the following load misses.
            final boolean needed = !String.valueOf(AccountManager.getAccountId()).equals(PreferenceHelper.getSkuAccountId());
            if (needed) {
                SkuListDao.deleteAll(DatabaseHelper.getWritableDatabase());
            }
            return needed;
        }
    }

    /**
     * Delegates policy, load and update to an ItemListCacheHelper built for the given ids; a null
     * list from the helper means a miss.
     */
    static final class ItemListStrategy
            extends CacheStrategies.Strategy<List<ItemEntity>, GetItemListResponse>
    {
        private final CacheProviders.ItemListCacheHelper helper;

        ItemListStrategy(final List<String> ids)
        {
            this.helper = new CacheProviders.ItemListCacheHelper(ids);
        }

        @Override
        public CachePolicy getPolicy()
        {
            return helper.getPolicy();
        }

        @Override
        public ListenableFuture<List<ItemEntity>> loadFromCache()
        {
            final List<ItemEntity> list = helper.loadItems();
            if (list != null) {
                return Futures.immediateFuture(list);
            }
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public List<ItemEntity> updateCache(final GetItemListResponse response)
        {
            return helper.updateCache(response);
        }
    }

    /**
     * Subscription ids stored as the reply's text under KEY_YMK_SUBSCRIPTION_ID in KeyValueStore,
     * refreshed when IapPrefs reports them expired.
     */
    static class SubscriptionIdsStrategy
            extends CacheStrategies.Strategy<ArrayList<String>, GetSubscriptionIdsResponse>
    {
        @Override
        public CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().refresh(IapPrefs.isSubscriptionIdsExpired()).build();
        }

        /**
         * Never fails: a missing or unreadable entry yields an empty list, so callers cannot tell
         * an empty stored list from no data.
         */
        @Override
        public ListenableFuture<ArrayList<String>> loadFromCache()
        {
            ArrayList<String> result = null;
            try {
                result = Model.parse(GetSubscriptionIdsResponse.class,
                        KeyValueStore.getInstance().get("KEY_YMK_SUBSCRIPTION_ID")).result;
            } catch (Exception ignored) {
                // a missing or unreadable cache entry yields an empty list
            }
            return Futures.immediateFuture(result != null ? result : new ArrayList<>());
        }

        /**
         * Records the update time before storing the reply's text; a null result in the reply
         * comes back as an empty list.
         */
        @Override
        public ArrayList<String> updateCache(final GetSubscriptionIdsResponse response)
        {
            IapPrefs.setSubscriptionIdsUpdateTime(System.currentTimeMillis());
            KeyValueStore.getInstance().put("KEY_YMK_SUBSCRIPTION_ID", response.toString());
            return response.result != null ? response.result : new ArrayList<>();
        }
    }

    /**
     * One page of films for a category: count positions from startIndex in FilmDao, valid while
     * the category's lastModified in the given status matches the one saved with the rows.
     */
    static final class FilmListStrategy
            extends CacheStrategies.Strategy<Collection<Film>, GetFilmListResponse>
    {
        private final long categoryId;
        private final int startIndex;
        private final int count;
        /**
         * checkNotNull rejects a null status; it supplies the category timestamp used for refresh
         * and saved after writes.
         */
        private final GetStatusResponse status;

        FilmListStrategy(final GetStatusResponse status, final long categoryId, final int startIndex, final int count)
        {
            this.categoryId = categoryId;
            this.startIndex = startIndex;
            this.count = count;
            this.status = Checks.checkNotNull(status);
        }

        @Override
        public CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().refresh(refreshNeeded()).build();
        }

        /**
         * Reads positions startIndex through startIndex + count - 1 one at a time and skips empty
         * positions, so gaps shorten the list.
         */
        @Override
        public ListenableFuture<Collection<Film>> loadFromCache()
        {
            final SQLiteDatabase db = DatabaseHelper.getReadableDatabase();
            final Collection<Film> list = new ArrayList<>();
            for (int i = 0; i < count; ++i) {
                final Film item = FilmDao.get(db, i + startIndex, categoryId);
                if (item != null) {
                    list.add(item);
                }
            }
            // A page ending at the last film satisfies startIndex + size == totalCount + 1.
            // Example: total 15, startIndex 11, 5 films found gives 16 == 16, so the short page is
            // accepted. A total of 0, the default when none was saved, disables this case.
            final long totalCount = PreferenceHelper.getFilmTotalCount(categoryId, 0L);
            // a short result is still complete when it reaches the end of the category
            if (list.size() == count || (totalCount > 0L && (startIndex + list.size() == totalCount + 1L))) {
                return Futures.immediateFuture(list);
            } else {
                return Futures.immediateFailedFuture(new CacheMissingException());
            }
        }

        /**
         * When the category's timestamp moved, its rows are deleted before the new films are
         * inserted at consecutive positions from startIndex. Example: startIndex 11 and three
         * films fill positions 11, 12 and 13. An empty reply throws after that delete.
         */
        @Override
        public Collection<Film> updateCache(final GetFilmListResponse response)
        {
            final SQLiteDatabase db = DatabaseHelper.getWritableDatabase();
            if (refreshNeeded()) {
                FilmDao.deleteByCategory(db, categoryId);
            }
            final Collection<Film> films = response.getFilms();
            if (CollectionUtils.isEmpty(films)) {
                throw new NullPointerException("film list is empty");
            }
            int i = startIndex;
            for (Film film : films) {
                FilmDao.insert(db, i++, categoryId, film);
            }
            // Written after the inserts, so refreshNeeded stays true until a write has completed.
            PreferenceHelper.setFilmLastModified(String.valueOf(categoryId), latestModified());
            // The reply's total feeds the end-of-category check in loadFromCache.
            PreferenceHelper.setFilmTotalCount(categoryId, response.getTotalCount());
            return films;
        }

        /**
         * True when the saved timestamp is older. Example: saved 100 and status 120 give true; a
         * category missing from the status gives 0 and so never triggers.
         */
        private boolean refreshNeeded()
        {
            return PreferenceHelper.getFilmLastModified(String.valueOf(categoryId), 0L) < latestModified();
        }

        /**
         * Returns the lastModified of the first status entry for this category, or 0 when the
         * status lists none.
         */
        private long latestModified()
        {
            final Collection<FilmCategoryStatus> categories = status.getFilmStatuses();
            final int size = CollectionUtils.isEmpty(categories) ? 0 : categories.size();
            if (size > 0) {
                for (FilmCategoryStatus item : categories) {
                    if (item.getCategoryId() == this.categoryId) {
                        return item.getLastModified();
                    }
                }
            }
            return 0L;
        }
    }

    /**
     * Film categories kept in FilmCategoryDao in reply order, with a stamp in an ExpirableString
     * compared against the status's film category timestamp.
     */
    static final class BeautyCategoryStrategy
            extends CacheStrategies.Strategy<GetFilmCategoryListResponse, GetFilmCategoryListResponse>
    {
        /**
         * Static, so all instances share one stamp stored in the ListBeautyCategory preferences
         * under LAST_MODIFIED.
         */
        private static final ExpirableString TIMESTAMP = new ExpirableString.Builder(new SimplePreferences("ListBeautyCategory"), "LAST_MODIFIED").useDefaults().build();
        private final GetStatusResponse status;

        BeautyCategoryStrategy(final GetStatusResponse status)
        {
            this.status = Checks.checkNotNull(status);
        }

        @Override
        public CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().refresh(isExpired(status)).build();
        }

        /**
         * Any non-empty table is a hit; the reported total size is the row count, not a server
         * total.
         */
        @Override
        public ListenableFuture<GetFilmCategoryListResponse> loadFromCache()
        {
            final SQLiteDatabase db = DatabaseHelper.getReadableDatabase();
            final Collection<FilmCategory> categoryItems = FilmCategoryDao.queryAll(db);
            if (!CollectionUtils.isEmpty(categoryItems)) {
                final GetFilmCategoryListResponse response = new GetFilmCategoryListResponse();
                response.setCategories(categoryItems);
                response.setTotalSize(categoryItems.size());
                return Futures.immediateFuture(response);
            } else {
                return Futures.immediateFailedFuture(new CacheMissingException());
            }
        }

        /**
         * The table is cleared only when the reply has categories, so an empty reply keeps the old
         * rows but still moves the stamp. A null category collection throws.
         */
        @Override
        public GetFilmCategoryListResponse updateCache(final GetFilmCategoryListResponse response)
        {
            final Collection<FilmCategory> categoryItems = response.getCategories();
            if (!categoryItems.isEmpty()) {
                FilmCategoryDao.deleteAll(DatabaseHelper.getWritableDatabase());
            }
            // Order numbers start at 1 and follow the reply's iteration order.
            int order = 1;
            for (final FilmCategory categoryItem : categoryItems) {
                FilmCategoryDao.insert(DatabaseHelper.getWritableDatabase(), order++, categoryItem);
            }
            // The stamp comes from the status given to the constructor, not from the reply.
            TIMESTAMP.set(String.valueOf(status.getFilmCategoryLastModified()));
            return response;
        }

        private static boolean isExpired(final GetStatusResponse status)
        {
            // Stale when the stamp itself has expired or its parsed value is older. Example: stamp
            // "500" with status 600 gives true.
            return TIMESTAMP.isExpired() || CommonTaskHelper.parseLong(TIMESTAMP.get()) < status.getFilmCategoryLastModified();
        }
    }

    /**
     * Network only: the policy asks for a refresh, the load reports a miss, and the skincare reply
     * is returned as received.
     */
    static final class SkincareResponseStrategy
            extends CacheStrategies.Strategy<GetSkincareResponse, GetSkincareResponse>
    {
        @Override
        public CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().refresh(true).build();
        }

        @Override
        public ListenableFuture<GetSkincareResponse> loadFromCache()
        {
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public GetSkincareResponse updateCache(final GetSkincareResponse response)
        {
            return response;
        }
    }

    static class SkincareDataListHandler
            extends DataHandlers.GsonHandler<SkincareDataListResponse, SkincareDataListResponse>
    {
        SkincareDataListHandler()
        {
            // Uses the shared skincareDataListCacheHelper; its entries feed the product and brand
            // strategies below.
            super(CacheProviders.JSONCacheProviders.INSTANCE.skincareDataListCacheHelper);
        }
    }

    static class SkincareStatusHandler
            extends DataHandlers.GsonHandler<SkincareStatusResponse, SkincareStatusResponse>
    {
        SkincareStatusHandler()
        {
            // Uses the shared skincareStatusCacheHelper with the inherited expire policy.
            super(CacheProviders.JSONCacheProviders.INSTANCE.skincareStatusCacheHelper);
        }
    }

    /**
     * Skincare products stored one by one as Gson JSON in a CacheStore keyed by product id; a
     * stored product counts only when its version equals the one in the requested entry.
     */
    static final class SkincareProductStrategy
            extends CacheStrategies.Strategy<GetSkincareProductListResponse, GetSkincareProductListResponse>
    {
        private final CacheStore productCache;
        private final Collection<SkincareDataListResponse.ProductEntry> entries;

        SkincareProductStrategy(final Collection<SkincareDataListResponse.ProductEntry> entries)
        {
            this.productCache = CacheProviders.JSONCacheProviders.INSTANCE.skincareProductCache;
            this.entries = entries;
        }

        @Override
        public CachePolicy getPolicy()
        {
            return productCache.getPolicy();
        }

        /**
         * Stops at the first missing or stale product, so one mismatch makes the whole load a
         * miss. Example: three entries where the second is stored with version 1 but asked for
         * version 2 leave one product, and 1 != 3 fails.
         */
        @Override
        public ListenableFuture<GetSkincareProductListResponse> loadFromCache()
        {
            List<GetSkincareProductListResponse.Product> list = new ArrayList<>();
            for (SkincareDataListResponse.ProductEntry entry : entries) {
                // Gson returns null for a null string, which the version test treats as missing.
                GetSkincareProductListResponse.Product item = JsonResponse.GSON.fromJson(productCache.get(entry.getId()), GetSkincareProductListResponse.Product.class);
                if (item != null && item.getVersion() == entry.getVersion()) {
                    list.add(item);
                } else {
                    break;
                }
            }
            if (list.size() == entries.size()) {
                return Futures.immediateFuture(new GetSkincareProductListResponse(list));
            }
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        /**
         * Each product is saved on its own, so one failing write does not stop the rest; the reply
         * is returned whether or not all writes succeeded.
         */
        @Override
        public GetSkincareProductListResponse updateCache(final GetSkincareProductListResponse response)
        {
            for (final GetSkincareProductListResponse.Product product : response.getProducts()) {
                saveItem(product);
            }
            return response;
        }

        private void saveItem(final GetSkincareProductListResponse.Product product)
        {
            try {
                // The key is the product's id, which must agree with the entry ids that
                // loadFromCache looks up.
                productCache.put(product.getId(), JsonResponse.GSON.toJson(product, GetSkincareProductListResponse.Product.class));
            } catch (Throwable ignore) {
                // a failed write only leaves this item uncached
            }
        }
    }

    /**
     * Skincare brands kept one per id as Gson JSON in the shared brand store, each valid only
     * while its version equals the version in the requested entry.
     */
    static final class SkincareBrandStrategy
            extends CacheStrategies.Strategy<GetSkincareBrandListResponse, GetSkincareBrandListResponse>
    {
        private final CacheStore brandCache;
        private final Collection<SkincareDataListResponse.BrandEntry> entries;

        SkincareBrandStrategy(final Collection<SkincareDataListResponse.BrandEntry> entries)
        {
            this.brandCache = CacheProviders.JSONCacheProviders.INSTANCE.skincareBrandCache;
            this.entries = entries;
        }

        @Override
        public CachePolicy getPolicy()
        {
            return brandCache.getPolicy();
        }

        /**
         * Any brand missing or stored under an older version ends the scan, and the shortened list
         * then fails the size check as a miss.
         */
        @Override
        public ListenableFuture<GetSkincareBrandListResponse> loadFromCache()
        {
            List<GetSkincareBrandListResponse.Brand> list = new ArrayList<>();
            for (SkincareDataListResponse.BrandEntry entry : entries) {
                final GetSkincareBrandListResponse.Brand item = JsonResponse.GSON.fromJson(brandCache.get(entry.getId()), GetSkincareBrandListResponse.Brand.class);
                if (item != null && item.getVersion() == entry.getVersion()) {
                    list.add(item);
                } else {
                    break;
                }
            }
            if (list.size() == entries.size()) {
                return Futures.immediateFuture(new GetSkincareBrandListResponse(list));
            }
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        /**
         * Saves brand by brand and returns the reply as given, even if some writes failed.
         */
        @Override
        public GetSkincareBrandListResponse updateCache(final GetSkincareBrandListResponse brands)
        {
            for (GetSkincareBrandListResponse.Brand brand : brands.getBrands()) {
                saveItem(brand);
            }
            return brands;
        }

        private void saveItem(final GetSkincareBrandListResponse.Brand brand)
        {
            try {
                brandCache.put(brand.getId(), JsonResponse.GSON.toJson(brand, GetSkincareBrandListResponse.Brand.class));
            } catch (Throwable ignore) {
                // a failed write only leaves this item uncached
            }
        }
    }

    static class PerfectColorProductsHandler
            extends DataHandlers.GsonHandler<ProductsForPerfectColorResponse, ProductsForPerfectColorResponse>
    {
        PerfectColorProductsHandler()
        {
            // Uses the shared productsForPerfectColorCacheHelper with the inherited expire policy.
            super(CacheProviders.JSONCacheProviders.INSTANCE.productsForPerfectColorCacheHelper);
        }
    }

    static class RacingModeHandler
            extends GsonHandler<RacingModeResponse, RacingModeResponse>
    {
        RacingModeHandler()
        {
            // Uses the shared racingModeHelper, so every instance sees the same stored reply.
            super(CacheProviders.JSONCacheProviders.INSTANCE.racingModeHelper);
        }
    }

    static class TopNMakeupCollectionHandler
            extends DataHandlers.GsonHandler<TopNMakeupCollectionResponse, TopNMakeupCollectionResponse>
    {
        TopNMakeupCollectionHandler()
        {
            // Uses the shared topNMakeupCollectionHelper with the inherited expire policy.
            super(CacheProviders.JSONCacheProviders.INSTANCE.topNMakeupCollectionHelper);
        }
    }

    /**
     * Promotion pages stored one JSON object per key in the shared promotionPageCache; a load
     * builds one page for each requested key.
     */
    static class PromotionPageHandler
            extends CacheStrategies.Strategy<GetPromotionPageListResponse.PromotionPages, GetPromotionPageListResponse>
    {
        private final PromotionCache helper;
        private final Collection<String> keys;

        PromotionPageHandler(final Collection<String> keys)
        {
            this.helper = CacheProviders.JSONCacheProviders.INSTANCE.promotionPageCache;
            this.keys = Checks.checkNotNull(keys);
        }

        /**
         * No refresh option is set, so the builder's defaults apply.
         */
        @Override
        public CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().build();
        }

        /**
         * Any throw while reading a key or building its page fails the whole load with that error,
         * so one bad key loses all pages.
         */
        @Override
        public ListenableFuture<GetPromotionPageListResponse.PromotionPages> loadFromCache()
        {
            try {
                final Map<String, GetPromotionPageListResponse.PromotionPage> map = new HashMap<>();
                for (String key : keys) {
                    final JSONObject json = helper.get(key);
                    map.put(key, new GetPromotionPageListResponse.PromotionPage(json));
                }
                return Futures.immediateFuture(GetPromotionPageListResponse.PromotionPages.fromMap(map));
            } catch (final Throwable error) {
                return Futures.immediateFailedFuture(error);
            }
        }

        /**
         * Stores only the requested keys that the reply contains; missing pages are skipped. The
         * returned pages come from the whole reply, not from what was stored.
         */
        @Override
        public GetPromotionPageListResponse.PromotionPages updateCache(final GetPromotionPageListResponse data)
        {
            for (String key : keys) {
                final GetPromotionPageListResponse.PromotionPage response = data.getPage(key);
                if (response == null) {
                    continue;
                }
                helper.put(key, response.json);
            }
            return GetPromotionPageListResponse.PromotionPages.fromResponse(data);
        }
    }

    /**
     * Banner list per ad unit and locale; replies are saved in BannerPrefs when BannerUtils asks,
     * and only the default landing brand's list goes into the shared banner helper.
     */
    static class BannerHandler
            extends CacheStrategies.Strategy<ListItemResponse, ListItemResponse>
    {
        private final CacheProviders.BannerCacheHelper helper;
        private final String adUnit;
        private final String locale;

        // The default landing brand's banners, with no locale.
        BannerHandler()
        {
            this(BannerUtils.BannerAdUnitType.DEFAULT_LANDING_BRAND.getType(), "");
        }

        BannerHandler(final String adUnit, final String locale)
        {
            // Every banner handler shares this one helper, whatever its ad unit.
            this.helper = CacheProviders.JSONCacheProviders.INSTANCE.bannerCacheHelper;
            this.adUnit = adUnit;
            this.locale = locale;
        }

        @Override
        public CachePolicy getPolicy()
        {
            return helper.getCache().getExpirePolicy();
        }

        /**
         * Does not report a miss: the future carries whatever the helper returns, null included,
         * and the same helper is read for any ad unit.
         */
        @Override
        public ListenableFuture<ListItemResponse> loadFromCache()
        {
            return Futures.immediateFuture(helper.getFromCache());
        }

        @Override
        public ListItemResponse updateCache(final ListItemResponse response)
        {
            // Saves the reply's JSON and the request time for this ad unit only when needsRefresh
            // says so.
            if (BannerUtils.needsRefresh(adUnit, locale, response)) {
                final String json = JsonResponse.GSON.toJson(response, ListItemResponse.class);
                BannerPrefs.saveResult(adUnit, json);
                BannerPrefs.setLastRequestTime(adUnit, System.currentTimeMillis());
            }

            // Only the default landing brand updates the shared helper, so it is the only list
            // loadFromCache can return.
            if(BannerUtils.BannerAdUnitType.DEFAULT_LANDING_BRAND.getType().equals(adUnit)){
                helper.updateCache(response);
            }

            return response;
        }
    }

    /**
     * Network only for URL replies: refresh is requested, the load reports a miss and the reply
     * passes through unstored.
     */
    static final class GetUrlStrategy
            extends CacheStrategies.Strategy<GetUrlResponse, GetUrlResponse>
    {
        @Override
        public CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().refresh(true).build();
        }

        @Override
        public ListenableFuture<GetUrlResponse> loadFromCache()
        {
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public GetUrlResponse updateCache(final GetUrlResponse response)
        {
            return response;
        }
    }

    /**
     * Same network-only pattern for the backup URL request.
     */
    static final class GetUrlBackupStrategy
            extends CacheStrategies.Strategy<GetUrlResponse, GetUrlResponse>
    {
        @Override
        public CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().refresh(true).build();
        }

        @Override
        public ListenableFuture<GetUrlResponse> loadFromCache()
        {
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public GetUrlResponse updateCache(final GetUrlResponse response)
        {
            return response;
        }
    }

    /**
     * Same network-only pattern for UUID replies.
     */
    static final class GetUuidStrategy
            extends CacheStrategies.Strategy<GetUuidResponse, GetUuidResponse>
    {
        @Override
        public CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().refresh(true).build();
        }

        @Override
        public ListenableFuture<GetUuidResponse> loadFromCache()
        {
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public GetUuidResponse updateCache(final GetUuidResponse response)
        {
            return response;
        }
    }

    /**
     * App config replies are fetched every time; nothing is kept.
     */
    static final class AppConfigStrategy
            extends CacheStrategies.Strategy<GetAppConfigResponse, GetAppConfigResponse>
    {
        @Override
        public CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().refresh(true).build();
        }

        @Override
        public ListenableFuture<GetAppConfigResponse> loadFromCache()
        {
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public GetAppConfigResponse updateCache(final GetAppConfigResponse response)
        {
            return response;
        }
    }

    /**
     * Config replies are fetched every time; nothing is kept.
     */
    static final class ConfigStrategy
            extends CacheStrategies.Strategy<GetConfigResponse, GetConfigResponse>
    {
        @Override
        public CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().refresh(true).build();
        }

        @Override
        public ListenableFuture<GetConfigResponse> loadFromCache()
        {
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public GetConfigResponse updateCache(final GetConfigResponse response)
        {
            return response;
        }
    }

    /**
     * Simple replies pass straight through with no storage.
     */
    static final class SimpleResponseStrategy
            extends CacheStrategies.Strategy<SimpleResponse, SimpleResponse>
    {
        @Override
        public CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().refresh(true).build();
        }

        @Override
        public ListenableFuture<SimpleResponse> loadFromCache()
        {
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public SimpleResponse updateCache(final SimpleResponse response)
        {
            return response;
        }
    }

    /**
     * Plain string replies pass straight through with no storage.
     */
    static final class StringStrategy
            extends CacheStrategies.Strategy<String, String>
    {
        @Override
        public CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().refresh(true).build();
        }

        @Override
        public ListenableFuture<String> loadFromCache()
        {
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public String updateCache(final String response)
        {
            return response;
        }
    }

    /**
     * Generic network-only strategy; its load fails with a plain RuntimeException, not
     * CacheMissingException, so code matching on that type does not treat this as a miss.
     */
    public static final class NoCacheStrategy<T>
            extends CacheStrategies.Strategy<T, T>
    {
        @Override
        public CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().refresh(true).build();
        }

        @Override
        public ListenableFuture<T> loadFromCache()
        {
            return Futures.immediateFailedFuture(new RuntimeException("cache miss"));
        }

        @Override
        public T updateCache(final T response)
        {
            return response;
        }
    }

    /**
     * Generic pass-through: refresh is requested and the reply is returned as received.
     */
    static class NullCacheStrategy<T>
            extends CacheStrategies.Strategy<T, T>
    {
        @Override
        public CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().refresh(true).build();
        }

        @Override
        public T updateCache(final T response)
        {
            return response;
        }

        @Override
        public ListenableFuture<T> loadFromCache()
        {
            return null;
        }
    }

    /**
     * Result pages stored as one Cache row keyed by getCacheKey of the keys in CacheDatabase,
     * valid for the calendar day it was written.
     */
    public static final class ResultPagesHandler
            extends CacheStrategies.Strategy<GetResultPagesResponse, GetResultPagesResponse>
    {
        private final Collection<String> keys;

        ResultPagesHandler(Collection<String> keys)
        {
            this.keys = keys;
        }

        @Override
        public CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().refresh(refreshNeeded()).build();
        }

        /**
         * A missing row makes cache.data throw inside the try, which becomes
         * CacheMissingException; a failure building the response from stored data is reported the
         * same way.
         */
        @Override
        public ListenableFuture<GetResultPagesResponse> loadFromCache()
        {
            Cache cache = CacheDatabase.getCacheDao().get(GetResultPagesResponse.getCacheKey(keys));
            try {
                return Futures.immediateFuture(new GetResultPagesResponse(cache.data));
            }
            catch (Throwable t)
            {
                return Futures.immediateFailedFuture(new CacheMissingException());
            }
        }

        /**
         * A null reply is passed through without storing; otherwise the keys are set on the reply
         * before toCache turns it into the row.
         */
        @Override
        public GetResultPagesResponse updateCache(final GetResultPagesResponse response)
        {
            if (response != null) {
                response.setKeys(keys);
                Cache cache = response.toCache();
                CacheDatabase.getCacheDao().put(cache);
            }
            return response;
        }

        /**
         * Refresh when there is no row or the row was not written today in the device's default
         * time zone. Example: written at 23:50 and checked at 00:10 the next day gives a refresh
         * though only twenty minutes passed; the year check stops the same day-of-year in another
         * year from counting as today.
         */
        private boolean refreshNeeded()
        {
            Cache cache = CacheDatabase.getCacheDao().get(GetResultPagesResponse.getCacheKey(keys));
            if (cache == null) {
                return true;
            }

            Calendar currentDate = Calendar.getInstance();
            Calendar lastModifiedDate = Calendar.getInstance();
            lastModifiedDate.setTimeInMillis(cache.lastModified.getTime());
            // refresh unless the cache was written today
            if (lastModifiedDate.get(Calendar.YEAR) != currentDate.get(Calendar.YEAR) ||
                    lastModifiedDate.get(Calendar.DAY_OF_YEAR) != currentDate.get(Calendar.DAY_OF_YEAR)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Preference-store handler for app prefs; parse, asJson and asResult do the work and the
     * overrides below route PrefsHandler's hooks to them.
     */
    static final class AppPrefsHandler
            extends PrefsHandler<GetAppPrefsResponse, GetAppPrefsResponse>
    {
        AppPrefsHandler(final PreferenceStore prefsStore)
        {
            super(prefsStore);
        }

        /**
         * Any throwable from the constructor is rethrown unchecked, which loadFromCache turns into
         * a failed future.
         */
        protected GetAppPrefsResponse parse(final String json)
        {
            try {
                return new GetAppPrefsResponse(json);
            } catch (Throwable throwable) {
                throw ExceptionUtils.propagate(throwable);
            }
        }

        protected JSONObject asJson(final GetAppPrefsResponse response)
        {
            return response.getJson();
        }

        protected GetAppPrefsResponse asResult(final GetAppPrefsResponse response)
        {
            return response;
        }

        /**
         * Forwards to parse, so a malformed stored string fails the load.
         */
        @Override
        protected GetAppPrefsResponse fromJson(String json)
        {
            return parse(json);
        }

        @Override
        protected JSONObject toJson(GetAppPrefsResponse response)
        {
            return asJson(response);
        }

        @Override
        protected GetAppPrefsResponse toResult(GetAppPrefsResponse response)
        {
            return asResult(response);
        }
    }

    /**
     * Same preference-store pattern for user prefs replies.
     */
    static final class UserPrefsHandler
            extends PrefsHandler<GetUserPrefsResponse, GetUserPrefsResponse>
    {
        UserPrefsHandler(final PreferenceStore prefsStore)
        {
            super(prefsStore);
        }

        /**
         * A constructor failure is rethrown unchecked and ends as a failed load.
         */
        protected GetUserPrefsResponse parse(final String json)
        {
            try {
                return new GetUserPrefsResponse(json);
            } catch (Throwable throwable) {
                throw ExceptionUtils.propagate(throwable);
            }
        }

        protected JSONObject asJson(final GetUserPrefsResponse response)
        {
            return response.getJson();
        }

        protected GetUserPrefsResponse asResult(final GetUserPrefsResponse response)
        {
            return response;
        }

        /**
         * Forwarding hooks: stored text is parsed, the reply's JSON is stored, and the reply
         * itself is the result.
         */
        @Override
        protected GetUserPrefsResponse fromJson(String json)
        {
            return parse(json);
        }

        @Override
        protected JSONObject toJson(GetUserPrefsResponse response)
        {
            return asJson(response);
        }

        @Override
        protected GetUserPrefsResponse toResult(GetUserPrefsResponse response)
        {
            return asResult(response);
        }
    }

    /**
     * Same preference-store pattern for setting prefs replies.
     */
    static final class SettingPrefsHandler
            extends PrefsHandler<GetSettingPrefsResponse, GetSettingPrefsResponse>
    {
        SettingPrefsHandler(final PreferenceStore prefsStore)
        {
            super(prefsStore);
        }

        /**
         * A malformed stored string surfaces as an unchecked exception from here.
         */
        protected GetSettingPrefsResponse parse(final String json)
        {
            try {
                return new GetSettingPrefsResponse(json);
            } catch (Throwable throwable) {
                throw ExceptionUtils.propagate(throwable);
            }
        }

        protected JSONObject asJson(final GetSettingPrefsResponse response)
        {
            return response.getJson();
        }

        protected GetSettingPrefsResponse asResult(final GetSettingPrefsResponse response)
        {
            return response;
        }

        /**
         * Hooks forward to parse, asJson and asResult.
         */
        @Override
        protected GetSettingPrefsResponse fromJson(String json)
        {
            return parse(json);
        }

        @Override
        protected JSONObject toJson(GetSettingPrefsResponse response)
        {
            return asJson(response);
        }

        @Override
        protected GetSettingPrefsResponse toResult(GetSettingPrefsResponse response)
        {
            return asResult(response);
        }
    }

    /**
     * Same preference-store pattern for list prefs replies.
     */
    static final class ListPrefsHandler
            extends PrefsHandler<GetListPrefsResponse, GetListPrefsResponse>
    {
        ListPrefsHandler(final PreferenceStore prefsStore)
        {
            super(prefsStore);
        }

        /**
         * Parsing errors are rethrown unchecked and end as a failed load.
         */
        protected GetListPrefsResponse parse(final String json)
        {
            try {
                return new GetListPrefsResponse(json);
            } catch (Throwable throwable) {
                throw ExceptionUtils.propagate(throwable);
            }
        }

        protected JSONObject asJson(final GetListPrefsResponse response)
        {
            return response.getJson();
        }

        protected GetListPrefsResponse asResult(final GetListPrefsResponse response)
        {
            return response;
        }

        /**
         * Hooks forward to parse, asJson and asResult.
         */
        @Override
        protected GetListPrefsResponse fromJson(String json)
        {
            return parse(json);
        }

        @Override
        protected JSONObject toJson(GetListPrefsResponse response)
        {
            return asJson(response);
        }

        @Override
        protected GetListPrefsResponse toResult(GetListPrefsResponse response)
        {
            return asResult(response);
        }
    }

    /**
     * Reply stored as JSON in a ModifiedDateCacheUtils slot together with a date; the
     * timeoutMillis given at construction is both compared with that date and written as it.
     */
    static class ModifiedDateHandler<Response>
            extends CacheStrategies.Strategy<Response, Response>
    {
        /**
         * Example: built with 1000 while the stored date is 800 gives a refresh; after an update
         * the stored date is 1000, so handlers built with 1000 or less no longer refresh.
         */
        private final long timeoutMillis;
        private final ModifiedDateCacheUtils cacheUtils;
        private final JsonConverter<Response> converter;

        ModifiedDateHandler(final long timeoutMillis, final ModifiedDateCacheUtils cacheUtils, final JsonConverter<Response> converter)
        {
            this.timeoutMillis = timeoutMillis;
            this.cacheUtils = Checks.checkNotNull(cacheUtils);
            this.converter = Checks.checkNotNull(converter);
        }

        @Override
        public CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().refresh(timeoutMillis > cacheUtils.getModifiedDate()).build();
        }

        /**
         * A missing stored JSON fails checkNotNull, and a converter failure is returned the same
         * way, as a failed future.
         */
        @Override
        public ListenableFuture<Response> loadFromCache()
        {
            try {
                return Futures.immediateFuture(converter.fromJson(Checks.checkNotNull(cacheUtils.getJson())));
            } catch (Throwable tr) {
                return Futures.immediateFailedFuture(tr);
            }
        }

        /**
         * A null reply throws before the try. Conversion or write failures are swallowed, and
         * because the date is written only after the JSON, a failed write leaves the old date and
         * the next policy check still refreshes.
         */
        @Override
        public Response updateCache(final Response response)
        {
            Checks.checkNotNull(response);
            try {
                final JSONObject jsonObject = converter.toJson(response);
                cacheUtils.putJson(jsonObject);
                cacheUtils.setModifiedDate(timeoutMillis);
            } catch (Throwable tr) {
                // the response is still returned when it cannot be cached
            }
            return response;
        }
    }

    /**
     * Customer status kept in the CUSTOMER_STATUS slot; a reply without customers is returned but
     * not stored, because toJson throws and the update swallows it.
     */
    static final class CustomerStatusHandler
            extends ModifiedDateHandler<GetCustomerStatusResponse>
    {
        CustomerStatusHandler(final long timeoutMillis)
        {
            super(timeoutMillis, ModifiedDateCacheUtils.CUSTOMER_STATUS, new JsonConverter<GetCustomerStatusResponse>() {
                @Override
                public GetCustomerStatusResponse fromJson(final JSONObject jsonObject)
                {
                    try {
                        // Stored JSON is turned back into text for the reply's string constructor.
                        return new GetCustomerStatusResponse(jsonObject.toString());
                    } catch (Throwable throwable) {
                        throw ExceptionUtils.propagate(throwable);
                    }
                }

                @Override
                public JSONObject toJson(final GetCustomerStatusResponse response)
                {
                    if (CollectionUtils.isEmpty(response.getCustomers())){
                        throw new IllegalArgumentException("No customer");
                    }
                    return Checks.checkNotNull(response.getJson());
                }
            });
        }
    }

    /**
     * Luxury status kept in the LUXURY_STATUS slot; a reply without customer ids is refused by
     * toJson, so it is returned but not stored.
     */
    static final class LuxuryStatusHandler
            extends ModifiedDateHandler<GetLuxuryStatusResponse>
    {
        LuxuryStatusHandler(final long timeoutMillis)
        {
            super(timeoutMillis, ModifiedDateCacheUtils.LUXURY_STATUS, new JsonConverter<GetLuxuryStatusResponse>() {
                @Override
                public GetLuxuryStatusResponse fromJson(final JSONObject jsonObject)
                {
                    // Stored JSON goes back to text for the reply's string constructor; errors are
                    // rethrown unchecked.
                    try {
                        return new GetLuxuryStatusResponse(jsonObject.toString());
                    } catch (Throwable throwable) {
                        throw ExceptionUtils.propagate(throwable);
                    }
                }

                @Override
                public JSONObject toJson(final GetLuxuryStatusResponse response)
                {
                    if (CollectionUtils.isEmpty((Collection<?>) response.getCustomerIds())){
                        throw new IllegalArgumentException("No customer id");
                    }
                    return Checks.checkNotNull(response.getJson());
                }
            });
        }
    }

    /**
     * Both directions between a reply and its stored JSON; toJson may throw to keep a reply out of
     * the store.
     */
    private interface JsonConverter<Response>
    {
        JSONObject toJson(Response response);
        Response fromJson(JSONObject jsonObject);
    }

    /**
     * Base for replies kept as JSON in a PreferenceStore: the store's expiry sets refresh, and
     * subclasses only convert between reply, result and JSON.
     */
    static abstract class PrefsHandler<Result, NetworkResponse>
            extends CacheStrategies.Strategy<Result, NetworkResponse>
    {
        private final PreferenceStore store;

        PrefsHandler(final PreferenceStore store)
        {
            this.store = Checks.checkNotNull(store);
        }

        /**
         * Final, so the store's expiry alone decides refresh for every subclass.
         */
        @Override
        public final CachePolicy getPolicy()
        {
            return new CachePolicy.Builder().refresh(store.isExpired()).build();
        }

        /**
         * No stored JSON gives a failed future with NullPointerException; stored JSON is passed to
         * fromJson as text, and a parse failure also fails the future.
         */
        @Override
        public final ListenableFuture<Result> loadFromCache()
        {
            try {
                return (store.getJson() != null) ? Futures.immediateFuture(fromJson(store.getJson().toString())) : Futures.<Result>immediateFailedFuture(new NullPointerException());
            } catch (Throwable t) {
                return Futures.immediateFailedFuture(t);
            }
        }

        /**
         * Order matters: the JSON is written, then the timestamp, then the result is built, so the
         * store reads as expired until data is in it. A throw from toJson is not caught and leaves
         * the store untouched.
         */
        @Override
        public final Result updateCache(final NetworkResponse response)
        {
            final JSONObject jsonObject = toJson(response);
            store.putJson(jsonObject);
            store.updateTimestamp();
            return toResult(response);
        }

        /**
         * Subclasses supply these three conversions; fromJson receives the stored JSON as text.
         */
        protected abstract Result toResult(NetworkResponse response);
        protected abstract Result fromJson(String json);
        protected abstract JSONObject toJson(NetworkResponse response);
    }

    /**
     * Launcher card keys built from the launcher feed reply, falling back to a fixed default list
     * when there is no usable reply.
     */
    public static final class LauncherFeedHandler
            extends CacheStrategies.Strategy<List<String>, GetLauncherFeedResponse>
    {
        /**
         * Each handler builds its own helper instance.
         */
        private final CacheProviders.LauncherFeedCacheHelper helper = new CacheProviders.LauncherFeedCacheHelper();

        /**
         * Default order of launcher cards, used when the feed is missing or empty.
         */
        private final String[] cardIds = {
                "card_horoscope",
                "card_live_brand_schedule",
                "card_live_schedule",
                "card_target",
                "card_feature_room",
                "card_trending",
        };

        @Override
        public CachePolicy getPolicy()
        {
            return helper.getCache().getRefreshPolicy();
        }

        /**
         * Never fails: a missing or empty cached feed yields the default cards.
         */
        @Override
        public ListenableFuture<List<String>> loadFromCache()
        {
            return Futures.immediateFuture(filterCards((GetLauncherFeedResponse) helper.getCached()));
        }

        /**
         * Stores the reply through the helper, then maps it the same way a load would.
         */
        @Override
        public List<String> updateCache(final GetLauncherFeedResponse response)
        {
            helper.updateCache(response);
            return filterCards(response);
        }

        /**
         * Null or empty feeds give the defaults; a non-empty feed whose ids are all unknown gives
         * an empty list instead. The default list comes from Arrays.asList, so it is fixed in
         * size.
         */
        private List<String> filterCards(final GetLauncherFeedResponse launcherFeedList)
        {
            final List<String> result = Arrays.asList(cardIds);
            return (launcherFeedList != null && !CollectionUtils.isEmpty((Collection<?>) launcherFeedList.getResultList())) ? mapCards(launcherFeedList.getResultList()) : result;
        }

        // maps the server's card ids to the launcher's card keys
        private static List<String> mapCards(final Iterable<GetLauncherFeedResponse.ResultListItem> cards)
        {
            // Unknown ids are dropped and action_card yields two keys. Example: trending,
            // action_card and an unknown id give card_trending, card_target and card_feature_room.
            List<String> launchCardList = new ArrayList<>();
            String cardId;
            if (cards != null) {
                for (GetLauncherFeedResponse.ResultListItem item : cards) {
                    if (item != null && item.cardId != null) {
                        cardId = item.cardId;
                        switch (cardId) {
                            case "daily_horoscope":
                                launchCardList.add("card_horoscope");
                                break;
                            case "live_banner_1":
                                launchCardList.add("card_live_schedule");
                                break;
                            case "action_card":
                                launchCardList.add("card_target");
                                launchCardList.add("card_feature_room");
                                break;
                            case "trending":
                                launchCardList.add("card_trending");
                                break;
                            case "training":
                                launchCardList.add("card_live_brand_schedule");
                                break;
                        }
                    }
                }
            }

            Log.debug("LaunchCard original:" + launchCardList);
            // When pref_force_enable is set and no live schedule card is present, one is inserted
            // right after card_live_brand_schedule, or appended when that is absent. Example:
            // card_live_brand_schedule, card_trending becomes card_live_brand_schedule,
            // card_live_schedule, card_trending. This runs only for non-empty feeds.
            if (Globals.getPreferences().getBoolean("pref_force_enable", false)) {
                if (!launchCardList.contains("card_live_schedule")) {
                    int pos = launchCardList.indexOf("card_live_brand_schedule");
                    if (pos != -1) {
                        launchCardList.add(pos+1, "card_live_schedule");
                        Log.debug("LaunchCard No Live Card, insert After card_live_schedule, Pos:" + (pos+1));
                    } else {
                        launchCardList.add("card_live_schedule");
                        Log.debug("LaunchCard No Live Card, Add card at last Pos.");
                    }
                }
                Log.debug("LaunchCard (Force Live):" + launchCardList);
            }
            return launchCardList;
        }
    }

    /** SKU sets, always fetched. */
    static class SkuSetHandler<Result, Response>
            extends DefaultHandler<Result, Response>
    {
    }

    /** Contest entries of the given guids, always fetched. */
    static class ContestHandler
            extends DefaultHandler<ContestResponse, ContestResponse>
    {
        private final List<String> ids;

        ContestHandler(final List<String> ids)
        {
            this.ids = ids;
        }
    }

    /** A batch of ids of one brand and version, always fetched. */
    static class IdsBatchHandler
            extends DefaultHandler<IdsBatchResponse, IdsBatchResponse>
    {
        private final String brand;
        private final String version;

        IdsBatchHandler(final String brand, final String version)
        {
            this.brand = brand;
            this.version = version;
        }
    }

    /** The banners of one ad unit, always fetched; the result is read from the banner reply. */
    static class AdBannerHandler
            extends DefaultHandler<AdBannerResponse, ListItemResponse>
    {
        private final String adUnitType;
        private final String adUnitId;

        AdBannerHandler(final String adUnitType, final String adUnitId)
        {
            this.adUnitType = adUnitType;
            this.adUnitId = adUnitId;
        }

        /**
         * Wraps the banner reply in an AdBannerResponse; nothing is stored.
         */
        @Override
        public AdBannerResponse updateCache(final ListItemResponse response)
        {
            return new AdBannerResponse(response);
        }
    }

    /**
     * Collage templates of the given guids, kept one by one in the filter cache; a load succeeds
     * only when every guid is stored.
     */
    static class CollageHandler
            extends CacheStrategies.Strategy<List<CollageEntity>, FilterResponse>
    {
        /**
         * Built for the given guids; it both checks what is stored and stores replies.
         */
        private final CacheProviders.FilterCacheHelper helper;

        CollageHandler(final List<String> ids)
        {
            this.helper = new CacheProviders.FilterCacheHelper(ids);
        }

        @Override
        public CachePolicy getPolicy()
        {
            // A policy check performs a full load through loadItems, and any missing template asks
            // for a refresh.
            return new CachePolicy.Builder().refresh(helper.loadItems() == null).build();
        }

        @Override
        public ListenableFuture<List<CollageEntity>> loadFromCache()
        {
            final List<CollageEntity> list = helper.loadItems();
            return list != null ? Futures.immediateFuture(list) : Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public List<CollageEntity> updateCache(final FilterResponse response)
        {
            // The helper stores the reply and returns the templates that become the result.
            return helper.onResponse(response);
        }
    }

    /**
     * Network only: nothing is cached, and the reply is handed on as the result.
     */
    static class DefaultHandler<Result, Response>
            extends CacheStrategies.Strategy<Result, Response>
    {
        @Override
        public CachePolicy getPolicy()
        {
            // Refresh is requested on every call, so this family relies on the network alone.
            return new CachePolicy.Builder().refresh(true).build();
        }

        @Override
        public ListenableFuture<Result> loadFromCache()
        {
            // Reports a miss on every load, since nothing is stored.
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @SuppressWarnings("unchecked")
        @Override
        public Result updateCache(final Response response)
        {
            // The cast is unchecked: when Result differs from Response, a subclass must override
            // this method or a wrong type shows up only where the caller uses the value.
            return (Result) response;
        }
    }

    /**
     * Same behaviour as SubscriptionIdsStrategy under another name.
     */
    static class SubscriptionIdsHandler
            extends SubscriptionIdsStrategy
    {
    }

    /** The web config, always fetched. */
    static class WebConfigHandler
            extends DefaultHandler<WebConfigResponse, WebConfigResponse>
    {
    }

    /** The splash config of one id, always fetched. */
    static class SplashConfigHandler
            extends DefaultHandler<LuxuryStatusResponse, LuxuryStatusResponse>
    {
        private final long id;

        /**
         * Keeps the id, which toString shows.
         */
        SplashConfigHandler(final long id)
        {
            this.id = id;
        }

        @Override
        public String toString()
        {
            return "[SplashConfigHandler, key:" + id + "]";
        }
    }

    /** The home config of one id, always fetched. */
    static class HomeConfigHandler
            extends DefaultHandler<HomeConfigResponse, HomeConfigResponse>
    {
        private final long id;

        /**
         * Keeps the id, which toString shows.
         */
        HomeConfigHandler(final long id)
        {
            this.id = id;
        }

        @Override
        public String toString()
        {
            return "[HomeConfigHandler, key:" + id + "]";
        }
    }

    /** Customers of one query, always fetched. */
    static class CustomersHandler
            extends DefaultHandler<CustomerResponse, CustomerResponse>
    {
        private final String key;

        /**
         * Keeps the query key, which toString shows.
         */
        CustomersHandler(final String key)
        {
            this.key = key;
        }

        @Override
        public String toString()
        {
            return "[CustomersHandler, key:" + key + "]";
        }
    }

    /** The reward task list, always fetched. */
    static class TaskListHandler
            extends DefaultHandler<TaskListResponse, TaskListResponse>
    {
    }

    /** The template list, always fetched. */
    static class TemplateListHandler
            extends DefaultHandler<TemplateListResponse, TemplateListResponse>
    {
    }

    /** What is unlocked, always fetched. */
    static class UnlockStateHandler
            extends DefaultHandler<UnlockStateResponse, UnlockStateResponse>
    {
    }

    /** A brand payload's reply, never cached. */
    static class BrandPayloadHandler
            extends DefaultHandler<GetUuidResponse, GetUuidResponse>
    {
    }

    /** Search results, always fetched. */
    static class SearchResultsHandler
            extends DefaultHandler<ListGuidResponse, ListGuidResponse>
    {
    }

    /** A plain text reply, never cached. */
    static class StringHandler
            extends DefaultHandler<String, String>
    {
    }

    /** The film status, always fetched. */
    static class FilmStatusHandler
            extends DefaultHandler<FilmResponse, FilmResponse>
    {
    }

    /** A brand activation reply, never cached. */
    static class BrandActivationHandler
            extends DefaultHandler<BrandActivationResponse, BrandActivationResponse>
    {
    }

    /** A category reply, always fetched. */
    static class CategoryHandler
            extends DefaultHandler<GetCategoryResponse, GetCategoryResponse>
    {
    }

    /** Items by name for one query, always fetched. */
    static class NamesHandler
            extends DefaultHandler<NamesResponse, NamesResponse>
    {
        private final String key;

        NamesHandler(final String key)
        {
            // The key is kept for toString.
            this.key = key;
        }

        @Override
        public String toString()
        {
            return "[NamesHandler, key:" + key + "]";
        }
    }

    /** A page of notices for one query, always fetched. */
    static class NoticePageHandler
            extends DefaultHandler<ListNoticeResponse, ListNoticeResponse>
    {
        private final String key;

        NoticePageHandler(final String key)
        {
            // The key is kept for toString.
            this.key = key;
        }

        @Override
        public String toString()
        {
            return "[NoticePageHandler, key:" + key + "]";
        }
    }

    /** Records of one signature, always fetched. */
    static class RecordsHandler
            extends DefaultHandler<ListStoreItemResponse, ListStoreItemResponse>
    {
        private final String key;

        RecordsHandler(final String key)
        {
            // The key is kept for toString.
            this.key = key;
        }

        @Override
        public String toString()
        {
            return "[RecordsHandler, key:" + key + "]";
        }
    }

    /** An upload reply, never cached. */
    static class UploadHandler
            extends DefaultHandler<UploadResponse, UploadResponse>
    {
    }

    /** A file address reply, never cached. */
    static class FileUrlHandler
            extends DefaultHandler<GetUrlResponse, GetUrlResponse>
    {
    }

    /** A file submit reply, never cached. */
    static class FileSubmitHandler
            extends DefaultHandler<GetUrlResponse, GetUrlResponse>
    {
    }

    /** An offer page, always fetched. */
    static class OfferHandler
            extends DefaultHandler<OfferResponse, OfferResponse>
    {
    }

    /** Promotions of the given guids, always fetched; the result is the reply's promotions. */
    static class PromotionHandler
            extends DefaultHandler<PromotionResponse.Result, PromotionResponse>
    {
        /**
         * Returns only the result part of the reply; a null reply throws here.
         */
        @Override
        public PromotionResponse.Result updateCache(final PromotionResponse response)
        {
            return response.getResult();
        }

        private final Collection<String> keys;

        PromotionHandler(final Collection<String> keys)
        {
            this.keys = keys;
        }

        @Override
        public String toString()
        {
            return "[PromotionHandler, key:" + keys + "]";
        }
    }

    /** Task statuses of the given tasks, always fetched. */
    static class TaskItemsHandler
            extends DefaultHandler<TaskStatusesResponse, TaskStatusesResponse>
    {
        private final Collection<?> items;

        TaskItemsHandler(final Collection<?> items)
        {
            this.items = items;
        }
    }

    /** Task details of the given statuses, always fetched. */
    static class TaskStatusHandler
            extends DefaultHandler<TaskDetailsResponse, TaskDetailsResponse>
    {
        private final Collection<?> statuses;

        TaskStatusHandler(final Collection<?> statuses)
        {
            this.statuses = statuses;
        }
    }

    /** A ranking page; the film status it was asked under is kept for the log. */
    static class RankingHandler
            extends DefaultHandler<ContentResponse, ContentResponse>
    {
        private final FilmResponse status;

        RankingHandler(final FilmResponse status)
        {
            this.status = status;
        }
    }

    /** A page of films of one time and page, always fetched; the result is the films. */
    static class FilmListHandler
            extends DefaultHandler<Collection<FilmEntity>, ListBeautyFilmResponse>
    {
        private final FilmResponse status;
        private final long timestamp;
        private final int page;
        private final int pageSize;

        FilmListHandler(final FilmResponse status, final long timestamp, final int page, final int pageSize)
        {
            this.status = status;
            this.timestamp = timestamp;
            this.page = page;
            this.pageSize = pageSize;
        }

        /**
         * Returns just the films of the reply; no page data is stored.
         */
        @Override
        public Collection<FilmEntity> updateCache(final ListBeautyFilmResponse response)
        {
            return response.getFilms();
        }
    }

    /** The makeup item metadata of the given tree items, read from the reply's items. */
    static class MakeupItemsByIdsHandler
            extends DefaultHandler<List<MakeupItemMetadata>, MakeupItemResponse>
    {
        private final List<MakeupItemTreeManager.ItemNode> items;

        MakeupItemsByIdsHandler(final List<MakeupItemTreeManager.ItemNode> items)
        {
            this.items = items;
        }

        /**
         * Converts the reply's JSON items into metadata without storing them.
         */
        @Override
        public List<MakeupItemMetadata> updateCache(final MakeupItemResponse response)
        {
            return toMetadata(response);
        }
    }

    /** The makeup item metadata of the given guids, read from the reply's items. */
    static class MakeupItemMetadataHandler
            extends DefaultHandler<List<MakeupItemMetadata>, MakeupItemResponse>
    {
        private final Collection<String> guids;

        MakeupItemMetadataHandler(final Collection<String> guids)
        {
            this.guids = guids;
        }

        /**
         * Same conversion as the by-ids handler; the guids play no part in it.
         */
        @Override
        public List<MakeupItemMetadata> updateCache(final MakeupItemResponse response)
        {
            return toMetadata(response);
        }
    }

    /**
     * Builds one metadata object per JSON item in reply order; an empty item list gives an empty
     * result, and nothing is written to the database.
     */
    private static List<MakeupItemMetadata> toMetadata(final MakeupItemResponse response)
    {
        final List<MakeupItemMetadata> list = new ArrayList<>();
        for (JSONObject item : response.getItems()) {
            list.add(new MakeupItemMetadata(item));
        }
        return list;
    }

    /** The makeup item tree of one display type, always fetched. */
    static class MakeupItemTreeHandler
            extends DefaultHandler<MakeupItemTreeResponse, MakeupItemTreeResponse>
    {
        private final MakeupItemTreeManager.DisplayMakeupType displayType;

        MakeupItemTreeHandler(final MakeupItemTreeManager.DisplayMakeupType displayType)
        {
            this.displayType = displayType;
        }
    }

    /**
     * Replies kept as JSON in a preference store; the store's stamp decides when to fetch again.
     */
    abstract static class JsonPrefsHandler<Response extends BaseResponse2>
            extends PrefsHandler<Response, Response>
    {
        /**
         * Store-backed handler whose result is the reply itself and whose stored JSON is the
         * reply's getJson; subclasses only parse stored text.
         */
        JsonPrefsHandler(final PreferenceStore store)
        {
            super(store);
        }

        /**
         * The reply is handed back unchanged as the result.
         */
        @Override
        protected Response toResult(final Response response)
        {
            return response;
        }

        /**
         * Stores the reply's own JSON object.
         */
        @Override
        protected JSONObject toJson(final Response response)
        {
            return response.getJson();
        }
    }

    static final class AdUnitsHandler
            extends JsonPrefsHandler<ListResponse>
    {
        AdUnitsHandler(final PreferenceStore store)
        {
            super(store);
        }

        /**
         * Parse failures are rethrown unchecked and end as a failed load.
         */
        @Override
        protected ListResponse fromJson(final String json)
        {
            try {
                return new ListResponse(json);
            } catch (Throwable t) {
                throw ExceptionUtils.propagate(t);
            }
        }
    }

    static final class RegionalConfigHandler
            extends JsonPrefsHandler<RegionalConfigResponse>
    {
        RegionalConfigHandler(final PreferenceStore store)
        {
            super(store);
        }

        /**
         * A malformed stored string makes the load fail through the rethrow.
         */
        @Override
        protected RegionalConfigResponse fromJson(final String json)
        {
            try {
                return new RegionalConfigResponse(json);
            } catch (Throwable t) {
                throw ExceptionUtils.propagate(t);
            }
        }
    }

    static final class LanguageConfigHandler
            extends JsonPrefsHandler<LanguageConfigResponse>
    {
        LanguageConfigHandler(final PreferenceStore store)
        {
            super(store);
        }

        /**
         * Errors while parsing are rethrown unchecked.
         */
        @Override
        protected LanguageConfigResponse fromJson(final String json)
        {
            try {
                return new LanguageConfigResponse(json);
            } catch (Throwable t) {
                throw ExceptionUtils.propagate(t);
            }
        }
    }

    static final class ContentByTypeHandler
            extends JsonPrefsHandler<ContentByTypeResponse>
    {
        ContentByTypeHandler(final PreferenceStore store)
        {
            super(store);
        }

        /**
         * Errors while parsing are rethrown unchecked.
         */
        @Override
        protected ContentByTypeResponse fromJson(final String json)
        {
            try {
                return new ContentByTypeResponse(json);
            } catch (Throwable t) {
                throw ExceptionUtils.propagate(t);
            }
        }
    }

    /**
     * The failure most loadFromCache methods here use for a miss; a language change in the makeup
     * handlers and NoCacheStrategy report a plain RuntimeException instead.
     */
    public static final class CacheMissingException
            extends RuntimeException
    {
    }
}
