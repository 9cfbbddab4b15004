/*
 * Fetches the service status from the status URL, with the common parameters added, and parses the
 * body into a FilmResponse on the network scheduler. The cache strategy then chooses between that
 * request and the last stored status, as getPolicy directs. updateCache stores each new status
 * with its time and host. These are static fields, so every instance shares one cached status.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.cache.store.CachePolicy;
import com.pf.common.network.CachedRequest;
import com.pf.common.network.RequestTask;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.TextParser;
import com.pf.common.utility.Unchecked;

import java.util.concurrent.TimeUnit;

import io.reactivex.Single;

/**
 * The service's status (when its content last changed). A status younger than a minute is
 * reused, so the screens that all ask at start cause one request; a status of another host than
 * the one set now is not.
 */
public class CacheRequestBuilder extends CachedRequest<FilmResponse> {
    private static final long MAX_AGE_MS = TimeUnit.MINUTES.toMillis(1);

    private static volatile FilmResponse last;
    private static volatile long lastTime;
    private static volatile String lastHost;

    /** The status last received; null before the first. */
    public static FilmResponse getLastStatus() {
        return last;
    }

    public CacheRequestBuilder setStrategy(CacheStrategies.Policy strategy) {
        setCacheStrategy(strategy);
        return this;
    }

    @Override
    public Single<FilmResponse> fetch() {
        Single<FilmResponse> network = new RequestTask.Request<>(() -> {
            TextParser params = new TextParser(YMKNetworkAPI.getStatusUrl());
            YMKNetworkAPI.addCommonParams(params);
            return params;
        }, body -> {
            try {
                return new FilmResponse(body);
            } catch (Exception e) {
                // A body that does not parse makes the request's Single fail instead of yielding a
                // status.
                throw Unchecked.of(e);
            }
        }).priority(priority).toSingle().subscribeOn(NetworkSchedulers.getScheduler());
        return cacheStrategy.load(new CacheStrategies.Strategy<FilmResponse, FilmResponse>() {
            @Override
            public ListenableFuture<FilmResponse> loadFromCache() {
                // Before any status is stored this fails, so the cache has nothing to give.
                FilmResponse cached = last;
                return cached == null ? Futures.immediateFailedFuture(new IllegalStateException("no status yet"))
                        : Futures.immediateFuture(cached);
            }

            @Override
            public CachePolicy getPolicy() {
                // A refresh is asked for when the status is more than 60000 ms old or the host
                // differs. Stored at t, a call at t+30000 on the same host reuses it; one at
                // t+61000 refreshes. At start, lastTime is 0 and lastHost is null, so the first
                // call always refreshes.
                return new CachePolicy.Builder().refresh(System.currentTimeMillis() - lastTime > MAX_AGE_MS
                        || !YMKNetworkAPI.getServerUrl().equals(lastHost)).build();
            }

            @Override
            public FilmResponse updateCache(FilmResponse response) {
                last = response;
                lastTime = System.currentTimeMillis();
                // The host is recorded as it is when the status arrives, and getPolicy compares
                // the current host against it.
                lastHost = YMKNetworkAPI.getServerUrl();
                return response;
            }
        }, network);
    }
}
