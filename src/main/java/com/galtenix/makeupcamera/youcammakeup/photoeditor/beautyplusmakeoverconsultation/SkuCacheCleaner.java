package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Removes the brand's downloaded SKUs, so the next consultation download fetches them again.
 */
final class SkuCacheCleaner {

    private SkuCacheCleaner() {
    }

    static Completable clear() {
        return Completable.fromAction(() -> SkuManager2.getInstance().clearAllSkuData())
                .subscribeOn(Schedulers.io());
    }
}
