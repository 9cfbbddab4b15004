/*
 * Wraps each backend call in a small request object that pairs a network task with a cache
 * handler. Each request class extends BaseCacheRequest and implements fetch(). Most build a
 * RequestTask builder, turn it into a deferred Single with toObservable(), and pass that with a
 * data handler to cacheStrategy.load(); a few return the network Single directly. The
 * buildRequest() family attaches a shared validator that logs empty replies or a status other than
 * ok. Priority and options are copied onto the task at subscription, but fetch() reads its own
 * arguments when it runs, so configure a request before calling fetch().
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.collage.CollageEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film.FilmEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupCategory;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.BannerRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.BrandActivationRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.BrandPayloadRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.BrandSwitchRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.ByIdRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.CategoryRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.CustomerRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.EmailSendRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.FileSubmitRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.FileUploadRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.FileUrlRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.GetMakeupItemByGuids;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.GetMakeupItemList;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.GetSkuSetList;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.MakeupCollectionRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.MoreMakeupRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.NamesRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.OfferRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.SkuSetIdListRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.StringRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.SubscriptionIdsRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.AdBannerResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BrandActivationResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BrandOrderResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetUuidResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListBrandResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetCategoryResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ContentByTypeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ContentResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ContestResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.CustomerResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetResultPagesResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetUrlResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.HomeConfigResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.IdsBatchResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.LanguageConfigResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListGuidResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListNoticeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.LuxuryStatusResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.MakeupItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.MakeupItemTreeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.NamesResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.OfferResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.PromotionResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.RacingModeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListStoreItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.RegionalConfigResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuSetIdListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuSetResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.StatusResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.TemplateListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.UploadResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.WebConfigResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.sku.SkuTreeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.task.TaskDetailsResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.task.TaskListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.task.TaskStatusesResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.task.UnlockStateResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuIdCacheStrategy;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuListCacheStrategy;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuMetadataCacheStrategy;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuResult;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuTreeDataHandler;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.request.SkuRequestParams;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateResponses;
import com.pf.common.utility.PreferenceStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.banner.BannerUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.pf.common.checks.Checks;
import com.pf.common.json.JsonHelper;
import com.pf.common.json.JsonModel;
import com.pf.common.network.CachedRequest;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.RequestTask;
import com.pf.common.network.ResponseParser;
import com.pf.common.network.UrlProvider;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.TextParser;
import com.pf.common.utility.UrlBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Holds no instance state. Its two static fields are shared by the requests below: the validator
 * that buildRequest() attaches, and the io scheduler that BaseCacheRequest passes to execute() and
 * build().
 */
public final class NetworkCacheRequests {

    /**
     * Passed as the second scheduler to the execute() and build() calls in BaseCacheRequest, next
     * to NetworkSchedulers.networkScheduler(). GetStatusRequest builds its task without it.
     */
    private static final io.reactivex.Scheduler scheduler = io.reactivex.schedulers.Schedulers.io();
    /**
     * One validator instance for every builder from buildRequest(), createTask() and create().
     * Builders made with build() carry no validator at all.
     */
    private static final RequestTask.ResponseValidator responseValidator = (url, rsp) -> checkResponse(url, rsp);

    /**
     * Only logs. An empty reply, or a body whose status is missing or is not ok ignoring case,
     * goes to the error log, and the method returns nothing the caller could act on. For example,
     * a reply with status "OK" passes silently, while one with status "error" logs the URL
     * together with the whole reply text.
     */
    private static void checkResponse(String url, String rsp) {
        // An empty reply is logged under its own message and the method returns, so the JSON parse
        // below only ever sees non-empty text.
        if (StringUtils.isEmpty(rsp)) {
            Log.e("RequestTask", "URL:" + url + ", failed with empty response");
            return;
        }

        // Only the status field is read; every other field of the reply is ignored. A parse that
        // yields null is treated like a wrong status and logged with the reply.
        StatusBody body = JsonHelper.INSTANCE.fromJson(rsp, StatusBody.class);
        if (body == null || !"ok".equalsIgnoreCase(body.status)) {
            Log.e("RequestTask", "URL:" + url + ", failed with wrong status. " + rsp);
        }
    }

    /**
     * The builder it returns can still be configured (request method, for instance) before
     * toObservable() runs it. Requests that want failed replies logged go through here or through
     * createTask() and create(), which delegate to it.
     */
    public static <Result> RequestTask.Builder<Result> buildRequest(UrlProvider request, ResponseParser<Result> parser) {
        return new RequestTask.Builder<>(request, parser).setResponseValidator(responseValidator);
    }

    // The plain request RequestBuilderHelper hands to toObservable(); it carries no validator.
    public static <Result> RequestTask.Builder<Result> build(UrlProvider request, ResponseParser<Result> parser) {
        return new RequestTask.Builder<>(request, parser);
    }

    // SubscriptionIdsRequests' name for buildRequest().
    public static <Result> RequestTask.Builder<Result> createTask(UrlProvider request, ResponseParser<Result> parser) {
        return buildRequest(request, parser);
    }

    // BannerRequests' name for buildRequest().
    public static <Result> RequestTask.Builder<Result> create(UrlProvider request, ResponseParser<Result> parser) {
        return buildRequest(request, parser);
    }

    /**
     * The only way to obtain SubscriptionIdsRequest. It always goes to the network at NORMAL
     * priority, though the reply still passes through SubscriptionIdsHandler inside the strategy.
     * Subscribing and delivery both happen on the computation scheduler, so a subscriber's
     * callbacks run on a computation thread, not the calling thread.
     */
    public static io.reactivex.Single<ArrayList<String>> subscriptionIds() {
        return new SubscriptionIdsRequest()
            .setCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
            .setPriority(NetworkTaskManager.TaskPriority.NORMAL)
            .fetch()
            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
            .observeOn(io.reactivex.schedulers.Schedulers.computation());
    }

    /**
     * Private, so subscriptionIds() above fixes its strategy and priority for every caller.
     */
    private static class SubscriptionIdsRequest extends BaseCacheRequest<ArrayList<String>> {
        @Override
        public io.reactivex.Single<ArrayList<String>> fetch() {
            // Like the other fetch() methods, the network Single is deferred, so nothing is sent
            // until the strategy subscribes to it.
            return cacheStrategy.load(new DataHandlers.SubscriptionIdsHandler(), toObservable(SubscriptionIdsRequests.requestSubscriptionIds()));
        }
    }

    /**
     * No strategy is set here, so the one in effect is whatever CachedRequest starts with or the
     * caller sets. WebConfigHandler receives the reply.
     */
    public static final class WebConfigCacheRequest extends BaseCacheRequest<WebConfigResponse> {
        @Override
        public io.reactivex.Single<WebConfigResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.WebConfigHandler(), toObservable(RequestBuilderHelper.webConfig()));
        }
    }

    /**
     * The id given to the constructor goes only to the handler; the splash request itself is built
     * without arguments.
     */
    public static final class SplashConfigCacheRequest extends BaseCacheRequest<LuxuryStatusResponse> {
        private final long id;

        public SplashConfigCacheRequest(long code) {
            id = code;
        }

        @Override
        public io.reactivex.Single<LuxuryStatusResponse> fetch() {
            // A new handler is made on each fetch() call, so several fetches of one request do not
            // share handler state.
            return cacheStrategy.load(new DataHandlers.SplashConfigHandler(id), toObservable(RequestBuilderHelper.splashConfig()));
        }
    }

    /**
     * As with the splash config, the id reaches only HomeConfigHandler, while the network request
     * takes no arguments.
     */
    public static final class HomeConfigCacheRequest extends BaseCacheRequest<HomeConfigResponse> {
        private final long id;

        public HomeConfigCacheRequest(long code) {
            id = code;
        }

        @Override
        public io.reactivex.Single<HomeConfigResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.HomeConfigHandler(id), toObservable(RequestBuilderHelper.homeConfig()));
        }
    }

    /**
     * The customer ids are stored as given, without a null check.
     */
    public static final class CustomersCacheRequest extends BaseCacheRequest<CustomerResponse> {
        private final Collection<String> ids;

        public CustomersCacheRequest(Collection<String> customerIds) {
            ids = customerIds;
        }

        @Override
        public io.reactivex.Single<CustomerResponse> fetch() {
            // The customer request's URL is built here only so its text can be handed to the
            // handler. The network request comes from RequestBuilderHelper.customers() with the
            // same ids, so both describe the same set of customers.
            final TextParser url = CustomerRequests.customerRequest(ids).get();
            return cacheStrategy.load(new DataHandlers.CustomersHandler(url.build()), toObservable(RequestBuilderHelper.customers(ids)));
        }
    }

    /**
     * No arguments. LauncherFeedHandler alone turns the reply into the list of strings.
     */
    public static final class LauncherFeedCacheRequest extends BaseCacheRequest<List<String>> {
        @Override
        public io.reactivex.Single<List<String>> fetch() {
            return cacheStrategy.load(new DataHandlers.LauncherFeedHandler(), toObservable(RequestBuilderHelper.launcherFeed()));
        }
    }

    /**
     * Ad units for a list of brand ids. The PreferenceStore goes only to the handler; the ids and
     * the flag go only to the request.
     */
    public static final class AdUnitsCacheRequest extends BaseCacheRequest<ListResponse> {
        private final List<String> ids;
        private final PreferenceStore preferences;
        /**
         * Defaults to true. fetch() reads it when it builds the request, so setFlag() must be
         * called before fetch() to change what is asked.
         */
        private boolean flag = true;

        public AdUnitsCacheRequest(List<String> brandIds, PreferenceStore store) {
            ids = Checks.notNull(brandIds);
            preferences = Checks.notNull(store);
        }

        /**
         * Returns this so it can be chained between the constructor and fetch().
         */
        public AdUnitsCacheRequest setFlag(boolean value) {
            flag = value;
            return this;
        }

        @Override
        public io.reactivex.Single<ListResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.AdUnitsHandler(preferences), toObservable(RequestBuilderHelper.adUnits(ids, flag)));
        }
    }

    /**
     * The store is required non-null and goes to RegionalConfigHandler. The network request takes
     * no arguments.
     */
    public static final class RegionalConfigCacheRequest extends BaseCacheRequest<RegionalConfigResponse> {
        private final PreferenceStore preferences;

        public RegionalConfigCacheRequest(PreferenceStore store) {
            preferences = Checks.notNull(store);
        }

        @Override
        public io.reactivex.Single<RegionalConfigResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.RegionalConfigHandler(preferences), toObservable(RequestBuilderHelper.regionalConfig()));
        }
    }

    /**
     * Same shape as the regional config request: the store goes to the handler, and the request
     * has no arguments.
     */
    public static final class LanguageConfigCacheRequest extends BaseCacheRequest<LanguageConfigResponse> {
        private final PreferenceStore preferences;

        public LanguageConfigCacheRequest(PreferenceStore store) {
            preferences = Checks.notNull(store);
        }

        @Override
        public io.reactivex.Single<LanguageConfigResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.LanguageConfigHandler(preferences), toObservable(RequestBuilderHelper.languageConfig()));
        }
    }

    /**
     * No arguments. TaskListHandler decides what is read from or written to the cache.
     */
    public static class TaskListCacheRequest extends BaseCacheRequest<TaskListResponse> {
        @Override
        public io.reactivex.Single<TaskListResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.TaskListHandler(), toObservable(RequestBuilderHelper.taskList()));
        }
    }

    /**
     * No arguments. The reply goes to TemplateListHandler through the strategy.
     */
    public static class TemplateListCacheRequest extends BaseCacheRequest<TemplateListResponse> {
        @Override
        public io.reactivex.Single<TemplateListResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.TemplateListHandler(), toObservable(RequestBuilderHelper.templateList()));
        }
    }

    /**
     * No arguments. The reply goes to UnlockStateHandler through the strategy.
     */
    public static class UnlockStateCacheRequest extends BaseCacheRequest<UnlockStateResponse> {
        @Override
        public io.reactivex.Single<UnlockStateResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.UnlockStateHandler(), toObservable(RequestBuilderHelper.unlockState()));
        }
    }

    /**
     * Both the brand id and the payload are checked non-null at construction. The request goes
     * through buildRequest(), so a failed reply is logged by checkResponse().
     */
    public static class BrandPayloadCacheRequest extends BaseCacheRequest<GetUuidResponse> {
        private final String brandId;
        private final String payload;

        public BrandPayloadCacheRequest(String id, String value) {
            brandId = Checks.notNull(id);
            payload = Checks.notNull(value);
        }

        @Override
        public io.reactivex.Single<GetUuidResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.BrandPayloadHandler(), toObservable(buildRequest(BrandPayloadRequest.request(brandId, payload), BrandPayloadRequest.parser())));
        }
    }

    /**
     * No arguments. BrandOrderHandler receives the reply.
     */
    public static class BrandOrderCacheRequest extends BaseCacheRequest<BrandOrderResponse> {
        @Override
        public io.reactivex.Single<BrandOrderResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.BrandOrderHandler(), toObservable(RequestBuilderHelper.brandOrder()));
        }
    }

    /**
     * No arguments. SearchResultsHandler receives the reply.
     */
    public static class SearchResultsCacheRequest extends BaseCacheRequest<ListGuidResponse> {
        @Override
        public io.reactivex.Single<ListGuidResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.SearchResultsHandler(), toObservable(RequestBuilderHelper.searchResults()));
        }
    }

    /**
     * Template ids are checked non-null at construction.
     */
    public static final class TemplateItemsCacheRequest extends BaseCacheRequest<TemplateResponses.TemplateItem> {
        private final List<String> ids;

        public TemplateItemsCacheRequest(List<String> templateIds) {
            ids = Checks.notNull(templateIds);
        }

        @Override
        public io.reactivex.Single<TemplateResponses.TemplateItem> fetch() {
            // Returns the network Single without cacheStrategy, so any strategy set on this
            // request has no effect and every subscription sends the request.
            return toObservable(RequestBuilderHelper.templateItems(ids));
        }
    }

    /**
     * The constructor sets ALWAYS_NETWORK; a later setCacheStrategy() call replaces it. The
     * request is built with buildRequest(), and the reply goes to DefaultHandler.
     */
    public static class ByIdCacheRequest extends BaseCacheRequest<ListBrandResponse> {
        private final String id;

        public ByIdCacheRequest(String itemId) {
            id = Checks.notNull(itemId);
            setCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK);
        }

        @Override
        public io.reactivex.Single<ListBrandResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.DefaultHandler<>(), toObservable(buildRequest(ByIdRequests.byIdRequestProvider(id), ByIdRequests.responseParser())));
        }
    }

    /**
     * Sends a mail request for one brand. All four values go through Checks.notNull at
     * construction, not when fetch() runs, and the reply is typed only as Object.
     */
    public static class EmailCacheRequest extends BaseCacheRequest<Object> {
        private final String brandId;
        private final Collection<String> emails;
        private final String subject;
        private final String body;

        public EmailCacheRequest(String brand, Collection<String> addresses, String subj, String content) {
            this.brandId = Checks.notNull(brand);
            this.emails = Checks.notNull(addresses);
            this.subject = Checks.notNull(subj);
            this.body = Checks.notNull(content);
        }

        @Override
        public io.reactivex.Single<Object> fetch() {
            return cacheStrategy.load(new DataHandlers.DefaultHandler<>(), toObservable(buildRequest(EmailSendRequest.request(brandId, emails, subject, body), EmailSendRequest.parser())));
        }
    }

    /**
     * No arguments. The request method is set to GET explicitly on the builder, and StringParser
     * keeps the reply as raw text for StringHandler.
     */
    public static class StringCacheRequest extends BaseCacheRequest<String> {
        @Override
        public io.reactivex.Single<String> fetch() {
            return cacheStrategy.load(new DataHandlers.StringHandler(), toObservable(buildRequest(StringRequests.stringRequest(), new ResponseParser.StringParser()).setRequestMethod(RequestTask.RequestMethod.GET)));
        }
    }

    /**
     * The same timestamp, page and page size go to both the request and the handler, together with
     * the FilmResponse the caller already holds. Only that response is null-checked.
     */
    public static final class FilmListCacheRequest extends BaseCacheRequest<Collection<FilmEntity>> {
        private final FilmResponse response;
        private final long timestamp;
        private final int page;
        private final int pageSize;

        public FilmListCacheRequest(FilmResponse rsp, long time, int pageIndex, int count) {
            response = Checks.notNull(rsp);
            timestamp = time;
            page = pageIndex;
            pageSize = count;
        }

        @Override
        public io.reactivex.Single<Collection<FilmEntity>> fetch() {
            return cacheStrategy.load(new DataHandlers.FilmListHandler(response, timestamp, page, pageSize), toObservable(RequestBuilderHelper.filmList(timestamp, page, pageSize)));
        }
    }

    /**
     * Only the FilmResponse reaches RankingHandler. The page and page size shape only the network
     * request.
     */
    public static final class RankingCacheRequest extends BaseCacheRequest<ContentResponse> {
        private final FilmResponse response;
        private final int page;
        private final int pageSize;

        public RankingCacheRequest(FilmResponse rsp, int pageIndex, int count) {
            response = Checks.notNull(rsp);
            page = pageIndex;
            pageSize = count;
        }

        @Override
        public io.reactivex.Single<ContentResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.RankingHandler(response), toObservable(RequestBuilderHelper.ranking(page, pageSize)));
        }
    }

    /**
     * No arguments. FilmStatusHandler receives the reply.
     */
    public static class FilmStatusCacheRequest extends BaseCacheRequest<FilmResponse> {
        @Override
        public io.reactivex.Single<FilmResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.FilmStatusHandler(), toObservable(RequestBuilderHelper.filmStatus()));
        }
    }

    /**
     * Always asks for the DEFAULT_LANDING_BRAND ad unit type; no other type can be passed in.
     */
    public static class BannerResponseCacheRequest extends BaseCacheRequest<ListItemResponse> {
        @Override
        public io.reactivex.Single<ListItemResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.BannerHandler(), toObservable(BannerRequests.cachedBannerRequest(BannerUtils.BannerAdUnitType.DEFAULT_LANDING_BRAND)));
        }
    }

    /**
     * The ids are stored as given, without a null check. The handler and the request both get this
     * same collection.
     */
    public static final class ResultPagesCacheRequest extends BaseCacheRequest<GetResultPagesResponse> {
        private final Collection<String> ids;

        public ResultPagesCacheRequest(Collection<String> idList) {
            ids = idList;
        }

        @Override
        public io.reactivex.Single<GetResultPagesResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.ResultPagesHandler(ids), toObservable(RequestBuilderHelper.resultPages(ids)));
        }
    }

    /**
     * Takes tree nodes rather than ids. The handler gets the whole nodes, while the request gets
     * only their ids.
     */
    public static class MakeupItemByIdsCacheRequest extends BaseCacheRequest<List<MakeupItemMetadata>> {
        private final List<MakeupItemTreeManager.ItemNode> items;

        public MakeupItemByIdsCacheRequest(List<MakeupItemTreeManager.ItemNode> itemIds) {
            items = itemIds;
        }

        @Override
        public io.reactivex.Single<List<MakeupItemMetadata>> fetch() {
            // Collections2.transform gives a live view, not a copy. Ids are read from items each
            // time the view is iterated, so later changes to items show through. For example,
            // nodes with ids 3 and 7 yield 3 and 7 in list order.
            final Collection<Long> ids = Collections2.transform(items, new Function<MakeupItemTreeManager.ItemNode, Long>() {
                @Override
                public Long apply(MakeupItemTreeManager.ItemNode key) {
                    return key.id;
                }
            });
            return cacheStrategy.load(new DataHandlers.MakeupItemsByIdsHandler(items), toObservable(RequestBuilderHelper.makeupItemsByIds(ids)));
        }
    }

    /**
     * Statuses are asked for by each task item's id, while the handler gets the whole items.
     */
    public static class TaskItemsCacheRequest extends BaseCacheRequest<TaskStatusesResponse> {
        private final Collection<TaskListResponse.TaskItem> items;

        public TaskItemsCacheRequest(Collection<TaskListResponse.TaskItem> taskItems) {
            items = taskItems;
        }

        @Override
        public io.reactivex.Single<TaskStatusesResponse> fetch() {
            // The transformed view is lazy. toId(), and the null check inside it, run only when
            // the view is iterated, not when fetch() builds it.
            return cacheStrategy.load(new DataHandlers.TaskItemsHandler(items), toObservable(RequestBuilderHelper.taskItems(Collections2.transform(items, item -> toId(item)))));
        }

        /**
         * Static, so the lambda above needs no instance. It passes the item through Checks.notNull
         * before reading its id.
         */
        private static String toId(TaskListResponse.TaskItem item) {
            Checks.notNull(item);
            return item.getId();
        }
    }

    /**
     * Mirrors TaskItemsCacheRequest, but for task statuses: the handler gets the statuses, and the
     * request gets their ids.
     */
    public static class TaskStatusCacheRequest extends BaseCacheRequest<TaskDetailsResponse> {
        private final Collection<TaskListResponse.TaskStatus> statuses;

        public TaskStatusCacheRequest(Collection<TaskListResponse.TaskStatus> taskStatuses) {
            statuses = taskStatuses;
        }

        @Override
        public io.reactivex.Single<TaskDetailsResponse> fetch() {
            // As above, the id view is lazy, so toId() runs only when the view is iterated.
            return cacheStrategy.load(new DataHandlers.TaskStatusHandler(statuses), toObservable(RequestBuilderHelper.taskStatuses(Collections2.transform(statuses, task -> toId(task)))));
        }

        private static String toId(TaskListResponse.TaskStatus task) {
            Checks.notNull(task);
            return task.getId();
        }
    }

    /**
     * The guids are required non-null. The same collection goes to the handler and to the request.
     */
    public static class PromotionCacheRequest extends BaseCacheRequest<PromotionResponse.Result> {
        private final Collection<String> ids;

        public PromotionCacheRequest(Collection<String> guids) {
            ids = Checks.notNull(guids);
        }

        @Override
        public io.reactivex.Single<PromotionResponse.Result> fetch() {
            return cacheStrategy.load(new DataHandlers.PromotionHandler(ids), toObservable(RequestBuilderHelper.promotions(ids)));
        }
    }

    /**
     * The constructor makes this request network only. Both the brand id and the country are
     * required non-null, and DefaultHandler receives the status reply.
     */
    public static class BrandSwitchCacheRequest extends BaseCacheRequest<StatusResponse> {
        private final String brandId;
        private final String country;

        public BrandSwitchCacheRequest(String brand, String cn) {
            brandId = Checks.notNull(brand);
            country = Checks.notNull(cn);
            setCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK);
        }

        @Override
        public io.reactivex.Single<StatusResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.DefaultHandler<>(), toObservable(buildRequest(BrandSwitchRequest.request(brandId, country), BrandSwitchRequest.parser())));
        }
    }

    /**
     * All three values are required non-null. The request is built with buildRequest(), and
     * BrandActivationHandler receives the reply.
     */
    public static class BrandActivationCacheRequest extends BaseCacheRequest<BrandActivationResponse> {
        private final String brandId;
        private final String country;
        private final String token;

        public BrandActivationCacheRequest(String brand, String cn, String code) {
            brandId = Checks.notNull(brand);
            country = Checks.notNull(cn);
            token = Checks.notNull(code);
        }

        @Override
        public io.reactivex.Single<BrandActivationResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.BrandActivationHandler(), toObservable(buildRequest(BrandActivationRequest.request(brandId, country, token), BrandActivationRequest.parser())));
        }
    }

    /**
     * Only the order is checked non-null; the id, page and page size are taken as given.
     */
    public static class MakeupItemListCacheRequest extends BaseCacheRequest<MakeupItemResponse> {
        private final long id;
        private final int page;
        private final int pageSize;
        private final GetMakeupItemList.Order order;

        public MakeupItemListCacheRequest(long code, int pageIndex, int count, GetMakeupItemList.Order sort) {
            id = code;
            page = pageIndex;
            pageSize = count;
            order = Checks.notNull(sort);
        }

        @Override
        public io.reactivex.Single<MakeupItemResponse> fetch() {
            // Built before load() so its URL can be handed to the handler. The same builder then
            // becomes the network Single, so the handler and the request share one URL.
            final RequestTask.Builder<MakeupItemResponse> request = RequestBuilderHelper.makeupItemList(id, page, pageSize, order);
            return cacheStrategy.load(new DataHandlers.MakeupItemListHandler(request.getUrl()), toObservable(request));
        }
    }

    /**
     * No argument is checked. The display type goes to both the handler and the request, and the
     * brand id and code go only to the request.
     */
    public static class MakeupItemsByBrandCacheRequest extends BaseCacheRequest<MakeupItemTreeResponse> {
        private final String brandId;
        private final long id;
        private final MakeupItemTreeManager.DisplayMakeupType displayType;

        public MakeupItemsByBrandCacheRequest(String brand, long code, MakeupItemTreeManager.DisplayMakeupType type) {
            brandId = brand;
            id = code;
            displayType = type;
        }

        @Override
        public io.reactivex.Single<MakeupItemTreeResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.MakeupItemTreeHandler(displayType), toObservable(RequestBuilderHelper.makeupItemsByBrand(brandId, id, displayType)));
        }
    }

    /**
     * Takes category nodes. The handler gets the nodes, and the request gets only their ids.
     */
    public static class MakeupCategoryCacheRequest extends BaseCacheRequest<List<MakeupCategory>> {
        private final List<MakeupItemTreeManager.CategoryNode> items;

        public MakeupCategoryCacheRequest(List<MakeupItemTreeManager.CategoryNode> categoryIds) {
            items = categoryIds;
        }

        @Override
        public io.reactivex.Single<List<MakeupCategory>> fetch() {
            // The same kind of lazy Guava view as in MakeupItemByIdsCacheRequest: category ids are
            // read from the nodes whenever the view is iterated.
            final Collection<Long> ids = Collections2.transform(items, new Function<MakeupItemTreeManager.CategoryNode, Long>() {
                @Override
                public Long apply(MakeupItemTreeManager.CategoryNode i) {
                    return i.id;
                }
            });
            return cacheStrategy.load(new DataHandlers.MakeupCategoryHandler(items), toObservable(RequestBuilderHelper.makeupCategories(ids)));
        }
    }

    /**
     * The second constructor argument is stored as refresh and passed to
     * CategoryRequests.categoryRequest() with the id. Neither value is checked for null.
     */
    public static class CategoryCacheRequest extends BaseCacheRequest<GetCategoryResponse> {
        private final String id;
        private final boolean refresh;

        public CategoryCacheRequest(String categoryId, boolean hasLock) {
            id = categoryId;
            refresh = hasLock;
        }

        @Override
        public io.reactivex.Single<GetCategoryResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.CategoryHandler(), toObservable(buildRequest(CategoryRequests.categoryRequest(id, refresh), CategoryRequests.parser())));
        }
    }

    /**
     * Same handler and request as NamesCacheRequest. fetch() calls ALWAYS_NETWORK directly instead
     * of cacheStrategy, so any strategy set on this request is ignored.
     */
    public static class BaseNamesCacheRequest extends NamesCacheRequest {
        public BaseNamesCacheRequest(List<String> guids) {
            super(guids);
        }

        @Override
        public io.reactivex.Single<NamesResponse> fetch() {
            final TextParser url = NamesRequests.namesRequest(ids).get();
            // The raw Collection cast passes the list on as an unparameterized collection; its
            // elements stay the given strings.
            return CacheStrategies.Strategy.ALWAYS_NETWORK.load(new DataHandlers.NamesHandler(url.build()), toObservable(RequestBuilderHelper.names((Collection) ids)));
        }
    }

    public static class NamesCacheRequest extends BaseCacheRequest<NamesResponse> {
        /**
         * Protected so BaseNamesCacheRequest can read it. Stored as given, without a null check.
         */
        protected final List<String> ids;

        public NamesCacheRequest(List<String> guids) {
            ids = guids;
        }

        @Override
        public io.reactivex.Single<NamesResponse> fetch() {
            // The names request URL is built once for the handler, and the same ids then go into
            // the network request.
            final TextParser url = NamesRequests.namesRequest(ids).get();
            return cacheStrategy.load(new DataHandlers.NamesHandler(url.build()), toObservable(RequestBuilderHelper.names((Collection) ids)));
        }
    }

    /**
     * The page id is required non-null. The request goes through buildRequest(), and OfferHandler
     * receives the reply.
     */
    public static class OfferCacheRequest extends BaseCacheRequest<OfferResponse> {
        private final String id;

        public OfferCacheRequest(String pageId) {
            id = Checks.notNull(pageId);
        }

        @Override
        public io.reactivex.Single<OfferResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.OfferHandler(), toObservable(buildRequest(OfferRequests.offerRequest(id), OfferRequests.parser())));
        }
    }

    public static class NoticePageCacheRequest extends BaseCacheRequest<ListNoticeResponse> {
        /**
         * Starts at 15, and nothing in this class changes it, so every page is asked for with a
         * size of 15.
         */
        private int pageSize = 15;

        private final Date date;
        private final int page;

        public NoticePageCacheRequest(Date date_, int pageIndex) {
            date = date_;
            page = pageIndex;
        }

        @Override
        public io.reactivex.Single<ListNoticeResponse> fetch() {
            // The URL from MoreMakeupRequests, built with the same date, page and size as the
            // notice request below, is handed to NoticePageHandler.
            final TextParser url = MoreMakeupRequests.createMoreMakeupRequest(date, page, pageSize).get();
            return cacheStrategy.load(new DataHandlers.NoticePageHandler(url.build()), toObservable(RequestBuilderHelper.noticePage(date, page, pageSize)));
        }
    }

    public static class MakeupItemMetadataCacheRequest extends BaseCacheRequest<List<MakeupItemMetadata>> {
        private final boolean flagOne;
        private final boolean flagTwo;
        private final Collection<String> guids;

        /**
         * The shorter constructors fill in the missing flags with false: one argument gives
         * (false, false), and two give (extra, false).
         */
        public MakeupItemMetadataCacheRequest(Collection<String> guidList) {
            this(guidList, false, false);
        }

        public MakeupItemMetadataCacheRequest(Collection<String> guidList, boolean extra) {
            this(guidList, extra, false);
        }

        public MakeupItemMetadataCacheRequest(Collection<String> guidList, boolean firstFlag, boolean offlineFlag) {
            // Only the guids are checked; the two flags are plain booleans.
            guids = Checks.notNull(guidList);
            flagOne = firstFlag;
            flagTwo = offlineFlag;
        }

        @Override
        public io.reactivex.Single<List<MakeupItemMetadata>> fetch() {
            // The request always passes true and Relation.NONE. Only the guids and the two flags
            // vary between requests, and the handler sees only the guids.
            return cacheStrategy.load(new DataHandlers.MakeupItemMetadataHandler(guids), toObservable(RequestBuilderHelper.makeupItemsByGuids(guids, true, GetMakeupItemByGuids.Relation.NONE, flagOne, flagTwo)));
        }
    }

    public static class RecordsCacheRequest extends BaseCacheRequest<ListStoreItemResponse> {
        private final List<String> ids;

        public RecordsCacheRequest(List<String> guids) {
            ids = Checks.notNull(guids);
        }

        @Override
        public io.reactivex.Single<ListStoreItemResponse> fetch() {
            // The collection request's built URL text serves as the signature handed to the
            // handler. The network request comes from RequestBuilderHelper.records() with the same
            // ids.
            final String signature = MakeupCollectionRequests.makeupCollectionRequestProvider(ids).get().build();
            return cacheStrategy.load(new DataHandlers.RecordsHandler(signature), toObservable(RequestBuilderHelper.records(ids)));
        }
    }

    public static class CollageCacheRequest extends BaseCacheRequest<List<CollageEntity>> {
        private final List<String> ids;

        public CollageCacheRequest(List<String> guids) {
            ids = Checks.notNull(guids);
        }

        @Override
        public io.reactivex.Single<List<CollageEntity>> fetch() {
            // The brand id is read from ConsultationModeUnit on each fetch() call, so a brand
            // change between calls changes the request. The last argument is always the string
            // "5".
            return cacheStrategy.load(new DataHandlers.CollageHandler(ids), toObservable(RequestBuilderHelper.collages(ids, ConsultationModeUnit.getBrandId(), String.valueOf(5))));
        }
    }

    public static class ContestCacheRequest extends BaseCacheRequest<ContestResponse> {
        private final List<String> ids;
        private final RequestBuilderHelper.ContestType type;

        /**
         * Both the guids and the contest type are required. Only the guids reach ContestHandler.
         */
        public ContestCacheRequest(List<String> guids, RequestBuilderHelper.ContestType contestType) {
            ids = Checks.notNull(guids);
            type = Checks.notNull(contestType);
        }

        @Override
        public io.reactivex.Single<ContestResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.ContestHandler(ids), toObservable(RequestBuilderHelper.contest(ids, type)));
        }
    }

    public static class ImageUploadCacheRequest extends BaseCacheRequest<UploadResponse> {
        private final File file;
        private final long sequence;

        /**
         * The file is required non-null; the sequence number is passed to the upload request as
         * given.
         */
        public ImageUploadCacheRequest(File input, long index) {
            file = Checks.notNull(input);
            sequence = index;
        }

        @Override
        public io.reactivex.Single<UploadResponse> fetch() {
            // Built with buildRequest(), so a failed upload reply is logged by checkResponse()
            // before UploadHandler sees it.
            return cacheStrategy.load(new DataHandlers.UploadHandler(), toObservable(buildRequest(FileUploadRequests.request(file, sequence), FileUploadRequests.parser())));
        }
    }

    public static class FileUrlCacheRequest extends BaseCacheRequest<GetUrlResponse> {
        private final File file;

        /**
         * The file is required non-null. The reply goes to FileUrlHandler.
         */
        public FileUrlCacheRequest(File input) {
            file = Checks.notNull(input);
        }

        @Override
        public io.reactivex.Single<GetUrlResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.FileUrlHandler(), toObservable(buildRequest(FileUrlRequests.request(file), FileUrlRequests.parser())));
        }
    }

    public static class FileSubmitCacheRequest extends BaseCacheRequest<GetUrlResponse> {
        private final File file;
        private final boolean option;
        private final String key;
        private final String value;

        /**
         * The one-argument form submits with the option off and with an empty key and value.
         */
        public FileSubmitCacheRequest(File input) {
            this(input, false, "", "");
        }

        public FileSubmitCacheRequest(File input, boolean enabled, String keyText, String valueText) {
            file = Checks.notNull(input);
            option = enabled;
            key = Checks.notNull(keyText);
            value = Checks.notNull(valueText);
        }

        @Override
        public io.reactivex.Single<GetUrlResponse> fetch() {
            // All four values go to FileSubmitRequests.request(); the handler gets none of them.
            return cacheStrategy.load(new DataHandlers.FileSubmitHandler(), toObservable(buildRequest(FileSubmitRequests.request(file, option, key, value), FileSubmitRequests.parser())));
        }
    }

    public static class BannerCacheRequest extends BaseCacheRequest<AdBannerResponse> {
        private final BannerUtils.BannerAdUnitType adUnitType;
        private final String adUnitId;

        /**
         * Neither value is checked. A null type fails when fetch() calls getType() on it.
         */
        public BannerCacheRequest(BannerUtils.BannerAdUnitType type, String unitId) {
            adUnitType = type;
            adUnitId = unitId;
        }

        @Override
        public io.reactivex.Single<AdBannerResponse> fetch() {
            // The ad unit id goes only to the handler, together with the type's name. The network
            // request is built from the type alone.
            return cacheStrategy.load(new DataHandlers.AdBannerHandler(adUnitType.getType(), adUnitId),
                toObservable(BannerRequests.cachedBannerRequest(adUnitType)));
        }
    }

    public static class SubmitPayloadCacheRequest extends BaseCacheRequest<BaseResponse2> {
        private final String key;
        private final String payload;

        /**
         * Neither value is checked for null.
         */
        public SubmitPayloadCacheRequest(String paymentKey, String paymentPayload) {
            key = paymentKey;
            payload = paymentPayload;
        }

        @Override
        public io.reactivex.Single<BaseResponse2> fetch() {
            // Bypasses cacheStrategy, so every subscription sends the payload and any strategy set
            // on this request has no effect.
            return toObservable(RequestBuilderHelper.submitPayload(key, payload));
        }
    }

    // A SKU set whose colours the brand's staff edited, sent back to the service for the
    // environment (test or production) the consultation mode runs in.
    public static class UploadSkuSet extends BaseCacheRequest<BaseResponse2> {
        private final String skuSet;
        private final String env;

        public UploadSkuSet(String skuSetJson, String environment) {
            skuSet = skuSetJson;
            env = environment;
        }

        @Override
        public io.reactivex.Single<BaseResponse2> fetch() {
            // Uses build() rather than buildRequest(), so the reply is not passed to
            // checkResponse(). The URL and both parameters are assembled inside the UrlProvider
            // lambda, from the values fixed in the constructor.
            return toObservable(NetworkCacheRequests.build(() -> {
                TextParser params = new TextParser(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI.getUploadSkuSetUrl());
                params.add("skuSet", skuSet);
                params.add("env", env);
                return params;
            }, com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.EnvPayloadRequest.parser()));
        }
    }

    public static class PayloadEnvCacheRequest extends BaseCacheRequest<BaseResponse2> {
        private final String payload;
        private final String env;

        /**
         * Neither value is checked for null.
         */
        public PayloadEnvCacheRequest(String purchasePayload, String environment) {
            payload = purchasePayload;
            env = environment;
        }

        @Override
        public io.reactivex.Single<BaseResponse2> fetch() {
            // Bypasses cacheStrategy, like the other submit requests, so each subscription sends
            // it again.
            return toObservable(RequestBuilderHelper.payloadEnv(payload, env));
        }
    }

    public static class ZipUploadCacheRequest extends BaseCacheRequest<BaseResponse2> {
        private final String name;
        private final File file;
        private final String type;
        private final String tag;

        /**
         * The arguments location, ver and id land in name, type and tag, in that order. None of
         * the four is checked for null.
         */
        public ZipUploadCacheRequest(String location, File input, String ver, String id) {
            name = location;
            file = input;
            type = ver;
            tag = id;
        }

        @Override
        public io.reactivex.Single<BaseResponse2> fetch() {
            // Bypasses cacheStrategy, so every subscription uploads the file again.
            return toObservable(RequestBuilderHelper.zipUpload(name, file, type, tag));
        }
    }

    public static class RacingModeCacheRequest extends BaseCacheRequest<RacingModeResponse> {
        private final Iterable<String> ids;

        /**
         * An Iterable is stored as given, with no copy and no null check. The request reads it
         * only when RequestBuilderHelper.racingMode() runs in fetch().
         */
        public RacingModeCacheRequest(Iterable<String> guids) {
            ids = guids;
        }

        @Override
        public io.reactivex.Single<RacingModeResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.RacingModeHandler(), toObservable(RequestBuilderHelper.racingMode(ids)));
        }
    }

    public static class SkuGuidsCacheRequest extends BaseCacheRequest<SkuResult> {
        private final Collection<String> guids;
        private final SkuRequestParams params;

        /**
         * The guids are taken from the params' own guids field. SkuIdCacheStrategy acts as the
         * handler and gets both the guids and the params.
         */
        public SkuGuidsCacheRequest(SkuRequestParams requestParams) {
            this.guids = Checks.notNull(requestParams.guids);
            this.params = Checks.notNull(requestParams);
        }

        @Override
        public io.reactivex.Single<SkuResult> fetch() {
            return cacheStrategy.load(new SkuIdCacheStrategy(guids, params), toObservable(RequestBuilderHelper.skuGuids(guids, params)));
        }
    }

    public static class IdsBatchCacheRequest extends BaseCacheRequest<IdsBatchResponse> {
        private final String name;
        private final String version;

        /**
         * The brand name and version are both required. Both go to the handler and to the request
         * alike.
         */
        public IdsBatchCacheRequest(String brand, String ver) {
            name = Checks.notNull(brand);
            version = Checks.notNull(ver);
        }

        @Override
        public io.reactivex.Single<IdsBatchResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.IdsBatchHandler(name, version), toObservable(RequestBuilderHelper.idsBatch(name, version)));
        }
    }

    public static class SkuTreeCacheRequest extends BaseCacheRequest<SkuTreeResponse> {
        private final String brandId;
        private final SkuRequestParams params;

        /**
         * The brand id and params are required. SkuTreeDataHandler gets the params' type as its
         * own first argument, followed by the brand id and the whole params.
         */
        public SkuTreeCacheRequest(String brand, SkuRequestParams requestParams) {
            brandId = Checks.notNull(brand);
            params = Checks.notNull(requestParams);
        }

        @Override
        public io.reactivex.Single<SkuTreeResponse> fetch() {
            return cacheStrategy.load(new SkuTreeDataHandler(params.type, brandId, params), toObservable(RequestBuilderHelper.skuTree(brandId, params)));
        }
    }

    public static final class ContentByTypeCacheRequest extends BaseCacheRequest<ContentByTypeResponse> {
        private final PreferenceStore preferences;
        private final String type;
        private final boolean flagOne;
        private final boolean flagTwo;

        /**
         * The two-argument form asks for type "look" with the first flag off.
         */
        public ContentByTypeCacheRequest(PreferenceStore store, boolean secondFlag) {
            this(store, "look", false, secondFlag);
        }

        public ContentByTypeCacheRequest(PreferenceStore store, String type_, boolean firstFlag, boolean secondFlag) {
            preferences = Checks.notNull(store);
            type = Checks.notNull(type_);
            flagOne = firstFlag;
            flagTwo = secondFlag;
        }

        @Override
        public io.reactivex.Single<ContentByTypeResponse> fetch() {
            // Only the PreferenceStore reaches the handler. The type and both flags shape the
            // network request.
            return cacheStrategy.load(new DataHandlers.ContentByTypeHandler(preferences), toObservable(RequestBuilderHelper.contentByType(type, flagOne, flagTwo)));
        }
    }

    public static final class SkuItemsCacheRequest extends BaseCacheRequest<Collection<SkuMetadata>> {
        private final SkuRequestParams params;
        private final Collection<SkuTreeResponse.SkuItem> sku2s;

        public SkuItemsCacheRequest(SkuRequestParams requestParams) {
            // Passes null for the SKU items, which CollectionUtils.isEmpty judges in fetch() to
            // choose the strategy.
            this(requestParams, null);
        }

        public SkuItemsCacheRequest(SkuRequestParams requestParams, Collection<SkuTreeResponse.SkuItem> sku2List) {
            params = Checks.notNull(requestParams);
            sku2s = sku2List;
        }

        @Override
        public io.reactivex.Single<Collection<SkuMetadata>> fetch() {
            // An empty sku2s chooses SkuListCacheStrategy over the params alone, while a non-empty
            // one chooses SkuMetadataCacheStrategy for those items. The network request is built
            // from the params either way.
            return cacheStrategy.load(CollectionUtils.isEmpty(sku2s)
                ? new SkuListCacheStrategy(params)
                : new SkuMetadataCacheStrategy(sku2s, params), toObservable(RequestBuilderHelper.skuItems(params)));
        }
    }

    public static final class SkuSetIdListCacheRequest extends BaseCacheRequest<SkuSetIdListResponse> {
        @Override
        public io.reactivex.Single<SkuSetIdListResponse> fetch() {
            // No arguments. Built with buildRequest(), and SkuSetIdListHandler receives the reply.
            return cacheStrategy.load(new DataHandlers.SkuSetIdListHandler(), toObservable(buildRequest(SkuSetIdListRequests.skuSetIdListRequest(), SkuSetIdListRequests.parser())));
        }
    }

    public static final class SkuSetCacheRequest extends BaseCacheRequest<SkuSetResponse> {
        /**
         * The setters below return this, so they can be chained after the constructor. fetch()
         * reads both fields, so chain the setters before calling it.
         */
        private boolean includeHidden;
        private GetSkuSetList.Mode mode = GetSkuSetList.Mode.DEFAULT;
        private final Collection<String> ids;

        public SkuSetCacheRequest(Collection<String> guids) {
            ids = guids;
        }

        /**
         * One-way: no setter turns hidden items off again.
         */
        public SkuSetCacheRequest includeHidden() {
            includeHidden = true;
            return this;
        }

        // Served from the cache first, the network only on a miss.
        public SkuSetCacheRequest useCache() {
            setCacheStrategy(CACHE_FIRST);
            return this;
        }

        public SkuSetCacheRequest setMode(GetSkuSetList.Mode requestMode) {
            // A null mode falls back to DEFAULT, so mode is never null when fetch() reads it.
            mode = requestMode != null ? requestMode : GetSkuSetList.Mode.DEFAULT;
            return this;
        }

        @Override
        public io.reactivex.Single<SkuSetResponse> fetch() {
            // The ids, hidden flag and mode all go into GetSkuSetList's request, and its own
            // converter parses the reply.
            return cacheStrategy.load(new DataHandlers.SkuSetHandler<>(), toObservable(buildRequest(GetSkuSetList.createSkuSetListRequest(ids, includeHidden, mode), GetSkuSetList.createSkuSetListConverter())));
        }
    }

    /**
     * Whether the brand may be switched to, from the brand now active; the launcher's name for
     * the brand switch request.
     */
    public static class BrandStatusRequest extends BrandSwitchCacheRequest {
        /**
         * The brand id goes first and the active brand id second, into the slots the parent calls
         * brand and cn. A null in either becomes an empty string, which also passes the parent's
         * null checks.
         */
        public BrandStatusRequest(String activeBrandId, String brandId) {
            super(brandId == null ? "" : brandId, activeBrandId == null ? "" : activeBrandId);
        }

        /**
         * Another name for fetch(); it returns the same Single.
         */
        public io.reactivex.Single<StatusResponse> load() {
            return fetch();
        }
    }

    /** The service status, as the tree requests ask for it first. */
    public static class CacheRequestBuilder extends com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.CacheRequestBuilder {
    }

    /**
     * The makeup item tree of one display type for the stored country, asked for like the tree
     * of a brand.
     */
    public static class MakeupItemTreeRequest extends MakeupItemsByBrandCacheRequest {
        /**
         * The country code goes into the brand id slot of the parent request unchanged, and the
         * code and display type are passed on as given.
         */
        public MakeupItemTreeRequest(String countryCode, long fromBcId, MakeupItemTreeManager.DisplayMakeupType displayType) {
            super(countryCode, fromBcId, displayType);
        }
    }

    /**
     * The banners of one ad unit type. Network only by default; each reply is kept under the type
     * in BannerPrefs, with the time it came, where the banner screens read it back.
     */
    public static class CacheRequestBuilder2 extends BaseCacheRequest<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListItemResponse> {
        private final BannerUtils.BannerAdUnitType adUnitType;
        // Who asked (the banner job key, or the locale); it only goes into the log.
        private final Object tag;

        /**
         * The type is required. The tag may be anything, null included, since the log line only
         * concatenates it.
         */
        public CacheRequestBuilder2(BannerUtils.BannerAdUnitType type, Object tag) {
            adUnitType = Checks.notNull(type);
            this.tag = tag;
            setCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK);
        }

        @Override
        public io.reactivex.Single<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListItemResponse> fetch() {
            // Logged once on each fetch() call, before anything is sent.
            Log.d("CacheRequestBuilder2", "banners of " + adUnitType.getType() + " for " + tag);
            // The anonymous handler reads no cache but writes each reply. It stores the reply,
            // serialized with BannerRequests.gson, under the ad unit type's name, then the current
            // time, and hands the reply on unchanged.
            return cacheStrategy.load(new NoCacheHandler<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListItemResponse>() {
                @Override
                public com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListItemResponse updateCache(
                        com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListItemResponse response) {
                    com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.banner.BannerPrefs.saveResult(adUnitType.getType(), BannerRequests.gson.toJson(response));
                    // Written after the reply, so the time kept for a type follows the reply that
                    // was saved with it.
                    com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.banner.BannerPrefs.setLastRequestTime(adUnitType.getType(), System.currentTimeMillis());
                    return response;
                }
            }, toObservable(BannerRequests.cachedBannerRequest(adUnitType)));
        }
    }

    /**
     * Whether the SKUs or customers changed since the given time. Network only: a stale answer
     * would hide the change it asks about.
     */
    public static class GetStatusRequest extends BaseCacheRequest<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuStatusResponse> {
        /**
         * Sent as the lastUpdateTime parameter. The service compares against it to report changes
         * since then.
         */
        private final long lastUpdateTime;

        public GetStatusRequest(long lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
            setCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK);
        }

        @Override
        public io.reactivex.Single<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuStatusResponse> fetch() {
            // Builds a RequestTask.Request directly instead of using toObservable(). The priority
            // is taken when fetch() runs rather than at subscription, options set on the request
            // are not applied, no validator is attached, and it subscribes on
            // NetworkSchedulers.getScheduler().
            return cacheStrategy.load(new NoCacheHandler<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuStatusResponse>(),
                    new RequestTask.Request<>(() -> {
                        com.pf.common.utility.TextParser params = new com.pf.common.utility.TextParser(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI.getStatusUrl());
                        // Common parameters are added before lastUpdateTime, on the URL from
                        // getStatusUrl().
                        com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI.addCommonParams(params);
                        params.add("lastUpdateTime", lastUpdateTime);
                        return params;
                    }, body -> {
                        // The response constructor parses the body. Any exception it throws is
                        // rethrown unchecked through Unchecked.of, so it can leave the lambda.
                        try {
                            return new com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuStatusResponse(body);
                        } catch (Exception e) {
                            throw com.pf.common.utility.Unchecked.of(e);
                        }
                    }).priority(priority).toSingle().subscribeOn(NetworkSchedulers.getScheduler()));
        }
    }

    // A handler for requests whose replies are not read back from a cache: every load is a miss.
    private static class NoCacheHandler<T> extends CacheStrategies.Strategy<T, T> {
        /**
         * Only loadFromCache() is overridden; everything else comes from CacheStrategies.Strategy,
         * and subclasses such as the banner handler add an updateCache().
         */
        @Override
        public com.google.common.util.concurrent.ListenableFuture<T> loadFromCache() {
            // An already failed future, carrying CacheMissingException, so a cache read never
            // waits on anything.
            return com.google.common.util.concurrent.Futures.immediateFailedFuture(new DataHandlers.CacheMissingException());
        }
    }

    // Filled in by JSON deserialization.
    @JsonModel
    private static final class StatusBody {
        /**
         * Stays the empty string when the reply has no status, and checkResponse() treats that as
         * a wrong status and logs it.
         */
        private final String status;

        private StatusBody() {
            status = "";
        }
    }

    /** When the skin care brands and products last changed; a newer time outdates the kept brand list. */
    public static final class BrandListRequest extends BaseCacheRequest<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.SkincareStatusResponse> {
        @Override
        public io.reactivex.Single<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.SkincareStatusResponse> fetch() {
            // Passes no ids, so skincareRequest() adds only the basic parameters.
            // SkincareStatusHandler receives the reply.
            return cacheStrategy.load(new DataHandlers.SkincareStatusHandler(), toObservable(skincareRequest(
                    com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI.getSkincareStatusUrl(), null,
                    com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.SkincareStatusResponse.class)))
                    .subscribeOn(NetworkSchedulers.networkScheduler());
        }
    }

    /** The skin care brands, each with the products it offers, and every one's data version. */
    public static final class BrandIdsRequest extends BaseCacheRequest<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.SkincareDataListResponse> {
        @Override
        public io.reactivex.Single<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.SkincareDataListResponse> fetch() {
            // No ids here either. The reply, a list of brands and products with their versions,
            // goes to SkincareDataListHandler.
            return cacheStrategy.load(new DataHandlers.SkincareDataListHandler(), toObservable(skincareRequest(
                    com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI.getSkincareDataListUrl(), null,
                    com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.SkincareDataListResponse.class)))
                    .subscribeOn(NetworkSchedulers.networkScheduler());
        }
    }

    /** The given skin care brands' data; kept brands whose version is current are not asked again. */
    public static final class ProductsRequest extends BaseCacheRequest<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.GetSkincareBrandListResponse> {
        private final Collection<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.SkincareDataListResponse.BrandEntry> brands;

        public ProductsRequest(Collection<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.SkincareDataListResponse.BrandEntry> brands) {
            // Copied into a new list, so later changes to the caller's collection do not reach
            // this request.
            this.brands = new ArrayList<>(brands);
        }

        @Override
        public io.reactivex.Single<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.GetSkincareBrandListResponse> fetch() {
            // The ids are collected in the brands' iteration order. For example, brands a and b
            // give the ids parameter a,b.
            List<String> ids = new ArrayList<>();
            for (com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.SkincareDataListResponse.BrandEntry brand : brands) {
                ids.add(brand.getId());
            }
            // The strategy gets the full brand entries, versions included, while the network
            // request gets only their ids.
            return cacheStrategy.load(new DataHandlers.SkincareBrandStrategy(brands), toObservable(skincareRequest(
                    com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI.getSkincareBrandsUrl(), ids,
                    com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.GetSkincareBrandListResponse.class)))
                    .subscribeOn(NetworkSchedulers.networkScheduler());
        }
    }

    /** The given skin care products' data; kept products whose version is current are not asked again. */
    public static final class ProductRefsRequest extends BaseCacheRequest<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.GetSkincareProductListResponse> {
        private final Collection<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.SkincareDataListResponse.ProductEntry> products;

        public ProductRefsRequest(Collection<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.SkincareDataListResponse.ProductEntry> products) {
            // Copied into a new list, as in ProductsRequest.
            this.products = new ArrayList<>(products);
        }

        @Override
        public io.reactivex.Single<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.GetSkincareProductListResponse> fetch() {
            // The product ids are collected in iteration order, to be joined by commas in
            // skincareRequest().
            List<String> ids = new ArrayList<>();
            for (com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.SkincareDataListResponse.ProductEntry product : products) {
                ids.add(product.getId());
            }
            // The strategy gets the full product entries, and the request gets only the ids.
            return cacheStrategy.load(new DataHandlers.SkincareProductStrategy(products), toObservable(skincareRequest(
                    com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI.getSkincareProductsUrl(), ids,
                    com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.GetSkincareProductListResponse.class)))
                    .subscribeOn(NetworkSchedulers.networkScheduler());
        }
    }

    // A skin care request, for the given ids when there are some. The requests above run off the
    // main thread even when the cache answers, as the brand center then waits for brand images.
    private static <T> RequestTask.Builder<T> skincareRequest(final String url, final List<String> ids, Class<T> type) {
        // Basic parameters are added first. Ids are joined with commas, so [a, b] gives a,b. An
        // empty list still adds ids with an empty value, while null adds no ids parameter at all.
        return buildRequest(() -> {
            TextParser params = new TextParser(url);
            com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI.addBasicParams(params);
            if (ids != null) {
                params.add("ids", String.join(",", ids));
            }
            // The reply is parsed with BaseResponse.GSON into the given class through a TypeToken.
            return params;
        }, new com.pf.common.network.ResponseConverter.GsonConverter<>(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse.GSON, com.google.gson.reflect.TypeToken.get(type)));
    }

    /**
     * Base of every request here. It turns a builder into a Single bound to this request's
     * priority and options, fields it inherits from CachedRequest.
     */
    public abstract static class BaseCacheRequest<T> extends CachedRequest<T> {
        final <NetworkResponse> io.reactivex.Single<NetworkResponse> toObservable(final RequestTask.Builder<NetworkResponse> request) {
            // Deferred, so the builder runs only on subscription, and again on each one. Priority
            // and options are copied onto it at that moment, so the latest values set on the
            // request win.
            return io.reactivex.Single.defer(new Callable<io.reactivex.SingleSource<? extends NetworkResponse>>() {
                @Override
                public io.reactivex.SingleSource<? extends NetworkResponse> call() throws Exception {
                    request.setPriority(BaseCacheRequest.this.priority);
                    // Options may be absent; in that case the builder keeps its own.
                    if (BaseCacheRequest.this.options != null) {
                        request.setOptions(BaseCacheRequest.this.options);
                    }
                    // Runs on the network scheduler, with the shared io scheduler passed as the
                    // second scheduler.
                    return request.execute(NetworkSchedulers.networkScheduler(), scheduler);
                }
            });
        }

        // RequestBuilderHelper hands out its builders typed as plain requests.
        final <NetworkResponse> io.reactivex.Single<NetworkResponse> toObservable(final RequestTask.Request<NetworkResponse> request) {
            // A Request that is really a Builder goes to the overload above, so it also gets the
            // options. Other Requests get only the priority.
            if (request instanceof RequestTask.Builder) {
                return toObservable((RequestTask.Builder<NetworkResponse>) request);
            }
            // Also deferred, so the priority is read at subscription and the request is built
            // again for each subscriber.
            return io.reactivex.Single.defer(() -> request.priority(BaseCacheRequest.this.priority)
                    .build(NetworkSchedulers.networkScheduler(), scheduler));
        }
    }

    /** The setting of a brand's store: the collage guids it offers. Network only by default. */
    public static class NetworkCacheRequest extends BaseCacheRequest<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.StoreSettingResponse> {
        private final String brandId;
        private final String storeId;

        /**
         * Both ids are required non-null. The request is built with buildRequest(), so a failed
         * reply is logged by checkResponse(), and DefaultHandler receives it.
         */
        public NetworkCacheRequest(String brandId, String storeId) {
            this.brandId = Checks.notNull(brandId);
            this.storeId = Checks.notNull(storeId);
            setCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK);
        }

        @Override
        public io.reactivex.Single<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.StoreSettingResponse> fetch() {
            return cacheStrategy.load(new DataHandlers.DefaultHandler<>(), toObservable(buildRequest(
                    com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.BrandStoreRequests.brandStoreRequest(brandId, storeId),
                    com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.BrandStoreRequests.responseParser())));
        }
    }
}
