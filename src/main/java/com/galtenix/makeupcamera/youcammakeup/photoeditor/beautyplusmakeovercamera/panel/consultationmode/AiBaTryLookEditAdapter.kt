/*
 * Shows recommended looks in the edit screen and applies the chosen one to the photo. Applying
 * starts from a response look id mapped through AibaCache. The look is loaded on an I/O thread,
 * then a Guava future chain downloads any missing parts, prepares its settings and hands them to
 * the shared Stylist. The selected item is checked just before the Stylist step, so a look the
 * user has already moved away from is never applied. On success the id is stored back in AibaCache
 * and the host EditViewActivity is told.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode

import android.app.Activity
import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.LookNetworkTasks
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.AibaCache
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.LookApplyHelper
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity
import com.pf.common.guava.FutureObserver
import com.pf.common.rx.RxSchedulers
import com.pf.common.utility.Log
import com.pf.ymk.model.YMKPrimitiveData
import io.reactivex.functions.Consumer

/**
 * <code>AiBaTryLookEditAdapter</code> is the UI adapter used to show recommended
 * looks
 */
class AiBaTryLookEditAdapter(activity: Activity, items: List<AiBaTryLookAdapter.LookItem>) : AiBaTryLookAdapter(activity, items) {

    /**
     * Casts the adapter's activity on each read, so it only works while the adapter is hosted by
     * an EditViewActivity.
     */
    val editActivity: EditViewActivity
        get() = this.activity as EditViewActivity

    // Loads the downloaded look and applies it, as long as it is still the selected one
    fun applyLook(activity: Activity, lookId: String) {
        // The id passed in is a response id; the locally downloaded look is looked up under the
        // cached mapping instead.
        val downloadedLookId = AibaCache.getLookIdForResponse(lookId)
        Log.b(TAG, "apply look with downloadedLookId: " + downloadedLookId)
        // With any other activity type nothing is loaded or applied.
        if (activity is BaseFragmentActivity) {
            // The busy session closes in doFinally when the Single ends, so it covers loading the
            // look, not the download and apply chain that runs after it.
            val busySession = activity.openBusySession()
            // PanelDataCenter is read on an I/O thread; the result comes back through
            // runOnUiThread, so the future chain starts on the UI thread.
            activity.addDisposable(io.reactivex.Single.fromCallable { PanelDataCenter.getLook(downloadedLookId) }
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.from { activity.runOnUiThread(it) })
                    .doFinally(busySession::close)
                    .subscribe(Consumer<YMKPrimitiveData.Look> { look ->
                        FutureObserver.of(LookNetworkTasks.checkLookAndDownloadMissingComponent(look))
                                .transformAsync(AsyncFunction<YMKPrimitiveData.Look, DataEditCenter> { input ->
                                    LookApplyHelper.prepareOriginalLookSettingAsync(input?.guid)
                                })
                                .transformAsync(AsyncFunction<DataEditCenter, BeautifierTaskInfo> { input ->
                                    if (selectedItem?.lookId == lookId) {
                                        // Builds the Stylist request from the prepared settings at
                                        // default intensity, with all effects, the look guid and
                                        // history recording, and reports through the Stylist's
                                        // history callback.
                                        val style = Stylist.StylistRequest.StylistRequestBuilder(
                                                LookApplyHelper.applyDefaultIntensity(input),
                                                BeautifierTaskInfo.builder().withLook().withAllEffects().lookGuid(lookId).withHistory().build()
                                        ).setCallback(Stylist.getInstance().historyCallback).build()
                                        Stylist.getInstance().apply(style)
                                    } else {
                                        // A cancelled future makes the chain end in onFailure with
                                        // a cancellation, which is logged like any other failure.
                                        Futures.immediateCancelledFuture()
                                    }
                                })
                                .addCallback(object : FutureCallback<BeautifierTaskInfo> {
                                    override fun onSuccess(info: BeautifierTaskInfo?) {
                                        // A null result is dropped without updating the cache or
                                        // the activity.
                                        if (info != null) {
                                            // Records the applied look so the fragment can return
                                            // to it when a later load fails.
                                            AibaCache.setLookId(lookId)
                                            editActivity.onLookApplied(info)
                                        }
                                    }

                                    // Download, preparation and apply errors all arrive here and
                                    // are only logged.
                                    override fun onFailure(t: Throwable) {
                                        Log.e(TAG, "apply look failed", t)
                                    }
                                })
                    }, RxSchedulers.ERROR_CONSUMER))
        }
    }

    companion object {

        private const val TAG = "AiBaTryLookEditAdapter"
    }
}
