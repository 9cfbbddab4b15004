/*
 * A paging panel of premium makeup looks that restores the live camera's current look as its
 * selection and can also select a look collection requested through the host activity's intent. On
 * panel start the intent is checked first. If the collection is already listed it is selected at
 * once. Otherwise an Rx chain checks or downloads it, then selects it on the main thread and
 * subscribes to the look list. Each subscription is registered with addDisposable, the download
 * task is cancelled on back, and failures show a network dialog whose OK is forwarded to the
 * activity.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.paging

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKLiveCamEvent
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.LookNetworkTasks
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IapDownloadChecker
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPWebStoreHelper
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.Factory
import com.pf.common.network.NetworkTaskManager
import com.pf.common.rx.RxSchedulers
import com.pf.common.utility.AccessChecker
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.LiveSettingCtrl
import com.pf.ymk.model.YMKPrimitiveData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import w.dialogs.AlertDialog

class PremiumLookPanel : PagingPanel() {
    private val logTag = "PremiumLookEffectPanel"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The default original look leaves the selection unset, so nothing is preselected.
        if (LiveSettingCtrl.getInstance().usingLookId != "default_original_looks") {
            // If buildLookUrl returns null for the guid, the let block yields null and
            // selectedLook is cleared.
            val selectedLook = LiveSettingCtrl.getInstance().usingLook.guid
                .let { LookSelection(it, buildLookUrl(it) ?: return@let null, false) }
            this.selectedLook = selectedLook
        }
    }

    override fun createMoreClickListener(): View.OnClickListener {
        return View.OnClickListener {
            // The analytics event is sent with the current mode and tab category before the web
            // store opens, and the store is skipped when the fragment has no activity.
            YMKLiveCamEvent(YMKLiveCamEvent.Operation.MORE_PREMIUM, cameraUiInterface.mode, cameraUiInterface.tabCategory).send()
            activity?.let { ActivityHelper.openWebStore(it, IAPWebStoreHelper.getStoreUrl(), "Live") }
        }
    }

    override fun onPanelStart() {
        // The base start runs only when the intent was not taken over. The handler returns false
        // for a null intent, missing extras, an empty extra or a synchronous exception.
        if (!handleDownloadIntent(activity!!.intent)) {
            super.onPanelStart()
        }
    }

    override fun onBackPressed(): Boolean {
        // Cancelling here stops an in-flight collection download once the panel is left.
        downloadTask?.cancel()
        return super.onBackPressed()
    }

    /**
     * Assigned only in the download URL branch of handleDownloadIntent.
     */
    private var downloadTask: LookNetworkTasks.CollectionLoadTask? = null

    private var viewCache: HashMap<Any?, Any?>? = null

    private fun handleDownloadIntent(intent: Intent?): Boolean {
        Log.b(logTag, "[handleDownloadLooksAndUseTemplate]")
        if (intent == null || intent.extras == null) return false

        val consultCollectionId = intent.extras!!.getString("TRY_MAKEUP_COLLECTION", "")
        // The extra is removed before parsing, so a later onPanelStart with the same intent does
        // not handle it again, even if this attempt fails.
        intent.removeExtra("TRY_MAKEUP_COLLECTION")

        if (TextUtils.isEmpty(consultCollectionId)) return false
        try {
            val uri = Uri.parse(consultCollectionId)
            val collectionGuid = uri.getQueryParameter("guid")
            val collectionName: String? = uri.getQueryParameter("LkGuid")
            val collectionDownloadUrl: String? = uri.getQueryParameter("DlUrl")

            if (!TextUtils.isEmpty(collectionGuid)) {
                // A collection already in the list is selected and refreshed synchronously, with
                // no network work.
                val index = lookList.indexOfLook(collectionGuid)
                if (index != -1) {
                    selectedLook = LookSelection(collectionName, collectionGuid, index == -1)
                    refreshRunnable.run()
                } else {
                    // The busy session stays open until doFinally closes it after either success
                    // or error.
                    val busySession = newBusySession()
                    // An already downloaded guid passes straight through. Otherwise the
                    // collection's store metadata is fetched and the payload of its first store
                    // item is checked. Either way, the result is then replaced by whether the look
                    // named by LkGuid is downloaded.
                    val source = IapDownloadChecker.checkDownloaded(collectionGuid!!)
                        .flatMap { isAlreadyDownloaded: Boolean ->
                            if (isAlreadyDownloaded) {
                                Single.just(collectionGuid)
                            } else {
                                Factory.GetMakeupCollection(listOf(collectionGuid))
                                    .build()
                                    .flatMap { IapDownloadChecker.checkPayload(it.storeItems[0].payload).toList() }
                                    .map { collectionGuid }
                            }
                        }
                        .map { PanelDataCenter.isLookDownloaded(collectionName) }
                        .doOnSuccess { PanelDataCenter.observeLookDownloaded(collectionName) }
                    source
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally { busySession.close() }
                        .subscribe({ isDownloaded ->
                               if (isDownloaded) {
                                   // The flag passed to LookSelection is true when the downloaded
                                   // look is not yet in the list.
                                   val currentIndex = lookList.indexOfLook(collectionName)
                                   selectedLook = LookSelection(collectionName, collectionGuid, currentIndex == -1)
                               }
                               // Subscribing to observeLooks lets the list pick up the new look,
                               // and its errors go to the shared error consumer.
                               lookList?.let { addDisposable(it.observeLooks().subscribe(Functions.EMPTY_ACTION, RxSchedulers.ERROR_CONSUMER)) }
                           }
                           ) { _ ->
                            showNetworkErrorDialog()
                        }
                        .let {
                            addDisposable(it)
                        }
                }
            } else {
                // requireNotNull throws IllegalArgumentException, which the catch below turns into
                // the error dialog and a false result.
                requireNotNull(collectionDownloadUrl)
                requireNotNull(collectionName)

                val taskBuilder = LookNetworkTasks.CollectionLoadTaskBuilder
                    .fromUrl(collectionDownloadUrl, collectionName)
                    .priority(NetworkTaskManager.TaskPriority.HIGH)
                    .sourceType(YMKPrimitiveData.SourceType.MAKEUP_PREMIUM)

                downloadTask = taskBuilder.build()
                if (downloadTask != null) {
                    // If the loaded look is available or its collection is ready, the download
                    // task runs. Otherwise the name is registered with addLookGuids and passed on
                    // unchanged. The look resolver is then applied, and the downloaded state is
                    // read.
                    val source = PanelDataCenter.loadLookData(collectionName)
                        .flatMap {
                            if (PanelDataCenter.isLookAvailable(it) ||
                                PanelDataCenter.isCollectionReady(it.guid)) {
                                downloadTask!!.load(true)
                            } else {
                                PanelDataCenter.addLookGuids(listOf(collectionName))
                                Single.just(collectionName)
                            }
                        }
                        .hide()
                        .flatMap { PanelDataCenter.getLookResolver(collectionName, "").apply(it) }
                        .map { PanelDataCenter.isLookDownloaded(collectionName) }
                        .doOnSuccess { PanelDataCenter.observeLookDownloaded(collectionName) }
                    source
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ isDownloaded ->
                               if (isDownloaded) {
                                   val currentIndex = lookList.indexOfLook(collectionName)
                                   selectedLook = LookSelection(collectionName, collectionGuid, currentIndex == -1)
                               }
                               lookList?.let { addDisposable(it.observeLooks().subscribe(Functions.EMPTY_ACTION, RxSchedulers.ERROR_CONSUMER)) }
                           }
                           ) { _ ->
                            showNetworkErrorDialog()
                        }
                        .let(::addDisposable)
                }
            }
        } catch (throwable: Throwable) {
            // Only synchronous failures reach this catch; errors inside the Rx chains go to the
            // subscribe error handlers instead.
            Log.e(logTag, "handleDownloadMakeupCollectionAndUse error", throwable)
            showNetworkErrorDialog()
            return false
        }

        return true
    }

    private fun showNetworkErrorDialog() {
        // Accessibility is checked here and checked again on OK, because the activity may be gone
        // by the time the button is pressed.
        if (AccessChecker.isAccessible(activity)) {
            AlertDialog.Builder(activity!!)
                .withDefaultStyle()
                .setMessage(R.string.network_not_available)
                .setPositiveButton(R.string.dialog_Ok, { _, _ ->
                    if (AccessChecker.isAccessible(activity)) {
                        (activity as BaseFragmentActivity).onNetworkErrorConfirmed()
                    }
                })
                .show()
        }
    }

    override fun isTabSwitchingEnabled(): Boolean {
        // Tab switching stays enabled for this panel in every state.
        return true
    }

    fun clearViewCache() {
        // Safe-call, so this does nothing when the cache was never created.
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is cleared after the base class has torn down the view.
        clearViewCache()
    }
}
