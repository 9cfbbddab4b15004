/*
 * Builds the request for the list of SKU set ids and reads its JSON reply with the shared Gson
 * into a SkuSetIdListResponse. The request takes no arguments: only the SKU set list URL and the
 * basic params go out.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuSetIdListResponse;

import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.TextParser;

/**
 * The ids of the SKU sets on offer.
 */
public final class SkuSetIdListRequests {

    private SkuSetIdListRequests() {
    }

    public static RequestBuilder skuSetIdListRequest() {
        return () -> {
            final TextParser params = new TextParser(YMKNetworkAPI.getSkuSetListUrl());
            YMKNetworkAPI.addBasicParams(params);

            return params;
        };
    }

    public static ResponseConverter<SkuSetIdListResponse> parser() {
        return new ResponseConverter<SkuSetIdListResponse>() {
            @Override
            public SkuSetIdListResponse convert(String body) {
                // Unlike the converters that build a reply object from the body, this has no
                // try/catch. A malformed body therefore leaves this method as Gson's own unchecked
                // exception.
                return BaseResponse.GSON.fromJson(body, SkuSetIdListResponse.class);
            }
        };
    }
}
