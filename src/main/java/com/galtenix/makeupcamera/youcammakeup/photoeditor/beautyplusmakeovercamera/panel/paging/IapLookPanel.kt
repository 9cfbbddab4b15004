/*
 * Builds the GUID list for the in-app purchase look panel, and the source depends on whether the
 * purchase has been made. loadGuids fills the shared store returned by lookData() with payloads,
 * premium GUIDs and favorite GUIDs, and emits the ordered GUID list. getSelectedGuids and
 * checkChanged work out the expected set again, synchronously, and compare its size with the
 * downloaded items the panel already holds, which tells the panel whether its content is stale.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.paging

import com.google.common.collect.Lists
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPInfo
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPPromotionHelper
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IapCollectionManager
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IapCollectionManager.IapCollectionPayload
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IapDownloadChecker
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCameraView
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.LookEffectItem
import com.pf.common.utility.CollectionUtils
import com.pf.ymk.model.YMKPrimitiveData
import io.reactivex.Single
import io.reactivex.functions.Function4
import java.util.Arrays

class IapLookPanel(panel: PagingPanel, cameraCtrl: LiveCameraView) : BasePagingPanel<LookEffectItem.LookItem>(panel, cameraCtrl) {
    override val isPagingEnabled: Boolean
        get() = true

    override fun loadGuids(): Single<List<String>> {
        val iapInfo = IAPInfo.getInstance()
        // Without a purchase, only the promotion payloads are listed: no premium looks, no
        // favorites and no divider.
        if (!iapInfo.isPurchased) {
            return Single.just(IAPPromotionHelper.getPayloads())
                    .flatMap<List<String>> { collectionData ->
                        val guids = ArrayList<String>()
                        // Previous looks are cleared before the payloads are added to lookData().
                        lookData().clearLooks()
                        // Payloads go into lookData() in the same order as the GUIDs emitted
                        // below.
                        lookData().iapPayloads.addAll(collectionData)
                        for (data in collectionData) {
                            guids.add(data.collectionInfo.collectionGUID)
                        }
                        Single.just(guids)
                    }
        }

        // zip emits once all four sources have succeeded, and the emitted list is built from their
        // results. If any source fails, the returned Single fails.
        return Single.zip(IapCollectionManager.getCollections(),
                Single.just<List<String>>(PreferenceHelper.getInplacePromoteCollection()),
                IapCollectionManager.getPremiumLooks(Arrays.asList(PanelDataCenter.SupportMode.ALL, PanelDataCenter.SupportMode.LIVE)),
                PanelDataCenter.getFavoriteLooks(getSourceTypes()),
                Function4<Collection<IapCollectionPayload>, List<String>, Collection<String>, List<String>, List<String>> { collectionData, inplacePromoteCollection, premiumLooks, favoriteLooks ->
                    lookData().clearLooks()

                    // Collections are first reordered by their position in the in-place promote
                    // list. Unlisted collections come first, so a promote list [B, A] turns
                    // collections [A, C, B] into C, B, A.
                    val guids = ArrayList<String>()
                    (collectionData as MutableList<IapCollectionPayload>).sortWith(PromotionOrderComparator(inplacePromoteCollection))

                    for (data in collectionData) {
                        lookData().iapPayloads.add(data)
                        guids.add(data.collectionInfo.collectionGUID)
                    }

                    // Separates the collections from the premium looks
                    if (!CollectionUtils.isEmpty(premiumLooks) && !CollectionUtils.isEmpty(collectionData)) {
                        // This marker entry appears only when both groups are non-empty. For
                        // example, 2 collections and 3 premium looks give 6 entries, with the
                        // marker at index 2.
                        guids.add("collection_divider")
                    }

                    // Favorites are stored for lookup only and are never added to the emitted
                    // GUIDs.
                    lookData().premiumGuids.addAll(premiumLooks)
                    lookData().favoriteGuids.addAll(favoriteLooks)
                    guids.addAll(premiumLooks)
                    guids
                })
    }

    /**
     * Reports a change when the expected count differs from the downloaded count. For example, 3
     * selected plus 2 premium gives 5, and against 4 downloaded items the result is true. Both
     * lookups block the calling thread.
     */
    override fun checkChanged(): Single<Boolean> {
        val selected = ArrayList(getSelectedGuids())
        val premiumLooks = ArrayList(IapCollectionManager.getPremiumLooks(Arrays.asList(PanelDataCenter.SupportMode.ALL, PanelDataCenter.SupportMode.LIVE)).blockingGet())
        selected.addAll(premiumLooks)

        val newCount = selected.size
        val downloadCount = countDownloadedLooks()
        return Single.just(newCount != downloadCount)
    }

    /**
     * With a purchase, every collection outside the promote list is included, and a promoted
     * collection is included only once it is downloaded. Without a purchase, every promotion
     * payload GUID is included.
     */
    override fun getSelectedGuids(): List<String> {
        val selected = ArrayList<String>()
        val iapInfo = IAPInfo.getInstance()
        if (iapInfo.isPurchased) {
            val collectionPayloads = IapCollectionManager.getCollections().blockingGet()
            val inplacePromoteCollection = PreferenceHelper.getInplacePromoteCollection()
            for (data in collectionPayloads) {
                // The download check blocks, and it runs for every collection, even those whose
                // result is not needed.
                val isDownloaded = IapDownloadChecker.checkDownloaded(data.collectionInfo.collectionGUID).blockingGet()
                // Collections promoted in place are listed only once downloaded
                if (!inplacePromoteCollection.contains(data.collectionInfo.collectionGUID)) {
                    selected.add(data.collectionInfo.collectionGUID)
                    continue
                }

                if (isDownloaded) {
                    selected.add(data.collectionInfo.collectionGUID)
                }
            }
        } else {
            val collectionPayloads = IAPPromotionHelper.getPayloads()
            for (data in collectionPayloads) {
                selected.add(data.collectionInfo.collectionGUID)
            }
        }
        return selected
    }

    /**
     * Only collection and downloaded-look items count, and only when isDownloaded is true. A null
     * item has a null lookType, so it fails both type tests and is skipped before the smart-cast
     * access below.
     */
    private fun countDownloadedLooks(): Int {
        var count = 0
        for (i in 0 until itemCount()) {
            val item = itemAt(i)

            if (item?.lookType != LookType.MAKEUP_COLLECTION && item?.lookType != LookType.DOWNLOADED) {
                continue
            }
            if (item.isDownloaded) {
                count++
            }
        }
        return count
    }

    /**
     * These source types select which favorites loadGuids fetches.
     */
    override fun getSourceTypes(): List<String> {
        return Lists.newArrayList(YMKPrimitiveData.SourceType.MAKEUP_COLLECTION.name,
                YMKPrimitiveData.SourceType.MAKEUP_PREMIUM.name)
    }
}
