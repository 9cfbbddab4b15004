/*
 * Paging look panel whose GUIDs come from PanelDataCenter's makeup look list, sorted into natural
 * string order by GuidListSorter.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.paging

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCameraView
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.LookEffectItem
import io.reactivex.Single

class MakeupLookGuidPanel(panel: PagingPanel, cameraCtrl: LiveCameraView) : BasePagingPanel<LookEffectItem.LookItem>(panel, cameraCtrl) {
    override val isPagingEnabled: Boolean
        get() = true

    override fun loadGuids(): Single<List<String>> {
        // The sort is in place, so the emitted list itself is reordered.
        return PanelDataCenter.getMakeupLookGuids().map(GuidListSorter)
    }
}
