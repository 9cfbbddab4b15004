/*
 * Shows favorite looks in a look panel that can never enter edit mode, and reports favorite totals
 * each time the panel resumes. On resume the favorite GUIDs are loaded and each look is counted by
 * its source type. The counts are then logged and sent as a tab-page-show event on the main
 * thread. The subscription is passed to addDisposable, and failures go to a logger instead of the
 * event.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel

import android.os.Bundle
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKLiveCamEvent
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter
import com.pf.common.utility.Log
import com.pf.ymk.model.YMKPrimitiveData
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The favorite look panel.
 */
class FavoriteLookEffectPanel : LookEffectPanel() {

    companion object {
        private const val TAG = "FavoriteLookEffectPanel"
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initPanel()
    }

    override fun onResume() {
        super.onResume()
        loadFavoriteCounts()
    }

    override fun setEditable(editable: Boolean) {
        // The argument is ignored and super always receives false, so this panel cannot be
        // switched into edit mode.
        super.setEditable(false)
    }

    private fun loadFavoriteCounts() {
        // Each look with a CUSTOM source type counts as the user's own and any other as a pf look,
        // so the two totals always add up to favoriteTotal; for example, three GUIDs with one
        // CUSTOM look give (3, 2, 1).
        this.addDisposable(PanelDataCenter.getMakeupCamFavoriteLookGuids().flatMap(io.reactivex.functions.Function<List<String>, io.reactivex.Single<LookCounts>> { guids ->
            val favoriteTotal = guids.size
            var pfLookTotal = 0
            var myLookTotal = 0
            for (guid in guids) {
                val look = PanelDataCenter.getLookAssertWorkerThread(guid)
                if (look.getSourceType() == YMKPrimitiveData.SourceType.CUSTOM) {
                    ++myLookTotal
                } else {
                    ++pfLookTotal
                }
            }
            io.reactivex.Single.just(LookCounts(favoriteTotal, pfLookTotal, myLookTotal))
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(io.reactivex.functions.Consumer<LookCounts> { counts ->
            Log.debug(TAG,
                    "getMakeupCamFavoriteLookGuids succeed with favoriteTotal: " + counts.favoriteTotal +
                    ", pfLookTotal: " + counts.pfLookTotal +
                    ", myLookTotal: " + counts.myLookTotal)
            // Mode and tab category are read from mCameraUiInterface when the counts arrive on the
            // main thread, not when loading began.
            YMKLiveCamEvent(YMKLiveCamEvent.Operation.TAB_PAGE_SHOW, mCameraUiInterface.getMode(), mCameraUiInterface.getTabCategory()).lookTotals(counts.favoriteTotal, counts.pfLookTotal, counts.myLookTotal).send()
        }, ErrorLogger))
    }

    /**
     * Holds the three totals so they can be passed together from the counting step to the
     * main-thread consumer.
     */
    private inner class LookCounts internal constructor(val favoriteTotal: Int, val pfLookTotal: Int, val myLookTotal: Int)

    override fun isFavoritePanel(): Boolean = true

    private object ErrorLogger : io.reactivex.functions.Consumer<Any> {
        override fun accept(e: Any) {
            // Only the error path of subscribe calls this, and it passes a Throwable, so the cast
            // holds.
            logError(e as Throwable)
        }

        private fun logError(e: Throwable) {
            Log.e(TAG, "getMakeupCamFavoriteLookGuids error: ", e)
        }
    }

    private var mViewCache: HashMap<Any, Any>? = null

    fun clearViewCache() {
        // Clears entries only when the map exists; the map itself is kept, not set back to null.
        if (mViewCache != null) {
            mViewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
