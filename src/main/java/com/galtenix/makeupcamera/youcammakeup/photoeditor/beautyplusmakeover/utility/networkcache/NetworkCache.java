package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.GetSkuSetList;

import java.util.Collection;

/**
 * Builders of the network cache requests, for callers that set them up step by step.
 */
public final class NetworkCache {

    private NetworkCache() {
    }

    /** Sets up a SKU set request; build() gives the request to run. */
    public static final class SkuSetCacheRequest {
        private final Collection<String> ids;
        private GetSkuSetList.Mode mode = GetSkuSetList.Mode.DEFAULT;

        public SkuSetCacheRequest(Collection<String> ids) {
            this.ids = ids;
        }

        public SkuSetCacheRequest setMode(GetSkuSetList.Mode mode) {
            this.mode = mode;
            return this;
        }

        public NetworkCacheRequests.SkuSetCacheRequest build() {
            return new NetworkCacheRequests.SkuSetCacheRequest(ids).setMode(mode);
        }
    }
}
