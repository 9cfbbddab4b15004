/*
 * Cache strategies that decide whether SKU metadata requests can be answered from locally stored
 * data or must be taken from a GetSkusResponse and written back. Each strategy reports expiry
 * through getExpireInfo. In loadFromCache it returns either a finished future with the data or a
 * failed future that marks a cache miss. In processResponse it turns a response into the result
 * type. SkuIdCacheStrategy wraps its data in a SkuResult, built by SkuResultBuilder, which records
 * whether the data came from the cache and which ids were asked for. SkuTreeDataHandler delegates
 * to its provider and only logs the expiry it reports.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.sku.GetSkusResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.sku.SkuTreeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.request.SkuRequestParams;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.DataHandlers;
import com.pf.common.cache.Cache;
import com.pf.common.helper.ActivityHelper;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class SkuCaches {

    public static final class SkuMetadataCacheStrategy
            extends CacheStrategies.Strategy<Collection<SkuMetadata>, GetSkusResponse> {
        /**
         * The references whose guids are looked up; their count is the number of SKUs
         * loadFromCache must find for a hit.
         */
        private final Collection<SkuTreeResponse.SkuItem> skuRefs;
        private final SkuRequestParams settings;

        public SkuMetadataCacheStrategy(
                Collection<SkuTreeResponse.SkuItem> skuRefs, SkuRequestParams settings) {
            this.skuRefs = ActivityHelper.checkNotNull(skuRefs);
            this.settings = ActivityHelper.checkNotNull(settings);
        }

        @Override
        public Cache.CacheExpireInfo getExpireInfo() {
            // Expiry is judged from the references themselves, honouring settings.type.
            return new Cache.CacheExpireInfo.Builder()
                    .setExpired(SkuMetadataUtils.shouldRefresh(skuRefs, settings.type))
                    .build();
        }

        /**
         * A null reference fails here, when the transformed view below is read, rather than being
         * skipped.
         */
        private static String toSkuId(SkuTreeResponse.SkuItem skuRef) {
            return ActivityHelper.checkNotNull(skuRef).getSkuGuid();
        }

        @Override
        public ListenableFuture<Collection<SkuMetadata>> loadFromCache() {
            // Missing SKUs come back as nulls and are filtered out, so the size counts only the
            // SKUs found. Example: 3 references with 2 stored gives size 2, which is not 3, so it
            // is a miss.
            Collection<SkuMetadata> skus =
                    Collections2.filter(
                            SkuMetadataUtils.loadSkuMetadataList(
                                    Collections2.transform(skuRefs, SkuMetadataCacheStrategy::toSkuId),
                                    settings.type),
                            Predicates.notNull());

            // With no references at all the collection is empty and this also counts as a miss.
            if (!CollectionUtils.isEmpty(skus) && skus.size() == skuRefs.size()) {
                return Futures.immediateFuture(skus);
            }

            return Futures.immediateFailedFuture(new DataHandlers.CacheMissingException());
        }

        @Override
        public Collection<SkuMetadata> processResponse(GetSkusResponse response) {
            // Update the local sku metadata.
            if (!SkuManager2.isNotCurrentLanguage(settings.language)) {
                // Runs only when isNotCurrentLanguage is false, so a response for another language
                // is still returned but not stored locally.
                SkuMetadataUtils.updateAllSkuMetadata(
                        response.getSkus(), Collections.<String>emptySet(), settings);
            }

            // The response's metadata is returned whether or not it was stored above.
            return response.getSkuMetadata();
        }
    }

    public static final class SkuListCacheStrategy
            extends CacheStrategies.Strategy<Collection<SkuMetadata>, GetSkusResponse> {
        private final SkuRequestParams settings;

        public SkuListCacheStrategy(SkuRequestParams settings) {
            this.settings = ActivityHelper.checkNotNull(settings);
        }

        @Override
        public Cache.CacheExpireInfo getExpireInfo() {
            return new Cache.CacheExpireInfo.Builder().setExpired(SkuMetadataUtils.needsSkuRefresh()).build();
        }

        @Override
        public ListenableFuture<Collection<SkuMetadata>> loadFromCache() {
            // The expiry check is repeated here, so this method alone also reports a miss while a
            // refresh is due.
            if (SkuMetadataUtils.needsSkuRefresh()) {
                return Futures.immediateFailedFuture(new RuntimeException("cache miss"));
            }

            List<SkuMetadata> result = new ArrayList<>();
            // Stops at the first guid without valid metadata, so a partial list is never returned.
            // Example: guids [a, b, c] with b missing gives [a], size 1 against 3, so it is a
            // miss. An empty guid list gives size 0 equal to 0, so it succeeds with an empty list.
            for (String skuGuid : settings.guids) {
                SkuMetadata metadata = SkuMetadataUtils.findValidSkuMetadata(skuGuid, settings.type);
                if (metadata == null) {
                    break;
                }
                result.add(metadata);
            }

            if (result.size() == settings.guids.size()) {
                return Futures.<Collection<SkuMetadata>>immediateFuture(result);
            }

            return Futures.immediateFailedFuture(new RuntimeException("cache miss"));
        }

        @Override
        public Collection<SkuMetadata> processResponse(GetSkusResponse response) {
            // Update the local sku metadata.
            if (!SkuManager2.isNotCurrentLanguage(settings.language)) {
                // Only this strategy passes settings.targetGuids; the others pass an empty
                // set.
                SkuMetadataUtils.updateAllSkuMetadata(
                        response.getSkus(), settings.targetGuids, settings);
            }

            return response.getSkuMetadata();
        }
    }

    public static final class SkuIdCacheStrategy
            extends CacheStrategies.Strategy<SkuResult, GetSkusResponse> {
        private final Collection<String> skuIds;
        private final SkuRequestParams settings;

        public SkuIdCacheStrategy(Collection<String> skuIds, SkuRequestParams settings) {
            this.skuIds = ActivityHelper.checkNotNull(skuIds);
            this.settings = ActivityHelper.checkNotNull(settings);
        }

        @Override
        public Cache.CacheExpireInfo getExpireInfo() {
            return new Cache.CacheExpireInfo.Builder()
                    .setExpired(SkuMetadataUtils.needsSkuRefresh())
                    .build();
        }

        @Override
        public ListenableFuture<SkuResult> loadFromCache() {
            final Collection<SkuMetadata> skus =
                    Collections2.filter(
                            SkuMetadataUtils.loadSkuMetadataList(skuIds, settings.type),
                            Predicates.notNull());

            // Same rule as the reference strategy: every requested id must be found. A hit is
            // marked as from the cache and carries the requested ids.
            if (!CollectionUtils.isEmpty(skus) && skus.size() == skuIds.size()) {
                return Futures.<SkuResult>immediateFuture(
                        new SkuResultBuilder(skus)
                                .markFromCache()
                                .withIds(skuIds)
                                .build());
            }

            return Futures.immediateFailedFuture(new DataHandlers.CacheMissingException());
        }

        @Override
        public SkuResult processResponse(GetSkusResponse response) {
            // Results built from a response keep fromCache false and an empty id list, because
            // neither markFromCache nor withIds is called.
            final SkuResultBuilder builder =
                    new SkuResultBuilder(response.getSkuMetadata());

            // Update the local sku metadata.
            if (!SkuManager2.isNotCurrentLanguage(settings.language)) {
                SkuMetadataUtils.updateAllSkuMetadata(
                        response.getSkus(), Collections.<String>emptySet(), settings);
            }

            return builder.build();
        }
    }

    static final class SkuResultBuilder {
        private final Collection<SkuMetadata> skus;
        /**
         * Stays empty unless withIds is called; SkuResult copies this reference as is.
         */
        private Collection<String> ids = Collections.emptyList();
        private boolean fromCache;

        SkuResultBuilder(Collection<SkuMetadata> skus) {
            this.skus = ActivityHelper.checkNotNull(skus);
        }

        SkuResultBuilder markFromCache() {
            this.fromCache = true;
            return this;
        }

        SkuResultBuilder withIds(Collection<String> ids) {
            // Takes a snapshot, so later changes to the caller's collection do not reach the
            // result; ImmutableList.copyOf rejects null elements.
            this.ids = ImmutableList.copyOf(ids);
            return this;
        }

        SkuResult build() {
            return new SkuResult(this);
        }
    }

    public static final class SkuResult {
        final Collection<String> ids;
        final Collection<SkuMetadata> skus;
        final boolean fromCache;

        /**
         * The fields are package-visible and final, and are read directly instead of through
         * getters.
         */
        private SkuResult(SkuResultBuilder builder) {
            skus = builder.skus;
            fromCache = builder.fromCache;
            ids = builder.ids;
        }
    }


    public static final class SkuTreeDataHandler
            extends DataHandlers.ProviderHandler<SkuTreeResponse, SkuTreeResponse> {
        public SkuTreeDataHandler(FilmResponse response, String skuTree, SkuRequestParams settings) {
            super(SkuMetadataUtils.SkuTreeResponseCache.create3(response, skuTree, settings));
        }

        @Override
        public Cache.CacheExpireInfo getExpireInfo() {
            // The provider holds the cache built in the constructor; expiry is decided there
            // entirely, and this override only adds a debug log.
            Cache.CacheExpireInfo cacheExpireInfo = provider.get().getExpireInfo();
            Log.d("GetSkuTreeByTypeDataHandler", "is sku tree expired " + cacheExpireInfo.expired);
            return cacheExpireInfo;
        }
    }
}
