// Stand-in for the outside library com.pf.common: a request whose result may come from a cache.
package com.pf.common.network;

import android.app.Activity;

import com.pf.common.utility.CacheStrategies;

import io.reactivex.Single;

public abstract class CachedRequest<T> implements NetworkRequest<T> {

    /**
     * Uses the cached result while its handler says it need not be refreshed; otherwise asks the
     * network and stores the reply through the handler.
     */
    public static final CacheStrategies.Policy CACHE_FIRST = new CacheStrategies.Policy() {
        @Override
        public <R, N> Single<R> load(CacheStrategies.Strategy<R, N> handler, Single<N> network) {
            return Single.defer(() -> {
                if (!handler.getPolicy().refresh) {
                    try {
                        R cached = handler.loadFromCache().get();
                        if (cached != null) {
                            return Single.just(cached);
                        }
                    } catch (Exception e) {
                        // A cache miss or unreadable cache falls through to the network.
                    }
                }
                return network.map(handler::updateCache);
            });
        }
    };

    protected CacheStrategies.Policy cacheStrategy = CACHE_FIRST;
    protected NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
    protected Object options;

    /** Nothing is sent until the Single is subscribed. */
    @Override
    public abstract Single<T> fetch();

    @Override
    public CachedRequest<T> setCacheStrategy(CacheStrategies.Policy strategy) {
        if (strategy != null) {
            cacheStrategy = strategy;
        }
        return this;
    }

    public CachedRequest<T> strategy(CacheStrategies.Policy strategy) {
        return setCacheStrategy(strategy);
    }

    public CachedRequest<T> setPriority(NetworkTaskManager.TaskPriority priority) {
        if (priority != null) {
            this.priority = priority;
        }
        return this;
    }

    public CachedRequest<T> priority(NetworkTaskManager.TaskPriority priority) {
        return setPriority(priority);
    }

    public CachedRequest<T> setOptions(Object options) {
        this.options = options;
        return this;
    }

    /** The result does not depend on the screen that asks; kept so callers can say who asked. */
    public CachedRequest<T> withActivity(Activity activity) {
        return this;
    }

    public CachedRequest<T> build(Activity activity) {
        return this;
    }

    public RequestTask<T> with(Activity activity) {
        return new RequestTask<>(fetch());
    }

    public Single<T> request() {
        return fetch();
    }

    public Single<T> build() {
        return fetch();
    }

    public Single<T> execute() {
        return fetch();
    }
}
