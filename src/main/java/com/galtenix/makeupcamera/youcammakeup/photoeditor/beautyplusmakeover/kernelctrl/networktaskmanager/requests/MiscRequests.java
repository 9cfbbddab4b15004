/*
 * Builds two package-private pairs of request and converter: a paged query for the items of an
 * event, and a lookup of which of some guids a brand offers. Each ParamsProvider fills a new
 * TextParser when it runs. Each converter hands the body to its response class and rethrows parse
 * failures as unchecked exceptions. The event query adds the common params and the user's country,
 * while the brand query adds the basic params and the language.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.EventType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GuidsByBrandResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListTemplateResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.CollectionUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.pf.common.network.ParamsProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;
import com.pf.common.utility.Unchecked;

import java.util.List;

/**
 * Event (campaign) requests: the items an event lists, and which guids a brand offers.
 */
final class MiscRequests {

    private MiscRequests() {
    }

    /** page is 0-based; the service's sindex is 1-based. */
    static ParamsProvider createEventRequest(final EventType type, final int page, final int pageSize, final long categoryId,
                                             final boolean inclSkuProducts, final String eventId, final String brandId,
                                             final String glStatesInfo) {
        return () -> {
            TextParser params = new TextParser(YMKNetworkAPI.getEventItemsUrl());
            YMKNetworkAPI.addCommonParams(params);
            // A null type fails here with a NullPointerException when the provider runs, not when
            // the provider is created.
            params.add("type", type.getKey());
            // Turns the 0-based page into the 1-based start index. For example, page 2 with
            // pageSize 20 gives sindex 41 and count 20. The product is computed in int, so a page
            // * pageSize beyond Integer.MAX_VALUE wraps.
            params.add("sindex", page * pageSize + 1);
            params.add("count", pageSize);
            params.add("categoryId", categoryId);
            params.add("inclSkuProducts", inclSkuProducts);
            params.add("eventId", eventId);
            params.add("brandId", brandId);
            // Null leaves the parameter out.
            params.add("glStatesInfo", glStatesInfo);
            // The country is read by CountryParamHelper each time the request is built and added
            // under the "country" key.
            CountryParamHelper.addCountry(params, "country");
            return params;
        };
    }

    static ResponseConverter<ListTemplateResponse> createEventResponseConverter() {
        return body -> {
            try {
                // ListTemplateResponse parses the whole body in its constructor, so a bad body
                // fails here rather than later.
                return new ListTemplateResponse(body);
            } catch (Exception e) {
                throw Unchecked.of(e);
            }
        };
    }

    static ParamsProvider createGuidsByBrandRequest(final List<String> guids, final String brandId, final String glStatesInfo) {
        return () -> {
            TextParser params = new TextParser(YMKNetworkAPI.getGuidsByBrandUrl());
            YMKNetworkAPI.addBasicParams(params);
            // All guids travel as one parameter joined by CollectionUtils.join, which is the same
            // joining that ParamJoiner uses.
            params.add("guids", CollectionUtils.join(guids));
            params.add("brandId", brandId);
            params.add("glStatesInfo", glStatesInfo);
            params.add("lang", Value.getLanguage());
            return params;
        };
    }

    static ResponseConverter<GuidsByBrandResponse> createGuidsByBrandResponseConverter() {
        return body -> {
            try {
                return new GuidsByBrandResponse(body);
            } catch (Exception e) {
                throw Unchecked.of(e);
            }
        };
    }
}
