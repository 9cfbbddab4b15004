/*
 * Fetches the brand order from the service as a Single. fetch() builds the query from the
 * brand-order URL, the basic parameters and the key, and Gson reads the reply into a
 * SkuBrandOrderResponse.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuBrandOrderResponse;
import com.google.gson.reflect.TypeToken;
import com.pf.common.network.CachedRequest;
import com.pf.common.network.RequestTask;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

import io.reactivex.Single;

/**
 * The order brands are shown in. The key is the status's brand order time, so the service
 * can tell which order the app asks about.
 */
public class GetSkuBrandOrderRequest extends CachedRequest<SkuBrandOrderResponse> {
    /**
     * Sent as the lastModified parameter exactly as given, so any long, zero included, goes out
     * unchanged.
     */
    private final long key;

    public GetSkuBrandOrderRequest(long key) {
        this.key = key;
    }

    @Override
    public Single<SkuBrandOrderResponse> fetch() {
        // The lambda supplies the query when RequestTask calls it. The inherited priority is set
        // on the request, and subscribeOn moves the subscription onto the network scheduler.
        return new RequestTask.Request<>(() -> {
            TextParser params = new TextParser(YMKNetworkAPI.getSkuBrandOrderUrl());
            YMKNetworkAPI.addBasicParams(params);
            params.add("lastModified", key);
            return params;
        }, new ResponseConverter.GsonConverter<>(BaseResponse.GSON, new TypeToken<SkuBrandOrderResponse>() {
        })).priority(priority).toSingle().subscribeOn(NetworkSchedulers.getScheduler());
    }
}
