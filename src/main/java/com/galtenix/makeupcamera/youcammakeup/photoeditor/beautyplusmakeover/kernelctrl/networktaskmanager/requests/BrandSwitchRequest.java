/*
 * Requests a switch from one brand to another and parses the reply as a StatusResponse. The
 * parameters are built lazily: default parameters first, then language, both brand ids and the
 * country.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.google.gson.reflect.TypeToken;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.StatusResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.pf.common.json.DefaultResult;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

public final class BrandSwitchRequest {

    public static RequestBuilder request(final String brandId, final String switchBrandId) {
        return () -> buildParams(brandId, switchBrandId);
    }

    private static TextParser buildParams(final String brandId, final String switchBrandId) {
        final TextParser params = new TextParser(YMKNetworkAPI.getSwitchBrandUrl());
        // Default parameters are added before the specific keys, so they lead the parameter list.
        YMKNetworkAPI.appendDefaultParams(params);

        params.addParam("lang", Value.getLanguage());
        params.addParam("brandId", brandId);
        params.addParam("switchBrandId", switchBrandId);

        // Unlike AdUnitRequest, the country is always appended here, with no flag to skip it.
        CountryParamHelper.appendCountry(params, "country");

        return params;
    }

    public static ResponseConverter<StatusResponse> parser() {
        // The reply goes through DefaultResult.converter rather than BaseResponse.converter,
        // unlike the brand payload request.
        return new ResponseConverter.JsonConverter<>(DefaultResult.converter, new TypeToken<StatusResponse>() {});
    }
}
