package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;

/**
 * The generic SKU download flow: fetch the SKU list of the options' key, then download and
 * load every SKU of it. Later callers share the same running flow through completable.
 */
final class GenericDownloadTask implements Cancellable {
    final Observable<GenericSkuResult<String>> completable;
    private final Collection<String> guids = new CopyOnWriteArrayList<>();
    private volatile boolean cancelled;

    GenericDownloadTask(final SkuManager2 manager, final FilmResponse filmResponse, final SkuRequestOptions options, boolean nonDefaultLanguage) {
        // nonDefaultLanguage is carried by the fetch itself, which compares against the default.
        this.completable = manager.fetchSkuMap(filmResponse, Collections.singleton(options.key))
                .toObservable()
                .flatMap(result -> {
                    if (!result.isSuccess()) {
                        return Observable.just(new GenericSkuResult<String>(result.getError()));
                    }
                    Collection<SkuMetadata> all = new ArrayList<>();
                    for (Map.Entry<String, Collection<SkuMetadata>> entry : result.getValue().entrySet()) {
                        all.addAll(entry.getValue());
                    }
                    for (SkuMetadata metadata : all) {
                        guids.add(metadata.getGuid());
                    }
                    return manager.downloadSkuMetadataWith(all, options, true);
                })
                .replay()
                .autoConnect();
    }

    // The SKUs of the flow, known once the SKU list arrived.
    Collection<String> getGuids() {
        return new ArrayList<>(guids);
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
