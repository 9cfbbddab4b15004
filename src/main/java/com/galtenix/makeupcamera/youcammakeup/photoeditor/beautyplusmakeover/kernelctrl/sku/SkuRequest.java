package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuStatus;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.request.SkuRequestParams;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

/**
 * One SKU query: the SKUs of the given guids, fetched from the server where the local SKU list
 * lacks them (or for the target guids), and read from the local list otherwise. Emits the SKUs
 * with the cache key they were asked for, or the error that stopped the query.
 */
final class SkuRequest extends Single<GenericSkuResult<SkuRequest.SkuRequestEntry>> {
    private final SkuRequestParams params;

    SkuRequest(SkuRequestParams params) {
        this.params = params;
    }

    /**
     * The SKUs listed in a film response's SKU statuses, for one cache key. A non-default
     * language always asks the server again.
     */
    static Single<GenericSkuResult<SkuRequestEntry>> create(FilmResponse filmResponse, String key, boolean nonDefaultLanguage, String language) {
        List<String> guids = new ArrayList<>();
        List<SkuStatus> statuses = filmResponse.getSkuStatuses();
        if (statuses != null) {
            for (SkuStatus status : statuses) {
                guids.add(status.getSkuGuid());
            }
        }
        return new SkuRequest(new SkuRequestParams.SkuRequestParamsBuilder()
                .keys(Collections.singleton(key))
                .key(key)
                .guids(guids)
                .language(language)
                .forceRefresh(nonDefaultLanguage)
                .build());
    }

    @Override
    protected void subscribeActual(SingleObserver<? super GenericSkuResult<SkuRequestEntry>> observer) {
        load().onErrorReturn(GenericSkuResult::new).subscribe(observer);
    }

    private Single<GenericSkuResult<SkuRequestEntry>> load() {
        final Collection<String> missing = missingGuids();
        if (missing.isEmpty() || params.parseLocal) {
            return Single.fromCallable(() -> entry(Collections.<SkuMetadata>emptyList()));
        }
        SkuRequestParams remote = new SkuRequestParams.SkuRequestParamsBuilder()
                .guids(missing)
                .keys(params.keys)
                .key(params.key)
                .language(params.language)
                .locale(params.locale)
                .priority(params.priority)
                .forceRefresh(params.forceRefresh)
                .build();
        return new NetworkCacheRequests.SkuItemsCacheRequest(remote).fetch().map(this::entry);
    }

    // The target guids when given; otherwise the guids without a valid local SKU, or all of them
    // when a refresh is forced.
    private Collection<String> missingGuids() {
        if (!params.targetGuids.isEmpty()) {
            return params.targetGuids;
        }
        if (params.forceRefresh || params.forceUpdate) {
            return params.guids;
        }
        List<String> missing = new ArrayList<>();
        for (String guid : params.guids) {
            if (SkuMetadataUtils.findValidSkuMetadata(guid, null) == null) {
                missing.add(guid);
            }
        }
        return missing;
    }

    // Fetched SKUs win over the local ones of the same guid; requested order is kept.
    private GenericSkuResult<SkuRequestEntry> entry(Collection<SkuMetadata> fetched) {
        Map<String, SkuMetadata> byGuid = new LinkedHashMap<>();
        for (String guid : params.guids) {
            SkuMetadata local = SkuMetadataUtils.findValidSkuMetadata(guid, null);
            if (local != null) {
                byGuid.put(guid, local);
            }
        }
        for (SkuMetadata metadata : fetched) {
            if (metadata != null) {
                byGuid.put(metadata.getGuid(), metadata);
            }
        }
        return new GenericSkuResult<>(new SkuRequestEntry(params.key, new ArrayList<>(byGuid.values())));
    }

    static final class SkuRequestEntry {
        final String key;
        final Collection<SkuMetadata> metadataList;

        SkuRequestEntry(String key, Collection<SkuMetadata> metadataList) {
            this.key = key;
            this.metadataList = metadataList;
        }
    }
}
