package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListStoreItemResponse;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

/**
 * The cached service requests, one builder each.
 */
public final class Factory {
    private Factory() {
    }

    /** The store items (what each unlocks) of the makeup collections of these guids. */
    public static final class GetMakeupCollection {
        private final List<String> guids;

        public GetMakeupCollection(List<String> guids) {
            this.guids = new ArrayList<>(guids);
        }

        public Single<ListStoreItemResponse> build() {
            return new NetworkCacheRequests.RecordsCacheRequest(guids).fetch();
        }
    }
}
