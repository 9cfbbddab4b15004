package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.sku.SkuTreeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceCache;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.request.SkuRequestParams;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.pf.common.cache.store.CachePolicy;
import com.pf.common.utility.CacheStrategies;

/**
 * The SKU tree of one type and brand, kept as JSON in the preference cache between launches.
 */
public class SkuTreeDataHandler extends CacheStrategies.Strategy<SkuTreeResponse, SkuTreeResponse> {
    private static final Gson GSON = new Gson();

    private final String type;
    private final String brandId;
    private final SkuRequestParams params;

    public SkuTreeDataHandler(String type, String brandId, SkuRequestParams params) {
        this.type = type;
        this.brandId = brandId;
        this.params = params;
    }

    private String key() {
        return "SkuTree_" + type + "_" + brandId + "_" + params.locale;
    }

    @Override
    public ListenableFuture<SkuTreeResponse> loadFromCache() {
        String json = PreferenceCache.get(key(), null);
        if (TextUtils.isEmpty(json)) {
            return Futures.immediateFuture(null);
        }
        try {
            return Futures.immediateFuture(GSON.fromJson(json, SkuTreeResponse.class));
        } catch (RuntimeException e) {
            return Futures.immediateFuture(null);
        }
    }

    @Override
    public SkuTreeResponse updateCache(SkuTreeResponse response) {
        PreferenceCache.put(key(), GSON.toJson(response));
        return response;
    }

    @Override
    public CachePolicy getPolicy() {
        return new CachePolicy.Builder().refresh(params.forceRefresh).build();
    }
}
