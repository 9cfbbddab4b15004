package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.paging

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IapCollectionManager.IapCollectionPayload
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCameraView
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.LookEffectItem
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

    /** The page's cells: a collection read with the guids shows as one, the divider as a gap. */
    fun load(): Single<List<LookEffectItem>> = loadGuids().map { guids ->
        val cells = ArrayList<LookEffectItem>()
        for (guid in guids) {
            val payload = lookData.iapPayloads.firstOrNull { it.collectionInfo.collectionGUID == guid }
            cells.add(when {
                guid == COLLECTION_DIVIDER -> LookEffectItem.DividerItem()
                payload != null -> LookEffectItem.CollectionLookItem(payload)
                else -> LookEffectItem.GuidLookItem(guid)
            })
        }
        items.clear()
        items.addAll(cells)
        cells as List<LookEffectItem>
    }

    companion object {
        const val COLLECTION_DIVIDER = "collection_divider"
    }
}
