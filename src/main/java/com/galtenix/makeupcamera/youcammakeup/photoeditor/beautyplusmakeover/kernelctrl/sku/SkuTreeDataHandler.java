package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.sku.SkuTreeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.request.SkuRequestParams;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.CacheRequestBuilder;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.cache.Cache;
import com.pf.common.cache.store.CachePolicy;
import com.pf.common.utility.CacheStrategies;

/**
 * The SKU tree of one type, under the name the tree request gives it: SkuCaches' tree handler,
 * judged against the service status the app last received, so a stored tree is used until it
 * expires or the status says the type's SKUs changed.
 */
public class SkuTreeDataHandler extends CacheStrategies.Strategy<SkuTreeResponse, SkuTreeResponse> {
    private final SkuCaches.SkuTreeDataHandler handler;
    private final SkuRequestParams params;

    public SkuTreeDataHandler(String type, String brandId, SkuRequestParams params) {
        // The tree request sends brandId as the tree's type.
        this.handler = new SkuCaches.SkuTreeDataHandler(CacheRequestBuilder.getLastStatus(), brandId, params);
        this.params = params;
    }

    @Override
    public ListenableFuture<SkuTreeResponse> loadFromCache() {
        return handler.loadFromCache();
    }

    @Override
    public SkuTreeResponse updateCache(SkuTreeResponse response) {
        return handler.updateCache(response);
    }

    @Override
    public Cache.CacheExpireInfo getExpireInfo() {
        return handler.getExpireInfo();
    }

    @Override
    public CachePolicy getPolicy() {
        return params.forceRefresh ? new CachePolicy.Builder().refresh(true).build() : handler.getPolicy();
    }
}
