/*
 * Sends a brand id together with a payload string and reads the JSON reply as a GetUuidResponse.
 * The request is built lazily through a lambda, and no base or default parameters are appended.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.google.gson.reflect.TypeToken;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetUuidResponse;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

public final class BrandPayloadRequest {
    public static RequestBuilder request(final String sku, final String secretId) {
        return () -> buildParams(sku, secretId);
    }

    private static TextParser buildParams(final String sku, final String secretId) {

        final TextParser params = new TextParser(YMKNetworkAPI.getBrandPayloadUrl());

        // The sku argument is sent under the brandId key, and secretId is sent under payload.
        params.addParam("brandId", sku);
        params.addParam("payload", secretId);

        return params;
    }

    public static ResponseConverter<GetUuidResponse> parser() {
        // The anonymous TypeToken subclass keeps GetUuidResponse's generic type at runtime for
        // Gson. BaseResponse.converter handles the envelope around it.
        return new ResponseConverter.JsonConverter<>(BaseResponse.converter, new TypeToken<GetUuidResponse>() {});
    }
}
