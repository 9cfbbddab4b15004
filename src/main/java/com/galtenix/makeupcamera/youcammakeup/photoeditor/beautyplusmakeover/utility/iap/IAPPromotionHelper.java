package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The collections the store promotes in place to users who have not bought anything, from the
 * collections last listed.
 */
public final class IAPPromotionHelper {
    private static volatile List<IapCollectionManager.IapCollectionPayload> collections = Collections.emptyList();

    private IAPPromotionHelper() {
    }

    static void setCollections(List<IapCollectionManager.IapCollectionPayload> listed) {
        collections = Collections.unmodifiableList(new ArrayList<>(listed));
    }

    /** The promoted collections, in the promotion's order. */
    public static List<IapCollectionManager.IapCollectionPayload> getPayloads() {
        final List<IapCollectionManager.IapCollectionPayload> payloads = new ArrayList<>();
        for (String guid : PreferenceHelper.getInplacePromoteCollection()) {
            for (IapCollectionManager.IapCollectionPayload payload : collections) {
                if (payload.collectionInfo.collectionGUID.equals(guid)) {
                    payloads.add(payload);
                }
            }
        }
        return payloads;
    }
}
