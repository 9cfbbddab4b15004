/*
 * Builds the favorite-look list for a look panel: the saved favorite GUIDs arrive as a Single and
 * are mapped, in their original order, into look items. Shop looks become metadata items and every
 * other GUID becomes a GUID item. Shop looks whose metadata cannot be found are dropped.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemMetadata
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.event.shop.ShopLooks
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCameraView

class FavoriteLookEffectLoader(panel: LookEffectPanel, cameraCtrl: LiveCameraView) : LookEffectLoader<LookEffectItem.LookItem>(panel, cameraCtrl) {
    /**
     * The GUID list from PanelDataCenter is turned into look items by LookItemMapper, and errors
     * from the source Single pass through map unchanged.
     */
    protected override fun loadLooks(): io.reactivex.Single<List<LookEffectItem.LookItem>> = PanelDataCenter.getMakeupCamFavoriteLookGuids().map(LookItemMapper)

    protected override fun isCacheable(): Boolean = true

    private object LookItemMapper : io.reactivex.functions.Function<List<String>, List<LookEffectItem.LookItem>> {
        override fun apply(lookGUIDs: List<String>): List<LookEffectItem.LookItem> = toLookItems(lookGUIDs)

        private fun toLookItems(lookGUIDs: List<String>): ArrayList<LookEffectItem.LookItem> {
            checkNotNull(lookGUIDs)
            val list = ArrayList<LookEffectItem.LookItem>()
            // This is read once per call, so the same shop setting applies to every GUID in the
            // list; because `and` does not short-circuit, ShopLooks.contains is evaluated for each
            // GUID either way.
            val shopModelReady = ShopLooks.isEnabled()
            for (guid in lookGUIDs) {
                // Shop looks are shown from their metadata, all others by GUID.
                if (shopModelReady and ShopLooks.contains(guid)) {
                    // EMPTY is both the default and the marker tested below by identity, so a look
                    // is skipped only when getMetadata returns that same instance; with shop looks
                    // enabled and GUIDs [a, b], where a is a shop look with metadata and b is not,
                    // the result is [MetadataLookItem, GuidLookItem(b)].
                    val makeupItemMetadata = ShopLooks.getMetadata(guid, MakeupItemMetadata.EMPTY)
                    // Skip shop looks without metadata.
                    if (makeupItemMetadata === MakeupItemMetadata.EMPTY) {
                        continue
                    }
                    list.add(LookEffectItem.MetadataLookItem(makeupItemMetadata))
                } else {
                    list.add(LookEffectItem.GuidLookItem(guid))
                }
            }
            return list
        }
    }
}
