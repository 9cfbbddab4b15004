/*
 * Checks the order a PromotionOrderComparator gives IAP collection payloads, by collection GUID,
 * when some GUIDs are in its promotion list and some are not.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.paging;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPWebStoreHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IapCollectionManager.CollectionInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IapCollectionManager.IapCollectionPayload;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class PromotionOrderComparatorTest {

    @Test
    public void collectionsFollowThePromotionOrderAndUnlistedOnesComeFirstInTheirOwnOrder() {
        List<IapCollectionPayload> collections = new ArrayList<>();
        for (String guid : Arrays.asList("b", "x", "a", "y")) {
            collections.add(new IapCollectionPayload(new CollectionInfo(guid, guid), new IAPWebStoreHelper.Payload()));
        }
        collections.sort(new PromotionOrderComparator(Arrays.asList("a", "b")));
        List<String> order = new ArrayList<>();
        for (IapCollectionPayload collection : collections) {
            order.add(collection.collectionInfo.collectionGUID);
        }
        // Traced: b, x, a, y sorted with the list [a, b] puts the unlisted x and y first, x before
        // y as given, then a and b in list order.
        assertEquals(Arrays.asList("x", "y", "a", "b"), order);
    }
}
