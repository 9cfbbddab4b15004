// Stand-in for the outside library com.pf.common: cache handlers and the policies that decide between cache and network.
package com.pf.common.utility;

import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.Single;

public final class CacheStrategies {

    private CacheStrategies() {
    }

    // How a request combines its cache handler with the network.
    public interface Policy {
        <Result, Response> Single<Result> load(Strategy<Result, Response> handler, Single<Response> network);
    }

    // Reads a cached result and stores a network response, turning it into a result.
    public abstract static class Strategy<Result, Response> {

        // Always asks the network; the response still goes through the handler into the cache.
        public static final Policy ALWAYS_NETWORK = new Policy() {
            @Override
            public <R, N> Single<R> load(Strategy<R, N> handler, Single<N> network) {
                return network.map(handler::updateCache);
            }
        };

        public abstract ListenableFuture<Result> loadFromCache();

        public abstract Result updateCache(Response response);
    }
}
