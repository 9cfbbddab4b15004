/*
 * Ranks collection payloads by where their GUID sits in a given in-place promote list.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.paging

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IapCollectionManager.IapCollectionPayload

internal class PromotionOrderComparator(private val inplacePromoteCollection: List<String>) : Comparator<IapCollectionPayload> {

    override fun compare(o1: IapCollectionPayload, o2: IapCollectionPayload): Int {
        return compareByOrder(o1, o2)
    }

    private fun compareByOrder(first: IapCollectionPayload, second: IapCollectionPayload): Int {
        // A GUID missing from the list has index -1, so it sorts ahead of listed ones. Two missing
        // GUIDs compare equal and keep their relative order under a stable sort.
        return if (inplacePromoteCollection.indexOf(first.collectionInfo.collectionGUID) < inplacePromoteCollection.indexOf(second.collectionInfo.collectionGUID))
            -1
        else
            if (inplacePromoteCollection.indexOf(first.collectionInfo.collectionGUID) > inplacePromoteCollection.indexOf(second.collectionInfo.collectionGUID)) 1 else 0
    }

}
