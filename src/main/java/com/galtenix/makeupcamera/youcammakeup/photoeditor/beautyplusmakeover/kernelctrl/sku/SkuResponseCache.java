package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao.SkuDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.request.SkuRequestParams;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import io.reactivex.Single;

/**
 * What SKU fetches leave behind: the SKU statuses of the last film response, and the SKU guids
 * stored for each SKU key.
 */
final class SkuResponseCache {
    private SkuResponseCache() {
    }

    static void saveResponse(FilmResponse response) {
        SkuMetadataUtils.saveSkuStatus(response);
        SkuMetadataUtils.saveBrandSkuStatus(response);
    }

    // The stored SKU guids of the params' keys (SKU types), in stored order without repeats.
    static Single<Collection<String>> readGuids(final SkuRequestParams params) {
        return Single.fromCallable(() -> {
            Set<String> guids = new LinkedHashSet<>();
            for (String key : params.keys) {
                guids.addAll(SkuDao.getSkuGuids(AppContext.getReadableDatabase(), key));
            }
            return guids;
        });
    }
}
