/*
 * Builds the app's network requests as static factories, each pairing a parameter provider (URL
 * plus query entries) with a converter that turns the reply body into a typed response. Nearly
 * every factory passes that pair to NetworkCacheRequests.build. Parameters are built lazily: a
 * provider's get() runs only when the request machinery asks for it, so language, locale, country
 * and any captured collection are read at that moment, while the checkNotNull argument checks run
 * when the factory is called. Some requests are assembled inline from YMKNetworkAPI URL getters
 * plus its basic or common params, and others come from sibling request classes. The short-named
 * methods near the end serve the same data under other names, some by reusing another request's
 * URL provider with a jsonParser or gsonParser so that the same body is read into another type.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import android.text.TextUtils;

import com.cyberlink.beautycircle.model.network.NetworkFile;
import com.cyberlink.beautycircle.utility.AccountManager;
import com.cyberlink.uma.internal.ThrowableHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.EventType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.AdUnitListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.AdUnitResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.AiTransferResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BarcodeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.CustomerResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.HomeConfigResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.LuxuryStatusResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.PromotionResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.TemplateListResponse;
import com.google.gson.reflect.TypeToken;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilterResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.IdsBatchResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.RacingModeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.StoreSettingResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.LinkIdsResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.AdConfigResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BrandOrderResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ConsultationModeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ColorCodeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ContentByTypeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ContentResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ContestResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.EventsResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetBCPostMappingToLookResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetCategoryResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetLauncherFeedResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetReplacedECLinkResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetResultPagesResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GuidsByBrandResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.InitDomainResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.UserProfileResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.LanguageConfigResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListBeautyFilmResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListGuidResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListNoticeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListStoreItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListTemplateResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.MakeupItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.MakeupItemTreeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.NamesResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ProductInfoResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ProductResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.RegionalConfigResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ReplacedLinkIdsResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuSeriesResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuStatusResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SplashConfigResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.TemplateVersionResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.WebConfigResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.sku.GetSkusResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.sku.SkuRequestFactory;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.sku.SkuTreeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.task.TaskDetailsResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.task.TaskListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.task.TaskRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.task.TaskStatusesResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.task.UnlockStateResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.CollectionUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.request.SkuRequestParams;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateResponses;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.banner.BannerUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.MakeupItemTreeManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;
import com.pf.common.base.ActivityHelper;
import com.pf.common.network.ParamsProvider;
import com.pf.common.network.RequestTask;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;
import com.pf.common.utility.Unchecked;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields, only static methods, so each call builds a new request object. Nothing is
 * shared between requests except values the providers read from global getters such as Value,
 * AccountManager and YMKNetworkAPI.
 */
public final class RequestBuilderHelper {
    /**
     * Both halves come from FilmRequests: the provider for the URL and params, and the converter
     * into FilmResponse. filmStatus near the end of the class returns exactly this request.
     */
    public static RequestTask.Request<FilmResponse> requestConfig() {
        return NetworkCacheRequests.build(FilmRequests.createFilmRequest(), FilmRequests.createFilmResponseConverter());
    }

    /**
     * brandId and displayType are checked at call time, and fromBcId is a plain long that is
     * forwarded as is. The request and its parser both come from MakeupItemTreeRequests, so a
     * change to the request's shape has to be matched in that parser. makeupItemsByBrand delegates
     * here.
     */
    public static RequestTask.Request<MakeupItemTreeResponse> requestMakeupItemsByBrand(String brandId, long fromBcId, MakeupItemTreeManager.DisplayMakeupType displayType) {
        ActivityHelper.checkNotNull(brandId, "brandId must not be null");
        ActivityHelper.checkNotNull(displayType, "displayType must not be null");
        return NetworkCacheRequests.build(MakeupItemTreeRequests.request(brandId, fromBcId, displayType), MakeupItemTreeRequests.parser());
    }

    /**
     * Only the collection reference is checked, and its elements go to NamesRequests.namesRequest
     * unchecked. The names method further down returns this same request.
     */
    public static RequestTask.Request<NamesResponse> requestItemsByNames(Collection<String> names) {
        ActivityHelper.checkNotNull(names, "names must not be null");
        return NetworkCacheRequests.build(NamesRequests.namesRequest(names), NamesRequests.responseParser());
    }

    /**
     * Only the collection is checked; the ids go to CategoryRequests unchanged. makeupCategories
     * delegates here.
     */
    public static RequestTask.Request<GetCategoryResponse> requestCategories(Collection<Long> categoryIds) {
        ActivityHelper.checkNotNull(categoryIds, "categories must not be null");
        return NetworkCacheRequests.build(CategoryRequests.categoryRequest(categoryIds), CategoryRequests.responseParser());
    }

    /**
     * The ids go to MakeupIdsRequests, and the converter from the same class reads the reply into
     * MakeupItemResponse. makeupItemsByIds delegates here.
     */
    public static RequestTask.Request<MakeupItemResponse> requestMakeupItemsByIds(Collection<Long> ids) {
        ActivityHelper.checkNotNull(ids, "ids must not be null");
        return NetworkCacheRequests.build(MakeupIdsRequests.createMkIdsRequest(ids), MakeupIdsRequests.createMkResponseConverter());
    }

    /**
     * guids and relation must be non-null. The three booleans go unchanged to
     * GetMakeupItemByGuids, which also supplies the converter, so the flags shape only the request
     * and not how the reply is read.
     */
    public static RequestTask.Request<MakeupItemResponse> requestMakeupItemsByGuids(Collection<String> guids, boolean includeGroups, GetMakeupItemByGuids.Relation relation, boolean needExpired, boolean downloadOnlySKU) {
        ActivityHelper.checkNotNull(guids, "guids must not be null");
        ActivityHelper.checkNotNull(relation, "relation must not be null");
        return NetworkCacheRequests.build(GetMakeupItemByGuids.createMakeupItemByGuidsRequest(guids, includeGroups, relation, needExpired, downloadOnlySKU), GetMakeupItemByGuids.createMakeupItemConverter());
    }

    /**
     * beginDate must be non-null, while page and pageSize go to MoreMakeupRequests with no range
     * check. The reply is read into ListNoticeResponse. noticePage delegates here.
     */
    public static RequestTask.Request<ListNoticeResponse> requestDateRange(Date beginDate, int page, int pageSize) {
        ActivityHelper.checkNotNull(beginDate, "beginDate must not be null");
        return NetworkCacheRequests.build(MoreMakeupRequests.createMoreMakeupRequest(beginDate, page, pageSize), MoreMakeupRequests.createMoreMakeupResponseConverter());
    }

    /**
     * Each action string is forwarded to ResultPagesRequests. resultPages delegates here.
     */
    public static RequestTask.Request<GetResultPagesResponse> requestActions(Collection<String> action) {
        ActivityHelper.checkNotNull(action, "action must not be null");
        return NetworkCacheRequests.build(ResultPagesRequests.createResultPagesRequest(action), ResultPagesRequests.createResultPagesResponseConverter());
    }

    /**
     * Only order is checked; categoryId, page and pageSize go on as they are. makeupItemList takes
     * this request's provider and parser to make a Builder instead.
     */
    public static RequestTask.Request<MakeupItemResponse> requestMakeupItemList(long categoryId, int page, int pageSize, GetMakeupItemList.Order order) {
        ActivityHelper.checkNotNull(order, "order must not be null");
        return NetworkCacheRequests.build(GetMakeupItemList.createMakeupItemListRequest(categoryId, page, pageSize, order), GetMakeupItemList.createMakeupItemListConverter());
    }

    /**
     * Sends the ids to the makeup-ids URL and hands back the reply body as an unparsed String
     * through StringConverter, so the caller does the parsing.
     */
    public static RequestTask.Request<String> parseCountryResponse(final Collection<Long> tids) {
        ActivityHelper.checkNotNull(tids, "tids must not be null");

        return NetworkCacheRequests.build(new ParamsProvider() {
            @Override
            public TextParser get() {
                // No basic or common params are added, only one "mkIds" entry per id in the
                // collection's iteration order. For example, tids [3, 7] yields mkIds=3 and
                // mkIds=7. A null element goes through String.valueOf(Object) and is sent as the
                // text "null". An empty collection sends the bare URL.
                TextParser params = new TextParser(YMKNetworkAPI.getMakeupIdsUrl());
                for (Long mkId : tids) {
                    params.add("mkIds", String.valueOf(mkId));
                }
                return params;
            }
        }, new ResponseConverter.StringConverter());
    }

    public static RequestTask.Request<String> requestByTids(final Collection<Long> tids) {
        ActivityHelper.checkNotNull(tids, "tids must not be null");

        return NetworkCacheRequests.build(new ParamsProvider() {
            @Override
            public TextParser get() {
                // Unlike parseCountryResponse, the ids travel in a single "tids" entry built by
                // CollectionUtils.join and are preceded by "mid" from YMKNetworkAPI.getMid(). The
                // body is returned as a raw String.
                TextParser params = new TextParser(YMKNetworkAPI.getTidsUrl());
                params.add("mid", String.valueOf(YMKNetworkAPI.getMid()));
                params.add("tids", CollectionUtils.join(tids));
                return params;
            }
        }, new ResponseConverter.StringConverter());
    }


    public static RequestTask.Request<ColorCodeResponse> requestLocalizedInfo() {
        return NetworkCacheRequests.build(new ParamsProvider() {
            @Override
            public TextParser get() {
                // The order is the URL, then the basic params, then lang from Value.getLanguage(),
                // then the country, which CountryParamHelper adds under the key "country".
                TextParser params = new TextParser(YMKNetworkAPI.getColorCodeUrl());
                YMKNetworkAPI.addBasicParams(params);
                params.add("lang", Value.getLanguage());
                CountryParamHelper.addCountry(params, "country");
                return params;
            }
        }, new ResponseConverter() {
            @Override
            public ColorCodeResponse convert(String responseBody) {
                return parse(responseBody);
            }

            // Any Throwable from the ColorCodeResponse constructor is first unwrapped by
            // ThrowableHelper and then rewrapped by ActivityHelper.wrap, so convert declares no
            // checked exception. The other inline converters in this class repeat this pattern.
            private ColorCodeResponse parse(String responseBody) {
                try {
                    return new ColorCodeResponse(responseBody);
                } catch (Throwable e) {
                    throw ActivityHelper.wrap(ThrowableHelper.unwrap(e));
                }
            }
        });
    }

    /**
     * The parser is built from the same setting object as the request, so both sides see the same
     * options. skuItems delegates here.
     */
    public static RequestTask.Request<GetSkusResponse> requestSkuItems(SkuRequestParams setting) {
        ActivityHelper.checkNotNull(setting, "setting must not be null");
        return NetworkCacheRequests.build(SkuRequestFactory.createSkuByGuidRequest(setting), SkuRequestFactory.createSkuByGuidResponseParser(setting));
    }

    /**
     * type and setting are both checked. Unlike the guid-based SKU requests, the tree parser is
     * created without the setting.
     */
    public static RequestTask.Request<SkuTreeResponse> requestSkuByType(String type, SkuRequestParams setting) {
        ActivityHelper.checkNotNull(type, "type must not be null");
        ActivityHelper.checkNotNull(setting, "setting must not be null");
        return NetworkCacheRequests.build(SkuRequestFactory.createSkuTreeRequest(type, setting),
                SkuRequestFactory.createSkuTreeResponseParser());
    }

    /**
     * Uses the V2 guid request but reuses the guid response parser of requestSkuItems, so both
     * produce a GetSkusResponse from the same reading code. skuGuids delegates here.
     */
    public static RequestTask.Request<GetSkusResponse> requestSkuItemsByGuids(Collection<String> guids, SkuRequestParams setting) {
        ActivityHelper.checkNotNull(guids, "guids must not be null");
        ActivityHelper.checkNotNull(setting, "setting must not be null");
        return NetworkCacheRequests.build(SkuRequestFactory.createSkuByGuidsV2Request(guids, setting),
                SkuRequestFactory.createSkuByGuidResponseParser(setting));
    }

    /**
     * brandId goes to BrandSettingsRequests, and the reply is read into ConsultationModeResponse.
     */
    public static RequestTask.Request<ConsultationModeResponse> requestBrandInfo(String brandId) {
        ActivityHelper.checkNotNull(brandId, "brandId must not be null");
        return NetworkCacheRequests.build(BrandSettingsRequests.brandSettingsRequest(brandId), BrandSettingsRequests.responseParser());
    }

    /** The setting of a brand's store, e.g. the collage guids it offers. */
    public static RequestTask.Request<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.StoreSettingResponse> requestVersionedItems(String brandId, String storeId) {
        // Neither id is checked here; both go, in order, to BrandStoreRequests.brandStoreRequest.
        // requestBrandSettings calls the same factory and parser, so the two methods differ only
        // in their parameter names.
        return NetworkCacheRequests.build(BrandStoreRequests.brandStoreRequest(brandId, storeId), BrandStoreRequests.responseParser());
    }

    public static RequestTask.Request<ListTemplateResponse> requestEventItems(EventType type, int page, int pageSize,
                                                                              long categoryId, boolean inclSkuProducts,
                                                                              String eventId, String brandId,
                                                                              String glStatesInfo) {
        // Only type, eventId and brandId are checked. glStatesInfo, the paging values, categoryId
        // and inclSkuProducts are forwarded unchecked to MiscRequests.createEventRequest.
        ActivityHelper.checkNotNull(type, "type must not be null");
        ActivityHelper.checkNotNull(eventId, "eventId must not be null");
        ActivityHelper.checkNotNull(brandId, "brandId must not be null");

        return NetworkCacheRequests.build(MiscRequests.createEventRequest(type, page, pageSize, categoryId,
                inclSkuProducts, eventId, brandId, glStatesInfo), MiscRequests.createEventResponseConverter());
    }

    public static RequestTask.Request<GuidsByBrandResponse> requestGuidsByBrand(List<String> guids,
                                                                                String brandId,
                                                                                String glStatesInfo) {
        // guids and brandId are checked, but glStatesInfo may be null and is passed on as it is.
        ActivityHelper.checkNotNull(guids, "guids must not be null");
        ActivityHelper.checkNotNull(brandId, "brandId must not be null");

        return NetworkCacheRequests.build(MiscRequests.createGuidsByBrandRequest(guids, brandId, glStatesInfo), MiscRequests.createGuidsByBrandResponseConverter());
    }

    public static RequestTask.Request<SplashConfigResponse> requestSplashConfig() {
        return NetworkCacheRequests.build(new ParamsProvider() {
            @Override
            public TextParser get() {
                // Only the URL plus YMKNetworkAPI.addCommonParams are sent, with no language or
                // country. splashConfig reuses this provider and reads the same body into
                // LuxuryStatusResponse instead.
                TextParser params = new TextParser(YMKNetworkAPI.getSplashConfigUrl());
                YMKNetworkAPI.addCommonParams(params);
                return params;
            }
        }, new ResponseConverter() {
            @Override
            public SplashConfigResponse convert(String responseBody) {
                return parse(responseBody);
            }

            private SplashConfigResponse parse(String responseBody) {
                try {
                    return new SplashConfigResponse(responseBody);
                } catch (Throwable e) {
                    throw ActivityHelper.wrap(ThrowableHelper.unwrap(e));
                }
            }
        });
    }

    public static RequestTask.Request<SkuStatusResponse> requestHomeConfig() {
        return NetworkCacheRequests.build(new ParamsProvider() {
            @Override
            public TextParser get() {
                // Only the URL and the common params are sent. The converter below reads the reply
                // into SkuStatusResponse, whereas homeConfig reuses this same provider and reads
                // the body into HomeConfigResponse.
                TextParser params = new TextParser(YMKNetworkAPI.getHomeConfigUrl());
                YMKNetworkAPI.addCommonParams(params);
                return params;
            }
        }, new ResponseConverter() {
            @Override
            public SkuStatusResponse convert(String responseBody) {
                return parse(responseBody);
            }

            private SkuStatusResponse parse(String responseBody) {
                try {
                    return new SkuStatusResponse(responseBody);
                } catch (Throwable e) {
                    throw ActivityHelper.wrap(ThrowableHelper.unwrap(e));
                }
            }
        });
    }

    public static RequestTask.Request<GetLauncherFeedResponse> requestLauncherFeed() {
        return NetworkCacheRequests.build(new ParamsProvider() {
            @Override
            public TextParser get() {
                // The product, version, versiontype and platform values are fixed strings. Only
                // locale, from AccountManager, and appVersion, from Value, vary, and both are read
                // each time the provider runs.
                TextParser params = new TextParser(YMKNetworkAPI.getLauncherFeedUrl());
                params.add("product", "Makeup Camera Pro ");
                params.add("version", "1.0");
                params.add("versiontype", "for Android");
                params.add("platform", "Android");
                params.add("locale", AccountManager.getLocale());
                params.add("appVersion", Value.getAppVersion());
                return params;
            }
        }, new ResponseConverter<GetLauncherFeedResponse>() {
            @Override
            public GetLauncherFeedResponse convert(String responseBody) {
                return parse(responseBody);
            }

            private GetLauncherFeedResponse parse(String responseBody) {
                try {
                    return new GetLauncherFeedResponse(responseBody);
                } catch (Throwable e) {
                    throw ActivityHelper.wrap(ThrowableHelper.unwrap(e));
                }
            }
        });
    }

    /**
     * Accepts any Iterable. adUnits near the end passes a List straight through, so both routes
     * send the same request.
     */
    public static RequestTask.Request<ListResponse> requestAdUnits(Iterable<String> adUnitIDs, boolean iap) {
        ActivityHelper.checkNotNull(adUnitIDs, "adUnitIDs must not be null");
        return NetworkCacheRequests.build(AdUnitRequest.request(adUnitIDs, iap), AdUnitRequest.parser());
    }

    /** The user profile the service hands out, with its version. */
    public static RequestTask.Request<UserProfileResponse> requestUserProfile() {
        // The provider and converter are lambdas here. The converter catches only Exception and
        // makes it unchecked with Unchecked.of, so an Error from the constructor escapes
        // unchanged, unlike the anonymous converters that catch Throwable.
        return NetworkCacheRequests.build(() -> {
            TextParser params = new TextParser(YMKNetworkAPI.getUserProfileUrl());
            YMKNetworkAPI.addCommonParams(params);
            return params;
        }, body -> {
            try {
                return new UserProfileResponse(body);
            } catch (Exception e) {
                throw Unchecked.of(e);
            }
        });
    }

    /** The init request to the service at domain, with the device's details. */
    public static RequestTask.Request<InitDomainResponse> requestInit(String domain) {
        // domain is not checked here and goes straight to InitRequests.requestInit. The same class
        // supplies the parser into InitDomainResponse.
        return NetworkCacheRequests.build(InitRequests.requestInit(domain), InitRequests.parser());
    }

    public static RequestTask.Request<InitDomainResponse> requestDomainInfo(String countryCode) {
        // Only countryCode is checked. It reaches DomainRequests, and the reply is read into the
        // same InitDomainResponse type that requestInit uses.
        ActivityHelper.checkNotNull(countryCode, "domain must not be null");
        return NetworkCacheRequests.build(DomainRequests.createDomainRequest(countryCode), DomainRequests.createDomainResponseParser());
    }

    public static RequestTask.Request<String> requestFilmStrings(final long filmId) {
        return NetworkCacheRequests.build(new ParamsProvider() {
            @Override
            public TextParser get() {
                // filmId is written as its decimal text, so 1024 becomes filmIds=1024. The reply
                // body is returned unparsed.
                TextParser params = new TextParser(YMKNetworkAPI.getFilmStringsUrl());
                params.add("filmIds", String.valueOf(filmId));
                return params;
            }
        }, new ResponseConverter.StringConverter());
    }

    public static RequestTask.Request<TemplateVersionResponse> requestTemplateVersion(final String tags, final String version) {
        ActivityHelper.checkNotNull(tags, "type must not be null");
        ActivityHelper.checkNotNull(version, "version must not be null");

        return NetworkCacheRequests.build(new ParamsProvider() {
            @Override
            public TextParser get() {
                TextParser params = new TextParser(YMKNetworkAPI.getTemplateVersionUrl());
                // The basic params go first, then one "templateVer" entry that holds the JSON
                // text.
                YMKNetworkAPI.addBasicParams(params);
                try {
                    // Builds a one-element array. For example, tags "lip" and version "2.0" give
                    // templateVer=[{"type":"lip","ver":"2.0"}]. Because the object is new,
                    // accumulate stores a single value under each key rather than an array.
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.accumulate("type", tags);
                    jsonObject.accumulate("ver", version);
                    jsonArray.put(jsonObject);
                    params.add("templateVer", jsonArray.toString());
                } catch (Throwable e) {
                    throw ActivityHelper.wrap(ThrowableHelper.unwrap(e));
                }
                return params;
            }
        }, new ResponseConverter<TemplateVersionResponse>() {
            @Override
            public TemplateVersionResponse convert(String responseBody) {
                return parse(responseBody);
            }

            private TemplateVersionResponse parse(String responseBody) {
                try {
                    return new TemplateVersionResponse(responseBody);
                } catch (Throwable e) {
                    throw ActivityHelper.wrap(ThrowableHelper.unwrap(e));
                }
            }
        });
    }

    /**
     * Both halves come from ContentRequests: contentRequest for the page and contentParser for the
     * reply. ranking delegates here.
     */
    public static RequestTask.Request<ContentResponse> requestContentByPage(int page, int size) {
        return NetworkCacheRequests.build(ContentRequests.contentRequest(page, size), ContentRequests.contentParser());
    }

    /**
     * Uses the category variant of ContentRequests, so the reply is a ListBeautyFilmResponse
     * rather than a ContentResponse. filmList delegates here.
     */
    public static RequestTask.Request<ListBeautyFilmResponse> requestRankingList(long categoryId, int page, int size) {
        return NetworkCacheRequests.build(ContentRequests.categoryRequest(categoryId, page, size), ContentRequests.categoryParser());
    }

    public static RequestTask.Request<RegionalConfigResponse> requestRegionalConfig() {
        return NetworkCacheRequests.build(new ParamsProvider() {
            @Override
            public TextParser get() {
                TextParser params = new TextParser(YMKNetworkAPI.getRegionalConfigUrl());

                // Common params are used here, not the basic ones. lang and country follow under
                // the same keys that requestLocalizedInfo uses.
                YMKNetworkAPI.addCommonParams(params);

                params.add("lang", Value.getLanguage());
                CountryParamHelper.addCountry(params, "country");
                return params;
            }
        }, new ResponseConverter() {
            @Override
            public RegionalConfigResponse convert(String responseBody) {
                return parse(responseBody);
            }

            private RegionalConfigResponse parse(String responseBody) {
                try {
                    return new RegionalConfigResponse(responseBody);
                } catch (Throwable e) {

                    throw ActivityHelper.wrap(ThrowableHelper.unwrap(e));
                }
            }
        });
    }

    public static RequestTask.Request<LanguageConfigResponse> requestLanguageConfig() {
        return NetworkCacheRequests.build(new ParamsProvider() {
            @Override
            public TextParser get() {
                TextParser params = new TextParser(YMKNetworkAPI.getLanguageConfigUrl());
                // Prefers the account locale for "lang". TextUtils.isEmpty is true for both null
                // and "", so either case falls back to Value.getLanguage(). With no signed-in
                // locale, the app language is sent instead.
                String language = AccountManager.getLocale();
                params.add("lang", TextUtils.isEmpty(language) ? Value.getLanguage() : language);
                return params;
            }
        }, new ResponseConverter() {
            @Override
            public LanguageConfigResponse convert(String responseBody) {
                return parse(responseBody);
            }

            private LanguageConfigResponse parse(String responseBody) {
                try {
                    return new LanguageConfigResponse(responseBody);
                } catch (Throwable e) {

                    throw ActivityHelper.wrap(ThrowableHelper.unwrap(e));
                }
            }
        });
    }

    public static RequestTask.Request<BaseResponse2> requestExclusiveMakeup(final String exclusiveID) {
        ActivityHelper.checkNotNull(exclusiveID, "exclusiveId must not be null");

        return NetworkCacheRequests.build(new ParamsProvider() {
            @Override
            public TextParser get() {
                TextParser params = new TextParser(YMKNetworkAPI.getExclusiveMakeupUrl());
                // makeupVer comes from TemplateUtils.makeupVersion, and skuFormatVer is
                // String.valueOf(4.0F), which is "4.0". The basic params are added after these
                // three entries, so they follow them in the parameter list.
                params.add("makeupVer", String.valueOf(TemplateUtils.makeupVersion));
                params.add("skuFormatVer", String.valueOf(4.0F));
                params.add("exclusiveId", exclusiveID);

                YMKNetworkAPI.addBasicParams(params);
                return params;
            }
        }, new ResponseConverter() {
            @Override
            public BaseResponse2 convert(String responseBody) {
                return parse(responseBody);
            }

            private BaseResponse2 parse(String responseBody) {
                try {
                    return new BaseResponse2(responseBody);
                } catch (Throwable e) {
                    throw ActivityHelper.wrap(ThrowableHelper.unwrap(e));
                }
            }
        });
    }

    public static RequestTask.Request<BaseResponse2> requestPhoneFlagMakeup(final boolean isON) {
        return NetworkCacheRequests.build(new ParamsProvider() {
            @Override
            public TextParser get() {
                // No basic or common params are added; this uses the same fixed product strings as
                // requestLauncherFeed plus phoneId from Value.
                TextParser params = new TextParser(YMKNetworkAPI.getPhoneFlagUrl());
                params.add("product", "Makeup Camera Pro ");
                params.add("version", "1.0");
                params.add("versiontype", "for Android");
                params.add("platform", "Android");
                params.add("phoneId", Value.getPhoneId());
                // The server receives the capitalised words "True" or "False", not the lowercase
                // form that requestContentByType sends for "inplace".
                params.add("on", isON ? "True" : "False");

                return params;
            }
        }, new ResponseConverter() {
            @Override
            public BaseResponse2 convert(String responseBody) {
                return parse(responseBody);
            }

            private BaseResponse2 parse(String responseBody) {
                try {
                    return new BaseResponse2(responseBody);
                } catch (Throwable e) {
                    throw ActivityHelper.wrap(ThrowableHelper.unwrap(e));
                }
            }
        });
    }

    public static RequestTask.Request<EventsResponse> requestEventsByIds(final Collection<String> eventIds) {
        ActivityHelper.checkNotNull(eventIds, "eventIds must not be null");

        return NetworkCacheRequests.build(new ParamsProvider() {
            @Override
            public TextParser get() {
                TextParser params = new TextParser(YMKNetworkAPI.getEventsUrl());
                // The basic params come first, then one "eventIds" entry per id, then the country.
                YMKNetworkAPI.addBasicParams(params);

                // The collection is read when the provider runs, so its contents at that moment
                // are what is sent. An empty collection sends no eventIds entry at all.
                for (String eid : eventIds) {
                    params.add("eventIds", eid);
                }
                CountryParamHelper.addCountry(params, "country");
                return params;
            }
        }, new ResponseConverter() {
            @Override
            public EventsResponse convert(String responseBody) {
                return parse(responseBody);
            }

            private EventsResponse parse(String responseBody) {
                try {
                    return new EventsResponse(responseBody);
                } catch (Throwable e) {
                    throw ActivityHelper.wrap(ThrowableHelper.unwrap(e));
                }
            }
        });
    }


    public static RequestTask.Request<ContentByTypeResponse> requestContentByType(final String type, final boolean isMakeUpAll, final boolean getShowTemplateOnly) {

        return NetworkCacheRequests.build(new ParamsProvider() {
            @Override
            public TextParser get() {
                TextParser params = null;
                // Both branches use the same URL. isMakeUpAll only chooses the version type handed
                // to addCommonParams (MAKEUP_COLLECTION or DEFAULT) and, further down, the
                // contentVer value.
                if (isMakeUpAll) {
                    params = new TextParser(YMKNetworkAPI.getContentByTypeUrl());
                    YMKNetworkAPI.addCommonParams(params, Value.VersionType.MAKEUP_COLLECTION);
                } else {
                    params = new TextParser(YMKNetworkAPI.getContentByTypeUrl());
                    YMKNetworkAPI.addCommonParams(params, Value.VersionType.DEFAULT);
                }

                params.add("lang", Value.getLanguage());
                // contentVer is the fixed "4.0" when isMakeUpAll is set, and otherwise
                // TemplateUtils.makeupVersion as text.
                if (isMakeUpAll)
                    params.add("contentVer", "4.0");
                else
                    params.add("contentVer", String.valueOf(TemplateUtils.makeupVersion));

                params.add("type", type);
                // Boolean.toString gives lowercase "true" or "false". type is not checked, so a
                // null type reaches params.add as it is.
                params.add("inplace", Boolean.valueOf(getShowTemplateOnly).toString());
                CountryParamHelper.addCountry(params, "country");

                return params;
            }
        }, new ResponseConverter() {
            @Override
            public ContentByTypeResponse convert(String responseBody) {
                return parse(responseBody);
            }

            private ContentByTypeResponse parse(String responseBody) {
                try {
                    return new ContentByTypeResponse(responseBody);
                } catch (Throwable e) {
                    throw ActivityHelper.wrap(ThrowableHelper.unwrap(e));
                }
            }
        });
    }

    public static RequestTask.Request<LinkIdsResponse> requestReplacedLinks(Collection<String> ids) {
        // Returns LinkIdsResponse through createReplacedLinkIdsRequest. The next method uses the
        // other factory pair from the same class, which yields GetReplacedECLinkResponse.
        ActivityHelper.checkNotNull(ids, "ids must not be null");
        return NetworkCacheRequests.build(ReplacedLinkRequests.createReplacedLinkIdsRequest(ids),
                ReplacedLinkRequests.createIdsResponseConverter());
    }

    public static RequestTask.Request<GetReplacedECLinkResponse> requestIdsBatch(Collection<String> ids) {
        // Same ReplacedLinkRequests class and same ids argument as requestReplacedLinks, but it
        // uses the EC-link request and converter.
        ActivityHelper.checkNotNull(ids, "ids must not be null");
        return NetworkCacheRequests.build(ReplacedLinkRequests.createReplacedLinkRequest(ids),
                ReplacedLinkRequests.createReplacedLinkResponseConverter());
    }

    public static RequestTask.Request<String> submitPayload(ReceiveEmailRequest.Params emailContent) {
        // emailContent must be non-null. ReceiveEmailRequest both builds the request and parses
        // the reply into a String.
        ActivityHelper.checkNotNull(emailContent, "emailContent must not be null");
        return NetworkCacheRequests.build(ReceiveEmailRequest.request(emailContent), ReceiveEmailRequest.parser());
    }

    public static RequestTask.Request<SkuSeriesResponse> requestCustomers(Collection<String> customerIds) {
        // customerIds must be non-null. The reply is read into SkuSeriesResponse, whereas
        // customers() reuses this provider and reads the body into CustomerResponse.
        ActivityHelper.checkNotNull(customerIds, "customerIds must not be null");
        return NetworkCacheRequests.build(CustomerRequests.customerRequest(customerIds), CustomerRequests.responseParser());
    }

    public static RequestTask.Request<AiTransferResponse> submitAiTransfer(String tid, String vData, String aiData, NetworkFile.UploadFile zipFile) {
        // Only the upload file is checked. tid, vData and aiData are forwarded to
        // AiTransferRequest even when null.
        ActivityHelper.checkNotNull(zipFile, "Ai transfer file must not be null");
        return NetworkCacheRequests.build(AiTransferRequest.createAiTransferRequest(tid, vData, aiData, zipFile),
                AiTransferRequest.createAiTransferConverter());
    }

    public static RequestTask.Request<ProductInfoResponse> requestProductInfo() {
        // Takes no arguments; both halves come from ProductInfoRequests.
        return NetworkCacheRequests.build(ProductInfoRequests.productInfoRequest(), ProductInfoRequests.responseParser());
    }

    public static RequestTask.Request<UnlockStateResponse> requestUnlockState() {
        // Both halves come from TaskRequests. unlockState delegates here.
        return NetworkCacheRequests.build(TaskRequests.createUnlockStateRequest(), TaskRequests.createUnlockStateConverter());
    }

    public static RequestTask.Request<TaskListResponse> requestTaskList() {
        // Both halves come from TaskRequests. taskList delegates here.
        return NetworkCacheRequests.build(TaskRequests.createTaskListRequest(), TaskRequests.createTaskListConverter());
    }

    public static RequestTask.Request<TaskStatusesResponse> requestTaskStatuses(Collection<String> taskIds) {
        // taskIds is not checked here and goes straight to TaskRequests. taskItems delegates here.
        return NetworkCacheRequests.build(TaskRequests.createTaskStatusesRequest(taskIds), TaskRequests.createTaskStatusesConverter());
    }

    public static RequestTask.Request<TaskDetailsResponse> requestTaskDetails(Collection<String> taskIds) {
        // taskIds is not checked here. taskStatuses delegates here, so that name yields task
        // details.
        return NetworkCacheRequests.build(TaskRequests.createTaskDetailsRequest(taskIds), TaskRequests.createTaskDetailsConverter());
    }

    public static RequestTask.Request<ProductResponse> requestTemplateList() {
        // Reads into ProductResponse. templateList reuses only this provider and reads the same
        // body into TemplateListResponse.
        return NetworkCacheRequests.build(ProductRequests.createProductRequest(), ProductRequests.createProductResponseConverter());
    }

    public static RequestTask.Request<ContestResponse> requestContestEntries(List<String> guids, final ContestType type) {
        return NetworkCacheRequests.build(new ParamsProvider() {
            @Override
            public TextParser get() {
                TextParser params = new TextParser(YMKNetworkAPI.getContestUrl());
                // guids and type are not checked, so a null for either fails only when the
                // provider runs. The guids are joined into one "guid" entry by ParamJoiner.
                params.add("guid", ParamJoiner.join(guids));
                // Locale.ENGLISH keeps lowercasing independent of the device locale, so LOOK
                // always becomes "look" and COLLAGE becomes "collage".
                params.add("type", type.toString().toLowerCase(Locale.ENGLISH));
                // bcLocale is read from AccountManager when the provider runs, not when this
                // request is built.
                params.add("bcLocale", AccountManager.getLocale());
                return params;
            }
        }, new ResponseConverter<ContestResponse>() {
            @Override
            public ContestResponse convert(String responseBody) {
                // Parses inline with no separate parse helper, but the failure handling is the
                // same unwrap-then-wrap as the other anonymous converters.
                try {
                    return new ContestResponse(responseBody);
                } catch (Throwable e) {
                    throw ActivityHelper.wrap(ThrowableHelper.unwrap(e));
                }
            }
        });
    }

    public static RequestTask.Request<GetBCPostMappingToLookResponse> requestCountryList() {
        return NetworkCacheRequests.build(new ParamsProvider() {
            @Override
            public TextParser get() {
                // Sends only the locale, under the key "lang", with no basic or common params.
                TextParser params = new TextParser(YMKNetworkAPI.getBCPostMappingToLookUrl());
                params.add("lang", AccountManager.getLocale());
                return params;
            }
        }, new ResponseConverter<GetBCPostMappingToLookResponse>() {
            @Override
            public GetBCPostMappingToLookResponse convert(String responseBody) {
                try {
                    return new GetBCPostMappingToLookResponse(responseBody);
                } catch (Throwable e) {
                    throw ActivityHelper.wrap(ThrowableHelper.unwrap(e));
                }
            }
        });
    }

    public static RequestTask.Request<ListItemResponse> requestBannerAd(BannerUtils.BannerAdUnitType unit, String bcLocale, String countryCode) {
        // All three arguments go unchecked to BannerRequests.bannerRequestProvider, and the reply
        // is read into ListItemResponse.
        return NetworkCacheRequests.build(BannerRequests.bannerRequestProvider(unit, bcLocale, countryCode), BannerRequests.responseParser());
    }

    public static RequestTask.Request<AdConfigResponse> requestWebConfig() {
        // Reads into AdConfigResponse. webConfig reuses this same provider but reads the body with
        // Gson into WebConfigResponse.
        return NetworkCacheRequests.build(AdConfigRequests.createAdConfigRequest(), AdConfigRequests.createAdConfigResponseConverter());
    }

    public static RequestTask.Request<StoreSettingResponse> requestBrandSettings(String title, String value) {
        // Uses the same BrandStoreRequests factory as requestVersionedItems, with title and value
        // in the two id positions.
        return NetworkCacheRequests.build(BrandStoreRequests.brandStoreRequest(title, value), BrandStoreRequests.responseParser());
    }

    public static RequestTask.Request<BarcodeResponse> requestGuidsForAccount(Collection<String> codes, String clientTimestamp) {
        // codes and clientTimestamp go unchecked to BarcodeRequest, and the reply is read into
        // BarcodeResponse.
        return NetworkCacheRequests.build(BarcodeRequest.createBarcodeRequest(codes, clientTimestamp), BarcodeRequest.createBarcodeConverter());
    }

    public static RequestTask.Request<AdUnitResponse> requestSomeItems(Iterable<String> adUnitIDs) {
        // Uses AdUnitRequests, not the AdUnitRequest class behind requestAdUnits. There is no iap
        // flag, and the reply type is AdUnitResponse.
        return NetworkCacheRequests.build(AdUnitRequests.createAdUnitRequest(adUnitIDs), AdUnitRequests.createAdUnitResponseConverter());
    }

    public static RequestTask.Request<BaseResponse2> submitPayloadEnv(String payload, String env) {
        ActivityHelper.checkNotNull(payload, "payload must not be null");
        ActivityHelper.checkNotNull(env, "env must not be null");
        // submitPayload(key, payload) goes through this same EnvPayloadRequest factory and parser.
        return NetworkCacheRequests.build(EnvPayloadRequest.request(payload, env), EnvPayloadRequest.parser());
    }

    public static RequestTask.Request<BaseResponse2> uploadZipFile(String secretId, File zipFile, String name, String guid) {
        ActivityHelper.checkNotNull(secretId, "secretId must not be null");
        ActivityHelper.checkNotNull(zipFile, "zipFile must not be null");
        ActivityHelper.checkNotNull(name, "name must not be null");
        ActivityHelper.checkNotNull(guid, "guid must not be null");
        // All four arguments are checked before ZipUploadRequest builds the upload. zipUpload
        // delegates here.
        return NetworkCacheRequests.build(ZipUploadRequest.request(secretId, zipFile, name, guid), ZipUploadRequest.parser());
    }

    public static RequestTask.Request<String> requestBrandEmail(String brandId, String email, String payload) {
        ActivityHelper.checkNotNull(brandId, "brandId must not be null");
        ActivityHelper.checkNotNull(email, "email must not be null");
        ActivityHelper.checkNotNull(payload, "payload must not be null");
        // All three strings are checked, and EmailPayloadRequest's parser returns the body as a
        // String.
        return NetworkCacheRequests.build(EmailPayloadRequest.request(brandId, email, payload), EmailPayloadRequest.parser());
    }

    public static RequestTask.Request<ListStoreItemResponse> requestRecords(List<String> urls) {
        // urls is not checked. records delegates here.
        return NetworkCacheRequests.build(MakeupCollectionRequests.makeupCollectionRequestProvider(urls),
                MakeupCollectionRequests.responseParser());
    }

    public static RequestTask.Request<BaseResponse2> submitPayloadEnvNext(final String payload, final String env) {
        ActivityHelper.checkNotNull(payload, "payload must not be null");
        ActivityHelper.checkNotNull(env, "env must not be null");
        // Same checks as submitPayloadEnv, but this request is built inline against
        // getPayloadEnvUrl with only "payload" and "env" and no basic or common params.
        return NetworkCacheRequests.build(new ParamsProvider() {
            @Override
            public TextParser get() {
                TextParser params = new TextParser(YMKNetworkAPI.getPayloadEnvUrl());
                params.add("payload", payload);
                params.add("env", env);
                return params;
            }
        }, new ResponseConverter() {
            @Override
            public BaseResponse2 convert(String responseBody) {
                try {
                    return new BaseResponse2(responseBody);
                } catch (Throwable e) {
                    // Unlike every other converter in this class, the unwrapped throwable is
                    // thrown as it is (a checked one made unchecked), not passed through ActivityHelper.wrap.
                    // Objects.requireNonNull makes a null result from unwrap fail here as a
                    // NullPointerException.
                    throw ThrowableHelper.toUnchecked(Objects.requireNonNull(ThrowableHelper.unwrap(e)));
                }
            }
        });
    }

    public static RequestTask.Request<TemplateResponses.TemplateItem> requestMakeupCollection(final Collection<String> ids) {
        // ids must be non-null. IdsRequests supplies both the provider and a parser into
        // TemplateResponses.TemplateItem, and templateItems delegates here.
        ActivityHelper.checkNotNull(ids, "ids must not be null");

        return NetworkCacheRequests.build(IdsRequests.idsRequestProvider(ids), IdsRequests.templateParser());
    }

    // Built directly, without going through the network cache.
    public static RequestTask.Request<ListGuidResponse> requestGuidEntries() {
        // searchResults returns this request too, so that route also bypasses
        // NetworkCacheRequests.build.
        return new RequestTask.Request<>(GuidRequests.guidRequest(), GuidRequests.guidResponseConverter());
    }

    /**
     * The lowercased constant name is the wire value of the contest "type" parameter. Renaming a
     * constant changes what the server receives.
     */
    // The names NetworkCacheRequests asks for. Each sends the request above that serves the same
    // data; where the cache wants another reply type, the same body is read into that type.

    /** Reads a reply body with a JSON-taking constructor; a failure is rethrown unchecked. */
    private interface JsonFactory<T> {
        /**
         * Matches constructor references such as LuxuryStatusResponse::new, which take the body
         * text and may throw checked exceptions.
         */
        T create(String json) throws Exception;
    }

    /**
     * A RuntimeException from the factory is rethrown unchanged, and a checked exception becomes
     * an IllegalStateException that keeps it as the cause. An Error is not caught at all, unlike
     * the anonymous converters, which catch Throwable.
     */
    private static <T> ResponseConverter<T> jsonParser(final JsonFactory<T> factory) {
        return new ResponseConverter<T>() {
            @Override
            public T convert(String body) {
                try {
                    return factory.create(body);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /**
     * Uses the shared BaseResponse.GSON instance. TypeToken.get on a Class describes only the raw
     * type, so this fits non-generic response classes.
     */
    private static <T> ResponseConverter<T> gsonParser(final Class<T> type) {
        return new ResponseConverter.GsonConverter<>(BaseResponse.GSON, TypeToken.get(type));
    }

    public static RequestTask.Request<WebConfigResponse> webConfig() {
        // requestWebConfig() is called only for its URL provider, and its AdConfig converter is
        // discarded. The request therefore hits the same URL with the same params, while Gson
        // reads the body into WebConfigResponse.
        return NetworkCacheRequests.build(requestWebConfig().getUrlProvider(), gsonParser(WebConfigResponse.class));
    }

    public static RequestTask.Request<LuxuryStatusResponse> splashConfig() {
        // Reuses the splash config provider, so the same URL and common params are sent. The body
        // goes through the LuxuryStatusResponse string constructor instead of
        // SplashConfigResponse.
        return NetworkCacheRequests.build(requestSplashConfig().getUrlProvider(), jsonParser(LuxuryStatusResponse::new));
    }

    public static RequestTask.Request<HomeConfigResponse> homeConfig() {
        // The home config provider is reused, while the body is read into HomeConfigResponse
        // instead of the SkuStatusResponse that requestHomeConfig produces.
        return NetworkCacheRequests.build(requestHomeConfig().getUrlProvider(), jsonParser(HomeConfigResponse::new));
    }

    public static RequestTask.Request<CustomerResponse> customers(Collection<String> customerIds) {
        // The null check on customerIds runs inside requestCustomers before its provider is taken.
        // The body is then read into CustomerResponse.
        return NetworkCacheRequests.build(requestCustomers(customerIds).getUrlProvider(), jsonParser(CustomerResponse::new));
    }

    public static RequestTask.Request<GetLauncherFeedResponse> launcherFeed() {
        // These short-named methods return the same request object their long-named counterpart
        // builds, with no change to its params or parser.
        return requestLauncherFeed();
    }

    public static RequestTask.Request<ListResponse> adUnits(List<String> adUnitIDs, boolean iap) {
        return requestAdUnits(adUnitIDs, iap);
    }

    public static RequestTask.Request<RegionalConfigResponse> regionalConfig() {
        return requestRegionalConfig();
    }

    public static RequestTask.Request<LanguageConfigResponse> languageConfig() {
        return requestLanguageConfig();
    }

    public static RequestTask.Request<TaskListResponse> taskList() {
        return requestTaskList();
    }

    public static RequestTask.Request<TemplateListResponse> templateList() {
        // Reuses the provider of requestTemplateList, which is the ProductRequests URL, and reads
        // the body into TemplateListResponse.
        return NetworkCacheRequests.build(requestTemplateList().getUrlProvider(), jsonParser(TemplateListResponse::new));
    }

    public static RequestTask.Request<UnlockStateResponse> unlockState() {
        return requestUnlockState();
    }

    /** The order brands are shown in, without a known order time. */
    public static RequestTask.Request<BrandOrderResponse> brandOrder() {
        // Sends only the SKU brand-order URL and the basic params, and Gson reads the reply into
        // BrandOrderResponse.
        return NetworkCacheRequests.build(new ParamsProvider() {
            @Override
            public TextParser get() {
                TextParser params = new TextParser(YMKNetworkAPI.getSkuBrandOrderUrl());
                YMKNetworkAPI.addBasicParams(params);
                return params;
            }
        }, gsonParser(BrandOrderResponse.class));
    }

    public static RequestTask.Request<ListGuidResponse> searchResults() {
        return requestGuidEntries();
    }

    public static RequestTask.Request<TemplateResponses.TemplateItem> templateItems(List<String> ids) {
        return requestMakeupCollection(ids);
    }

    /** A page of the ranking films of one category. */
    public static RequestTask.Request<ListBeautyFilmResponse> filmList(long categoryId, int page, int pageSize) {
        return requestRankingList(categoryId, page, pageSize);
    }

    public static RequestTask.Request<ContentResponse> ranking(int page, int pageSize) {
        return requestContentByPage(page, pageSize);
    }

    public static RequestTask.Request<FilmResponse> filmStatus() {
        return requestConfig();
    }

    public static RequestTask.Request<GetResultPagesResponse> resultPages(Collection<String> actions) {
        return requestActions(actions);
    }

    public static RequestTask.Request<MakeupItemResponse> makeupItemsByIds(Collection<Long> ids) {
        return requestMakeupItemsByIds(ids);
    }

    public static RequestTask.Request<TaskStatusesResponse> taskItems(Collection<String> taskIds) {
        // Sends the task statuses request.
        return requestTaskStatuses(taskIds);
    }

    public static RequestTask.Request<TaskDetailsResponse> taskStatuses(Collection<String> taskIds) {
        // Sends the task details request, not the statuses request.
        return requestTaskDetails(taskIds);
    }

    /** The promotion pages of the given guids. */
    public static RequestTask.Request<PromotionResponse> promotions(final Collection<String> guids) {
        ActivityHelper.checkNotNull(guids, "guids must not be null");
        return NetworkCacheRequests.build(new ParamsProvider() {
            @Override
            public TextParser get() {
                TextParser params = new TextParser(YMKNetworkAPI.getPromotionPagesUrl());
                YMKNetworkAPI.addBasicParams(params);
                // All guids travel in one "guids" entry joined by CollectionUtils.join, and are
                // read when the provider runs.
                params.add("guids", CollectionUtils.join(guids));
                return params;
            }
        }, jsonParser(PromotionResponse::new));
    }

    public static RequestTask.Builder<MakeupItemResponse> makeupItemList(long categoryId, int page, int pageSize, GetMakeupItemList.Order order) {
        // Builds the cached request only to lift out its provider and parser. The returned Builder
        // starts from that same pair, while the Request built here is dropped.
        RequestTask.Request<MakeupItemResponse> request = requestMakeupItemList(categoryId, page, pageSize, order);
        return new RequestTask.Builder<>(request.getUrlProvider(), request.getParser());
    }

    public static RequestTask.Request<MakeupItemTreeResponse> makeupItemsByBrand(String brandId, long fromBcId, MakeupItemTreeManager.DisplayMakeupType displayType) {
        return requestMakeupItemsByBrand(brandId, fromBcId, displayType);
    }

    public static RequestTask.Request<GetCategoryResponse> makeupCategories(Collection<Long> categoryIds) {
        return requestCategories(categoryIds);
    }

    public static RequestTask.Request<NamesResponse> names(Collection<String> names) {
        return requestItemsByNames(names);
    }

    public static RequestTask.Request<ListNoticeResponse> noticePage(Date beginDate, int page, int pageSize) {
        return requestDateRange(beginDate, page, pageSize);
    }

    public static RequestTask.Request<MakeupItemResponse> makeupItemsByGuids(Collection<String> guids, boolean includeGroups, GetMakeupItemByGuids.Relation relation, boolean needExpired, boolean downloadOnlySKU) {
        return requestMakeupItemsByGuids(guids, includeGroups, relation, needExpired, downloadOnlySKU);
    }

    public static RequestTask.Request<ListStoreItemResponse> records(List<String> urls) {
        return requestRecords(urls);
    }

    public static RequestTask.Request<ContestResponse> contest(List<String> guids, ContestType type) {
        return requestContestEntries(guids, type);
    }

    public static RequestTask.Request<BaseResponse2> payloadEnv(String payload, String env) {
        return submitPayloadEnv(payload, env);
    }

    public static RequestTask.Request<BaseResponse2> zipUpload(String secretId, File zipFile, String name, String guid) {
        return uploadZipFile(secretId, zipFile, name, guid);
    }

    public static RequestTask.Request<GetSkusResponse> skuGuids(Collection<String> guids, SkuRequestParams setting) {
        return requestSkuItemsByGuids(guids, setting);
    }

    public static RequestTask.Request<SkuTreeResponse> skuTree(String type, SkuRequestParams setting) {
        return requestSkuByType(type, setting);
    }

    public static RequestTask.Request<ContentByTypeResponse> contentByType(String type, boolean isMakeUpAll, boolean getShowTemplateOnly) {
        return requestContentByType(type, isMakeUpAll, getShowTemplateOnly);
    }

    public static RequestTask.Request<GetSkusResponse> skuItems(SkuRequestParams setting) {
        return requestSkuItems(setting);
    }

    /** A payment payload under its key, sent like an environment payload. */
    public static RequestTask.Request<BaseResponse2> submitPayload(String key, String payload) {
        ActivityHelper.checkNotNull(key, "key must not be null");
        ActivityHelper.checkNotNull(payload, "payload must not be null");
        // key goes into the env position of EnvPayloadRequest.request, so this sends the same
        // shape as submitPayloadEnv(payload, key). Note that the argument order here is reversed
        // from this method's own parameters.
        return NetworkCacheRequests.build(EnvPayloadRequest.request(payload, key), EnvPayloadRequest.parser());
    }

    /** The products of the given guids for racing mode. */
    public static RequestTask.Request<RacingModeResponse> racingMode(final Iterable<String> guids) {
        // guids is not checked, so a null fails only when the provider iterates it.
        return NetworkCacheRequests.build(new ParamsProvider() {
            @Override
            public TextParser get() {
                TextParser params = new TextParser(YMKNetworkAPI.getProductsUrl());
                YMKNetworkAPI.addBasicParams(params);
                // One "guids" entry is added per guid, unlike promotions and collages, which join
                // the guids into a single entry. Gson reads the reply into RacingModeResponse.
                for (String guid : guids) {
                    params.add("guids", guid);
                }
                return params;
            }
        }, gsonParser(RacingModeResponse.class));
    }

    /** The ids of one brand at one version. */
    public static RequestTask.Request<IdsBatchResponse> idsBatch(final String brand, final String version) {
        ActivityHelper.checkNotNull(brand, "brand must not be null");
        ActivityHelper.checkNotNull(version, "version must not be null");
        return NetworkCacheRequests.build(new ParamsProvider() {
            @Override
            public TextParser get() {
                // After the basic params, brand is sent under the key "brandId" and version under
                // "version". The reply goes through the IdsBatchResponse string constructor.
                TextParser params = new TextParser(YMKNetworkAPI.getIdsUrl());
                YMKNetworkAPI.addBasicParams(params);
                params.add("brandId", brand);
                params.add("version", version);
                return params;
            }
        }, jsonParser(IdsBatchResponse::new));
    }

    /** Collage templates of the given guids for one brand, at most count of them. */
    public static RequestTask.Request<FilterResponse> collages(final List<String> guids, final String brandId, final String count) {
        // Only guids is checked. brandId and count are sent as given, and count is already text,
        // so no number formatting happens here.
        ActivityHelper.checkNotNull(guids, "guids must not be null");
        return NetworkCacheRequests.build(new ParamsProvider() {
            @Override
            public TextParser get() {
                TextParser params = new TextParser(YMKNetworkAPI.getTemplateByGuidsUrl());
                YMKNetworkAPI.addBasicParams(params);
                // The guids are joined into one entry, followed by brandId and count. The reply is
                // read into FilterResponse.
                params.add("guids", CollectionUtils.join(guids));
                params.add("brandId", brandId);
                params.add("count", count);
                return params;
            }
        }, jsonParser(FilterResponse::new));
    }

    public enum ContestType {
        /**
         * Sent as "look".
         */
        LOOK,
        /**
         * Sent as "collage".
         */
        COLLAGE
    }
}
