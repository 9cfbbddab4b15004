/*
 * Builds the request for the service's full guid list in the app's language and reads the JSON
 * reply into a ListGuidResponse. The params are filled only when the provider runs, so the
 * language sent is the one current at send time, not at creation.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListGuidResponse;
import com.google.gson.reflect.TypeToken;
import com.pf.common.network.ParamsProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

/**
 * Every content guid the service has, with its type and when it last changed.
 */
final class GuidRequests {

    private GuidRequests() {
    }

    static ParamsProvider guidRequest() {
        return () -> {
            TextParser params = new TextParser(YMKNetworkAPI.getGuidsUrl());
            YMKNetworkAPI.addBasicParams(params);
            params.add("lang", Value.getLanguage());
            return params;
        };
    }

    static ResponseConverter<ListGuidResponse> guidResponseConverter() {
        // The anonymous TypeToken subclass keeps ListGuidResponse's full type for Gson. The
        // converter uses the same shared Gson as the other replies.
        return new ResponseConverter.GsonConverter<>(BaseResponse.GSON, new TypeToken<ListGuidResponse>() {
        });
    }
}
