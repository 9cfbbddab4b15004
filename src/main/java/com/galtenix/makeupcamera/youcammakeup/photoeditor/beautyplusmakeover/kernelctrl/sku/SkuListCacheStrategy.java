package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import android.database.sqlite.SQLiteDatabase;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.sku.GetSkusResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao.SkuDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.request.SkuRequestParams;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.cache.store.CachePolicy;
import com.pf.common.utility.CacheStrategies;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The SKUs of the params' guids: read from the local SKU list when every one is there and valid,
 * otherwise fetched, stored in the list and returned.
 */
public class SkuListCacheStrategy extends CacheStrategies.Strategy<Collection<SkuMetadata>, GetSkusResponse> {
    protected final SkuRequestParams params;

    public SkuListCacheStrategy(SkuRequestParams params) {
        this.params = params;
    }

    protected Collection<String> wantedGuids() {
        return params.guids;
    }

    // Null (a miss) when any wanted SKU is not stored or no longer valid.
    @Override
    public ListenableFuture<Collection<SkuMetadata>> loadFromCache() {
        Collection<String> guids = wantedGuids();
        if (guids.isEmpty()) {
            return Futures.immediateFuture(null);
        }
        SQLiteDatabase db = AppContext.getReadableDatabase();
        long now = System.currentTimeMillis();
        List<SkuMetadata> found = new ArrayList<>();
        for (String guid : guids) {
            SkuMetadata sku = SkuDao.getValidSku(db, guid, now, null);
            if (sku == null) {
                return Futures.immediateFuture(null);
            }
            found.add(sku);
        }
        return Futures.immediateFuture(found);
    }

    // A reply that is not OK (e.g. guids the service does not know) fails the query.
    @Override
    public Collection<SkuMetadata> updateCache(GetSkusResponse response) {
        if (response.getStatus() != YMKNetworkAPI.ResponseStatus.OK) {
            throw new YMKNetworkAPI.StatusErrorException("skus: " + response.getStatus());
        }
        SQLiteDatabase db = AppContext.getWritableDatabase();
        List<SkuMetadata> result = new ArrayList<>();
        for (SkuEntry entry : response.getSkus()) {
            SkuDao.insert(db, entry.getMetadata(), params.locale, entry.getJson(), params.source);
            result.add(entry.getMetadata());
        }
        return result;
    }

    // A forced refresh always asks the server.
    @Override
    public CachePolicy getPolicy() {
        return new CachePolicy.Builder().refresh(params.forceRefresh || params.forceUpdate).build();
    }
}
