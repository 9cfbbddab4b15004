/*
 * Gets the current address of a studio's file from the refresh-URL service and keeps each answer
 * in a static map shared by every instance. fetch() builds the network Single and a strategy:
 * loadFromCache reads the map and updateCache writes to it. How the cached answer and the network
 * call are combined is left to the inherited cacheStrategy.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.request;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetUrlResponse;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.reflect.TypeToken;
import com.pf.common.network.CachedRequest;
import com.pf.common.network.RequestTask;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.TextParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Single;

/**
 * Asks the service for the current address of a studio's uploaded file (addresses expire).
 * The last answer per studio and file is kept in memory.
 */
public class GetUrlResponseRequest extends CachedRequest<GetUrlResponse> {
    /**
     * Static, so it lasts as long as the class is loaded and is shared across requests. Nothing
     * here ever removes an entry.
     */
    private static final Map<String, GetUrlResponse> cache = new ConcurrentHashMap<>();

    private final String studioId;
    private final String originalUrl;

    public GetUrlResponseRequest(String studioId, String originalUrl) {
        this.studioId = studioId;
        this.originalUrl = originalUrl;
    }

    @Override
    public Single<GetUrlResponse> fetch() {
        // The key is studioId and originalUrl joined with a bar, so studio "a" and url "b" give
        // "a|b". String concatenation turns a null part into the text "null".
        final String key = studioId + "|" + originalUrl;
        Single<GetUrlResponse> network = new RequestTask.Request<>(() -> {
            TextParser params = new TextParser(YMKNetworkAPI.getRefreshUrlUrl());
            YMKNetworkAPI.addBasicParams(params);
            params.add("studioId", studioId);
            params.add("url", originalUrl);
            return params;
        }, new ResponseConverter.GsonConverter<>(BaseResponse.GSON, new TypeToken<GetUrlResponse>() {
        })).toSingle().subscribeOn(NetworkSchedulers.getScheduler());
        return cacheStrategy.load(new CacheStrategies.Strategy<GetUrlResponse, GetUrlResponse>() {
            @Override
            public ListenableFuture<GetUrlResponse> loadFromCache() {
                GetUrlResponse cached = cache.get(key);
                // A miss comes back as a failed future rather than as null, so the strategy sees
                // it as a cache-side error.
                return cached == null ? Futures.immediateFailedFuture(new IllegalStateException("not cached"))
                        : Futures.immediateFuture(cached);
            }

            @Override
            public GetUrlResponse updateCache(GetUrlResponse response) {
                // Replaces any earlier answer for the same key and passes the response on
                // unchanged.
                cache.put(key, response);
                return response;
            }
        }, network);
    }
}
