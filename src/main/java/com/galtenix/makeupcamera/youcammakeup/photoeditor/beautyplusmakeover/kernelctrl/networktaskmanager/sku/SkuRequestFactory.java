/*
 * Builds three SKU queries (by GUID, SKU tree, and by GUIDs v2) and the converters for their
 * replies. Each create method returns a deferred RequestBuilder, and URL, quick-launch state,
 * debug mode and country are read when get() runs. Each build logs the final URL through
 * ConsultationModeUnit after all parameters are added. The by-GUID converter needs the same
 * SkuRequestParams as its request, because the reply is parsed with params.locale.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.sku;

import com.cyberlink.uma.internal.ExceptionUtils;
import com.google.gson.reflect.TypeToken;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.ParamJoiner;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuDebugConfig;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.request.SkuRequestParams;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

import java.util.Collection;
import java.util.Objects;

public final class SkuRequestFactory {
    public static RequestBuilder createSkuByGuidRequest(SkuRequestParams params) {
        return () ->
                buildSkuByGuidRequest(params);
    }

    private static TextParser buildSkuByGuidRequest(SkuRequestParams params) {
        final TextParser parser = new TextParser(
                params.mainBody ? YMKNetworkAPI.getSkusMainBodyUrl(params.path) : YMKNetworkAPI.getSkusUrl(params.path)
        );

        YMKNetworkAPI.addVersionParams(parser, params.makeupCollection ? Value.VersionType.MAKEUP_COLLECTION : Value.VersionType.DEFAULT);

        parser.addParam("lang", params.lang);
        parser.addParam("makeupVer", String.valueOf(TemplateUtils.MAKEUP_VERSION));
        // String.valueOf(4.0F) gives "4.0".
        parser.addParam("skuFormatVer", String.valueOf(4.0F));
        parser.addParam("guids", ParamJoiner.join(params.guids));
        // Status filtering is turned off when the caller asks for it or when SKU debug mode is on.
        parser.addParam("ignoreStatus", params.ignoreStatus || SkuDebugConfig.isDebugMode());
        if (params.mainBody) {
            parser.addParam("mainBody", String.valueOf(1));
        }

        if (QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled()) {
            parser.addParam("brandId", ConsultationModeUnit.getPrimaryId());
        }

        CountryParamHelper.addCountry(parser, "country");
        // Logged last, so the URL is read from the finished parser.
        ConsultationModeUnit.log("GetSkus", "get sku by guid url=" + parser.getUrl());
        return parser;
    }

    public static ResponseConverter<GetSkusResponse> createSkuByGuidResponseParser(final SkuRequestParams params) {
        // params is captured so that parsing uses its locale. Pass the same object that was used
        // for the request.
        return r -> parseSkuByGuidResponse(params, r);
    }

    private static GetSkusResponse parseSkuByGuidResponse(final SkuRequestParams params, final String response) {
        try {
            return new GetSkusResponse(response, params.locale);
        } catch (Throwable t) {
            // Checked JSON or IO errors from GetSkusResponse leave this method as unchecked
            // exceptions.
            throw Objects.requireNonNull(ExceptionUtils.toUnchecked(t));
        }
    }

    public static RequestBuilder createSkuTreeRequest(final String type, SkuRequestParams params) {
        return () ->
            buildSkuTreeRequest(params, type);
    }

    private static TextParser buildSkuTreeRequest(SkuRequestParams params, String type) {
        final TextParser parser = new TextParser(
                YMKNetworkAPI.getSkuTreeUrl()
        );

        // Unlike the by-GUID request, the tree request and the v2 request use addCommonParams
        // instead of the version params.
        YMKNetworkAPI.addCommonParams(parser);

        parser.addParam("lang", params.lang);
        parser.addParam("type", type);
        parser.addParam("makeupVer", String.valueOf(TemplateUtils.MAKEUP_VERSION));
        // secretIds go through ParamJoiner.joinSecretIds, not the plain join used for GUIDs.
        parser.addParam("secretIds", ParamJoiner.joinSecretIds(params.secretIds));
        parser.addParam("skuFormatVer", String.valueOf(4.0F));
        // brandId is always sent here, taken from params, whatever the quick-launch state.
        parser.addParam("brandId", params.brandId);
        CountryParamHelper.addCountry(parser, "country");
        ConsultationModeUnit.log("GetSkus", "get sku tree url=" + parser.getUrl());
        return parser;
    }


    public static ResponseConverter<SkuTreeResponse> createSkuTreeResponseParser() {
        return new ResponseConverter.GsonConverter<>(BaseResponse.GSON, new TypeToken<SkuTreeResponse>(){});
    }

    public static RequestBuilder createSkuByGuidsV2Request(Collection<String> guids, SkuRequestParams params) {
        // The limit is checked when the builder is created, not at get(): 30 GUIDs pass and 31
        // throw. The collection is captured by reference, so later changes to it are not checked
        // again.
        if (guids.size() > 30) {
            throw new IllegalArgumentException("getSkuByGuidsV2 api only support 30 skus in one query");
        }
        return () ->
                buildSkuByGuidsV2Request(params, guids);
    }

    private static TextParser buildSkuByGuidsV2Request(SkuRequestParams params, Collection guids) {
        final TextParser parser = new TextParser(
                YMKNetworkAPI.getSkuByGuidsV2Url()
        );

        YMKNetworkAPI.addCommonParams(parser);

        parser.addParam("lang", params.lang);
        parser.addParam("makeupVer", String.valueOf(TemplateUtils.MAKEUP_VERSION));
        parser.addParam("skuFormatVer", String.valueOf(4.0F));
        parser.addParam("guids", ParamJoiner.join(guids));
        CountryParamHelper.addCountry(parser, "country");
        ConsultationModeUnit.log("GetSkus", "get sku by guid v2 url=" + parser.getUrl());
        return parser;
    }
}
