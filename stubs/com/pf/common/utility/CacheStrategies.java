// Stand-in for the outside library com.pf.common: cache handlers and the policies that decide between cache and network.
package com.pf.common.utility;

import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.cache.Cache;
import com.pf.common.cache.store.CachePolicy;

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

        // Stores a network response and gives the result; subclasses override this or processResponse.
        public Result updateCache(Response response) {
            return processResponse(response);
        }

        public Result processResponse(Response response) {
            throw new UnsupportedOperationException(getClass().getName() + " does not handle responses");
        }

        // Whether the cached data should be refreshed; by default from getExpireInfo().
        public CachePolicy getPolicy() {
            return new CachePolicy.Builder().refresh(getExpireInfo().isExpired()).build();
        }

        public Cache.CacheExpireInfo getExpireInfo() {
            return new Cache.CacheExpireInfo.Builder().setExpired(false).build();
        }
    }
}
