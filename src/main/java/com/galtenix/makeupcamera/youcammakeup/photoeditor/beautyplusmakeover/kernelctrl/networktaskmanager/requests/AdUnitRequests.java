/*
 * Prepares a fetch of ad-unit data for a set of unit IDs. The returned builder holds on to the
 * caller's iterable and walks it each time get() builds the parameters. Replies are turned into an
 * AdUnitResponse with the shared BaseResponse Gson.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.google.gson.reflect.TypeToken;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.AdUnitResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

public final class AdUnitRequests {
    public static RequestBuilder createAdUnitRequest(Iterable<String> iterable) {
        // The iterable is captured, not copied, so changes made after this call are seen. It is
        // iterated again on every get() call.
        return () -> {
            return buildAdUnitRequest(iterable);
        };
    }

    private static TextParser buildAdUnitRequest(Iterable<String> iterable) {
        TextParser textParser = new TextParser(YMKNetworkAPI.getAdUnitsUrl());
        YMKNetworkAPI.appendCommonParams(textParser);
        for (String str : iterable) {
            // add is called with the same adUnitIDs key once per ID, in iteration order. For
            // example, ["x", "y"] gives two calls, and an empty iterable adds none.
            textParser.add("adUnitIDs", str);
        }
        return textParser;
    }

    public static ResponseConverter<AdUnitResponse> createAdUnitResponseConverter() {
        return new ResponseConverter.GsonConverter<AdUnitResponse>(BaseResponse.gson, new TypeToken<AdUnitResponse>() {
        });
    }
}
