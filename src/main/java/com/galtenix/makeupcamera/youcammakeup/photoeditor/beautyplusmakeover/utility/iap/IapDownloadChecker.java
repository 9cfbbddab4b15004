package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListStoreItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.LookNetworkTasks;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.Factory;

import java.util.Collections;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Whether a bought collection's looks are here, and their download.
 */
public final class IapDownloadChecker {
    private IapDownloadChecker() {
    }

    /** True when every look the collection unlocks is here; false for a collection not listed. */
    public static Single<Boolean> checkDownloaded(String collectionGuid) {
        return new Factory.GetMakeupCollection(Collections.singletonList(collectionGuid)).build().map(response -> {
            if (response.getStoreItems().isEmpty()) {
                return false;
            }
            for (ListStoreItemResponse.StoreItem item : response.getStoreItems()) {
                for (String look : item.payload.subItems) {
                    if (!PanelDataCenter.hasLook(look)) {
                        return false;
                    }
                }
            }
            return true;
        });
    }

    /** Downloads the looks the payload unlocks that aren't here; emits each look's guid. */
    public static Observable<String> checkPayload(IAPWebStoreHelper.Payload payload) {
        return Observable.fromIterable(payload.subItems).concatMapSingle(look ->
                LookNetworkTasks.CollectionLoadTaskBuilder.fromGuids(Collections.singletonList(look)).build().load(true));
    }
}
