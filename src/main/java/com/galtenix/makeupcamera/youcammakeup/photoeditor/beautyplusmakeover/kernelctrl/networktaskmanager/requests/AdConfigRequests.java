/*
 * Builds the request and response halves of an ad-configuration fetch. createAdConfigRequest
 * returns a builder whose get() assembles the URL and its parameters only when it is called.
 * createAdConfigResponseConverter turns the reply text into an AdConfigResponse through the Gson
 * instance shared in BaseResponse.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.google.gson.reflect.TypeToken;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.AdConfigResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

public final class AdConfigRequests {
    static RequestBuilder createAdConfigRequest() {
        return new RequestBuilder() {
            @Override
            public TextParser get() {
                // The URL and parameters are read each time get() runs, not when the builder is
                // made, so each call produces a fresh TextParser that reflects current values.
                TextParser textParser = new TextParser(YMKNetworkAPI.getAdConfigUrl());
                YMKNetworkAPI.appendCommonParams(textParser);
                CountryParamHelper.appendCountry(textParser, "country");
                return textParser;
            }
        };
    }

    static ResponseConverter<AdConfigResponse> createAdConfigResponseConverter() {
        // The empty anonymous TypeToken subclass keeps the generic AdConfigResponse type available
        // at runtime so Gson knows what to build.
        return new ResponseConverter.GsonConverter<AdConfigResponse>(BaseResponse.gson, new TypeToken<AdConfigResponse>() {
        });
    }
}
