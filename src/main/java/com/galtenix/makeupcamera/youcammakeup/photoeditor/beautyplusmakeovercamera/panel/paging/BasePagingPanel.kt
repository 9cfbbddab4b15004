package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.paging

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IapCollectionManager.IapCollectionPayload
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCameraView
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.LookEffectItem
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemMetadata
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests
import io.reactivex.Single

/**
 * One page of a paging panel: the guids it lists (looks, collections, a divider between them)
 * made into cells.
 */
abstract class BasePagingPanel<T : LookEffectItem.LookItem>(protected val panel: PagingPanel, protected val cameraCtrl: LiveCameraView) {
    abstract val isPagingEnabled: Boolean

    abstract fun loadGuids(): Single<List<String>>

    private val lookData = LookData()
    private val items = ArrayList<LookEffectItem>()

    /** What the page read along with its guids. */
    class LookData {
        val iapPayloads = ArrayList<IapCollectionPayload>()
        val premiumGuids = ArrayList<String>()
        val favoriteGuids = ArrayList<String>()

        fun clearLooks() {
            iapPayloads.clear()
            premiumGuids.clear()
            favoriteGuids.clear()
        }
    }

    fun lookData(): LookData = lookData

    // Whether the page would list something else now than when it was read.
    open fun checkChanged(): Single<Boolean> = Single.just(false)

    open fun getSelectedGuids(): List<String> = emptyList()

    open fun getSourceTypes(): List<String> = emptyList()

    fun itemCount(): Int = items.size

    // The look cell at the position; null for the divider.
    @Suppress("UNCHECKED_CAST")
    fun itemAt(position: Int): T? = items[position] as? LookEffectItem.LookItem as T?

    /**
     * The page's cells: a collection read with the guids shows as one, the divider as a gap, a
     * look the service lists by its item data (its name, picture and source), any other by guid.
     */
    fun load(): Single<List<LookEffectItem>> = loadGuids().flatMap { guids ->
        listedLooks(guids.filter { guid -> guid != COLLECTION_DIVIDER && lookData.iapPayloads.none { it.collectionInfo.collectionGUID == guid } })
                .map { listed -> cells(guids, listed) }
    }

    private fun listedLooks(guids: List<String>): Single<Map<String, MakeupItemMetadata>> {
        if (guids.isEmpty()) {
            return Single.just(emptyMap())
        }
        return NetworkCacheRequests.MakeupItemMetadataCacheRequest(guids).fetch()
                .map { items -> items.associateBy { it.guid } }
                .onErrorReturnItem(emptyMap())
    }

    private fun cells(guids: List<String>, listed: Map<String, MakeupItemMetadata>): List<LookEffectItem> {
        val cells = ArrayList<LookEffectItem>()
        for (guid in guids) {
            val payload = lookData.iapPayloads.firstOrNull { it.collectionInfo.collectionGUID == guid }
            val metadata = listed[guid]
            cells.add(when {
                guid == COLLECTION_DIVIDER -> LookEffectItem.DividerItem()
                payload != null -> LookEffectItem.CollectionLookItem(payload)
                metadata != null -> LookEffectItem.MetadataLookItem(metadata)
                else -> LookEffectItem.GuidLookItem(guid)
            })
        }
        items.clear()
        items.addAll(cells)
        return cells
    }

    companion object {
        const val COLLECTION_DIVIDER = "collection_divider"
    }
}
