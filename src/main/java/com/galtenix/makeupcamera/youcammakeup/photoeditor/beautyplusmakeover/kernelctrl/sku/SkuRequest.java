package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuStatus;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.sku.SkuTreeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.request.SkuRequestParams;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;

/**
 * One SKU query: the SKUs of the given guids, or of the SKU trees of the given types, fetched
 * from the server where the local SKU list lacks them and read from it otherwise. Emits the SKUs
 * with the cache key they were asked for, or the error that stopped the query.
 */
final class SkuRequest extends Single<GenericSkuResult<SkuRequest.SkuRequestEntry>> {
    private final SkuRequestParams params;
    // The SKU types whose trees list the SKUs; empty when the guids are given.
    private final List<String> types;

    SkuRequest(SkuRequestParams params) {
        this(params, Collections.<String>emptyList());
    }

    private SkuRequest(SkuRequestParams params, List<String> types) {
        this.params = params;
        this.types = types;
    }

    /**
     * The SKUs of the SKU types a film response has statuses for, for one cache key. A
     * non-default language always asks the server again.
     */
    static Single<GenericSkuResult<SkuRequestEntry>> create(FilmResponse filmResponse, String key, boolean nonDefaultLanguage, String language) {
        List<String> types = new ArrayList<>();
        List<SkuStatus> statuses = filmResponse.getSkuStatuses();
        if (statuses != null) {
            for (SkuStatus status : statuses) {
                types.add(status.getSkuGuid());
            }
        }
        return new SkuRequest(new SkuRequestParams.SkuRequestParamsBuilder()
                .keys(Collections.singleton(key))
                .key(key)
                .language(language)
                .forceRefresh(nonDefaultLanguage)
                // A counter's trees are its brand's, as its SKUs by guid are (SkuRequestFactory).
                .brandId(QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled() ? ConsultationModeUnit.getPrimaryId() : null)
                .build(), types);
    }

    @Override
    protected void subscribeActual(SingleObserver<? super GenericSkuResult<SkuRequestEntry>> observer) {
        load().onErrorReturn(GenericSkuResult::new).subscribe(observer);
    }

    private Single<GenericSkuResult<SkuRequestEntry>> load() {
        if (types.isEmpty()) {
            return fetch(params.guids, missingGuids(params.guids), null);
        }
        // Each type's tree (from the cache while the status says it is current), then its SKUs.
        return Observable.fromIterable(types)
                .concatMapSingle(type -> new NetworkCacheRequests.SkuTreeCacheRequest(type, forType(type)).fetch()
                        .flatMap(tree -> {
                            List<String> guids = new ArrayList<>();
                            for (SkuTreeResponse.SkuItem item : tree.getSkus()) {
                                guids.add(item.getSkuGuid());
                            }
                            return fetchTree(type, guids, tree.getSkus());
                        }))
                .toList()
                .map(entries -> {
                    List<SkuMetadata> all = new ArrayList<>();
                    for (GenericSkuResult<SkuRequestEntry> entry : entries) {
                        if (!entry.isSuccess()) {
                            return entry;
                        }
                        all.addAll(entry.getValue().metadataList);
                    }
                    return new GenericSkuResult<>(new SkuRequestEntry(params.key, all));
                });
    }

    private SkuRequestParams forType(String type) {
        return new SkuRequestParams.SkuRequestParamsBuilder()
                .keys(params.keys)
                .key(params.key)
                .type(type)
                .brandId(params.brandId)
                .language(params.language)
                .locale(params.locale)
                .priority(params.priority)
                .forceRefresh(params.forceRefresh)
                .build();
    }

    // A tree's SKUs: stored ones while each matches the tree's last modified time, else fetched.
    private Single<GenericSkuResult<SkuRequestEntry>> fetchTree(String type, List<String> guids, Collection<SkuTreeResponse.SkuItem> items) {
        if (guids.isEmpty()) {
            return Single.just(new GenericSkuResult<>(new SkuRequestEntry(params.key, Collections.<SkuMetadata>emptyList())));
        }
        SkuRequestParams remote = new SkuRequestParams.SkuRequestParamsBuilder()
                .guids(guids)
                .keys(params.keys)
                .key(params.key)
                .type(type)
                .brandId(params.brandId)
                .language(params.language)
                .locale(params.locale)
                .priority(params.priority)
                .forceRefresh(params.forceRefresh)
                .build();
        return new NetworkCacheRequests.SkuItemsCacheRequest(remote, items).fetch()
                .map(fetched -> entry(guids, fetched));
    }

    private Single<GenericSkuResult<SkuRequestEntry>> fetch(Collection<String> guids, Collection<String> missing, Collection<SkuTreeResponse.SkuItem> items) {
        if (missing.isEmpty() || params.parseLocal) {
            return Single.fromCallable(() -> entry(guids, Collections.<SkuMetadata>emptyList()));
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
        return new NetworkCacheRequests.SkuItemsCacheRequest(remote, items).fetch().map(fetched -> entry(guids, fetched));
    }

    // The target guids when given; otherwise the guids without a valid local SKU, or all of them
    // when a refresh is forced.
    private Collection<String> missingGuids(Collection<String> guids) {
        if (!params.targetGuids.isEmpty()) {
            return params.targetGuids;
        }
        if (params.forceRefresh || params.forceUpdate) {
            return guids;
        }
        List<String> missing = new ArrayList<>();
        for (String guid : guids) {
            if (SkuMetadataUtils.findValidSkuMetadata(guid, null) == null) {
                missing.add(guid);
            }
        }
        return missing;
    }

    // Fetched SKUs win over the local ones of the same guid; requested order is kept.
    private GenericSkuResult<SkuRequestEntry> entry(Collection<String> guids, Collection<SkuMetadata> fetched) {
        Map<String, SkuMetadata> byGuid = new LinkedHashMap<>();
        for (String guid : guids) {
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
