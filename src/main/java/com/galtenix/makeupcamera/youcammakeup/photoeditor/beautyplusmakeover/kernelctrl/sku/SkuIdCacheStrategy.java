/*
 * Answers a query for given SKU guids by wrapping a SkuListCacheStrategy whose wantedGuids are
 * those guids. Its collection results are converted into SkuResult, and the cache policy is the
 * list strategy's own.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.sku.GetSkusResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.request.SkuRequestParams;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.pf.common.cache.store.CachePolicy;
import com.pf.common.utility.CacheStrategies;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The SKUs of the given guids as a SkuResult, with the same cache rules as SkuListCacheStrategy.
 */
public class SkuIdCacheStrategy extends CacheStrategies.Strategy<SkuResult, GetSkusResponse> {
    private final SkuListCacheStrategy list;

    public SkuIdCacheStrategy(final Collection<String> guids, SkuRequestParams params) {
        // Copied, so later changes to the caller's collection do not reach the strategy.
        final Collection<String> wanted = new ArrayList<>(guids);
        this.list = new SkuListCacheStrategy(params) {
            @Override
            protected Collection<String> wantedGuids() {
                return wanted;
            }
        };
    }

    @Override
    public ListenableFuture<SkuResult> loadFromCache() {
        // A null from the list cache stays null instead of becoming an empty SkuResult; the
        // transform runs on the thread that completes the load.
        return Futures.transform(list.loadFromCache(),
                (Collection<SkuMetadata> found) -> found == null ? null : new SkuResult(found),
                MoreExecutors.directExecutor());
    }

    @Override
    public SkuResult updateCache(GetSkusResponse response) {
        // The response is handed to the list strategy, and the SKUs it returns are wrapped.
        return new SkuResult(list.updateCache(response));
    }

    @Override
    public CachePolicy getPolicy() {
        return list.getPolicy();
    }
}
