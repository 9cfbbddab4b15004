/*
 * Builds the store's collection list in two requests: a cached request lists the collection guids,
 * then one request fetches the store items for those guids. Each store item becomes an
 * IapCollectionPayload, and the finished list is handed to IAPPromotionHelper, so its promoted
 * collections come from the latest listing that succeeded. If either request fails, the Single
 * fails and the previous list stays in IAPPromotionHelper. getPremiumLooks works apart from this:
 * it filters the looks PanelDataCenter lists, keeping only premium ones.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.MakeupCollectionRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListGuidResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListStoreItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.Factory;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

/**
 * The makeup collections the store sells (each with the looks it unlocks) and the premium looks
 * the service lists.
 */
public final class IapCollectionManager {
    private IapCollectionManager() {
    }

    /** A collection as the store lists it. */
    public static final class CollectionInfo {
        public final String collectionGUID;
        public final String title;

        public CollectionInfo(String collectionGUID, String title) {
            this.collectionGUID = collectionGUID;
            this.title = title;
        }
    }

    /** A collection and what buying it unlocks. */
    public static final class IapCollectionPayload {
        public final CollectionInfo collectionInfo;
        public final IAPWebStoreHelper.Payload payload;

        /**
         * The item's guid becomes the collection guid and its payload's title the title. The
         * payload object is passed on by reference, not copied. The item must carry a payload,
         * since its title is read here.
         */
        IapCollectionPayload(ListStoreItemResponse.StoreItem item) {
            this(new CollectionInfo(item.guid, item.payload.title), item.payload);
        }

        public IapCollectionPayload(CollectionInfo collectionInfo, IAPWebStoreHelper.Payload payload) {
            this.collectionInfo = collectionInfo;
            this.payload = payload;
        }
    }

    /**
     * Every collection the store lists, in its order. The ones promoted in place are kept for
     * IAPPromotionHelper too.
     */
    public static Single<Collection<IapCollectionPayload>> getCollections() {
        // flatMap runs the second request only after the guid list has arrived.
        return NetworkCacheRequests.build(MakeupCollectionRequests.request(), MakeupCollectionRequests.parser()).build().toSingle()
                .flatMap(IapCollectionManager::toStoreItems)
                .map(items -> {
                    final List<IapCollectionPayload> payloads = new ArrayList<>();
                    for (ListStoreItemResponse.StoreItem item : items) {
                        payloads.add(new IapCollectionPayload(item));
                    }
                    // This runs before the list is returned, so a caller that reads
                    // IAPPromotionHelper after this Single succeeds sees this listing. An empty
                    // listing clears the promotions.
                    IAPPromotionHelper.setCollections(payloads);
                    return (Collection<IapCollectionPayload>) payloads;
                });
    }

    private static Single<List<ListStoreItemResponse.StoreItem>> toStoreItems(ListGuidResponse listed) {
        final List<String> guids = new ArrayList<>();
        for (ListGuidResponse.GuidEntry entry : listed.getGuidEntries()) {
            guids.add(entry.guid);
        }
        // With no guids listed, no second request is made; the map step still runs on the empty
        // list.
        if (guids.isEmpty()) {
            return Single.just(Collections.<ListStoreItemResponse.StoreItem>emptyList());
        }
        return new Factory.GetMakeupCollection(guids).build().map(ListStoreItemResponse::getStoreItems);
    }

    /** The premium looks the service lists for any of these modes, in its order. */
    public static Single<Collection<String>> getPremiumLooks(List<PanelDataCenter.SupportMode> modes) {
        return PanelDataCenter.getListedLooks().map(listed -> {
            final List<String> guids = new ArrayList<>();
            for (JSONObject look : listed) {
                // Looks whose source is not premium are skipped, whatever modes they are listed
                // for.
                if (PanelDataCenter.toSourceType(look.optString("source")) != com.pf.ymk.model.YMKPrimitiveData.SourceType.MAKEUP_PREMIUM) {
                    continue;
                }
                for (PanelDataCenter.SupportMode mode : modes) {
                    if (PanelDataCenter.isListedFor(look, mode)) {
                        guids.add(look.optString("guid"));
                        // The break keeps a look listed for several modes from being added twice.
                        // For example, with modes [A, B] and a look listed for both, one guid is
                        // added.
                        break;
                    }
                }
            }
            return (Collection<String>) guids;
        });
    }
}
