/*
 * Backs a RecyclerView of suggested looks (image plus match percentage) and runs the
 * download-and-apply pipeline for the chosen look. loadLook maps the response look id through
 * AibaCache, downloads the look's zip when it is not yet stored, and reports progress on the UI
 * thread to a DownloadProgressListener; RecyclerViewProgressListener routes that progress to the
 * row whose lookId matches. After parsing, TemplateParseCallback stores the mapping from response
 * id to template id, which applyLook later reads to find the stored look. applyLook then prepares,
 * decodes and applies that look to the camera session, but only if the same item is still current,
 * and records the applied id and name.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode

import android.annotation.SuppressLint
import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.AibaCache
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemAdapter
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ViewTypeAdapter
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.AiBaTryLookCameraCtrl
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.LookEffectPanel
import com.pf.common.guava.FluentFuture
import com.pf.common.network.Downloader
import com.pf.common.network.NetworkTaskManager
import com.pf.common.rx.RxSchedulers
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.ApplyEffectCtrl
import com.pf.ymk.model.YMKPrimitiveData
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * Uses a single view type; the list given here becomes the adapter's items.
 */
open class AiBaTryLookAdapter(activity: Activity, items: List<LookItem>) :
    ItemAdapter<AiBaTryLookAdapter.LookItem, AiBaTryLookAdapter.LookViewHolder>(
        activity,
        ViewType.values().toList()
    ) {

    init {
        this.items = items
    }

    /**
     * Passed to the base adapter as the list of view types; each value's ordinal serves as the
     * RecyclerView view type id.
     */
    enum class ViewType : ViewTypeAdapter.ViewTypeFactory<LookViewHolder> {
        LOOK {
            override fun createViewHolder(inflater: LayoutInflater, group: ViewGroup): LookViewHolder {
                // Inflates with the parent's context; the given inflater is not used
                val itemView = LayoutInflater.from(group.context)
                    .inflate(R.layout.item_ai_ba_try_look, group, false)
                return LookViewHolder(itemView)
            }
        }
    }

    /**
     * Every row uses the LOOK ordinal, so all rows share one layout.
     */
    override fun getItemViewType(position: Int): Int {
        return ViewType.LOOK.ordinal
    }

    /**
     * Sets both activated and selected from the selection state, so the row's drawables can react
     * to either.
     */
    override fun onBindViewHolder(holder: LookViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.itemView.isActivated = isSelected(position)
        holder.itemView.isSelected = isSelected(position)
        holder.bind(getItem(position))
    }

    /**
     * Emits the original lookId on the main thread once the look is stored locally. There is no
     * subscribeOn, so the first lookup runs on the subscribing thread. A null from getLook ends
     * the stream with an error, as RxJava 2 fromCallable requires.
     */
    fun loadLook(activity: Activity, lookId: String, zipUrl: String, downloadProgressListener: DownloadProgressListener): Single<String> {
        if (activity is BaseFragmentActivity) {
            return Observable.fromCallable { PanelDataCenter.getLook(AibaCache.getLookIdForResponse(lookId)) }
                .flatMapSingle { look: YMKPrimitiveData.Look -> resolveLook(activity, lookId, zipUrl, downloadProgressListener, look) }
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(CompleteAction(downloadProgressListener))
        } else {
            // This path never calls hideProgress.
            return Single.error(Throwable("activity isn't BaseFragmentActivity"))
        }
    }

    /**
     * Looks the look up by its downloaded id but passes the original lookId on. configureLook
     * compares that id with the current item, and showResult stores it. Non-BaseFragmentActivity
     * callers get no effect and no error.
     */
    fun applyLook(activity: Activity, aiBaTryLookCameraCtrl: AiBaTryLookCameraCtrl, lookId: String) {
        val downloadedLookId = AibaCache.getLookIdForResponse(lookId)
        Log.debug(TAG, "apply look with downloadedLookId: $downloadedLookId")
        if (activity is BaseFragmentActivity) {
            // The busy session is closed in doFinally, and the subscription is registered with the
            // activity so it can be disposed with it.
            val session = activity.openBusySession()
            activity.addDisposable(
                Single.fromCallable { PanelDataCenter.getLook(downloadedLookId) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(session::close)
                    .subscribe(
                        Consumer<YMKPrimitiveData.Look> { look ->
                            applyEffect(aiBaTryLookCameraCtrl, lookId, look)
                        },
                        RxSchedulers.ERROR_CONSUMER
                    )
            )
        }
    }

    /**
     * Each transformAsync stage runs only if the previous one succeeded. A failure or cancellation
     * at any stage reaches onFailure and is only logged.
     */
    private fun applyEffect(aiBaTryLookCameraCtrl: AiBaTryLookCameraCtrl, lookId: String, look: YMKPrimitiveData.Look) {
        val applyLookTask = DownloadMakeupHelper.prepareLook(look)
        FluentFuture.from(applyLookTask)
            .transformAsync { decodeLook(aiBaTryLookCameraCtrl, look) }
            .transformAsync { result -> configureLook(aiBaTryLookCameraCtrl, lookId, result) }
            .addCallback(
                object : FutureCallback<ApplyEffectCtrl.ApplyResult?> {
                    override fun onSuccess(result: ApplyEffectCtrl.ApplyResult?) {
                        showResult(result)
                    }

                    override fun onFailure(t: Throwable) {
                        Log.e(TAG, "apply look failed", t)
                    }

                    private fun showResult(result: ApplyEffectCtrl.ApplyResult?) {
                        // A null result records nothing and leaves the look name unchanged.
                        if (result != null) {
                            AibaCache.setLookId(lookId)
                            // The displayed name comes from the guid of the look actually applied,
                            // not from lookId.
                            val currentLook = PanelDataCenter.getLookInfoNow(result.look.guid).name
                            aiBaTryLookCameraCtrl.setLookName(currentLook)
                        }
                    }
                }
            )
    }

    /**
     * Decodes against the camera session's own effect controller.
     */
    private fun decodeLook(aiBaTryLookCameraCtrl: AiBaTryLookCameraCtrl, look: YMKPrimitiveData.Look) =
        LookEffectPanel.decodeLook(aiBaTryLookCameraCtrl.cameraSession.getApplyEffectCtrl(), look)

    // Applies the decoded look only if it is still the current item
    private fun configureLook(
        aiBaTryLookCameraCtrl: AiBaTryLookCameraCtrl,
        lookId: String,
        input: ApplyEffectCtrl.ApplyResult?
    ): ListenableFuture<ApplyEffectCtrl.ApplyResult?> =
        if (currentItem?.lookId == lookId) {
            val session = aiBaTryLookCameraCtrl.cameraSession
            FluentFuture.from(session.apply(input!!))
        } else {
            Futures.immediateCancelledFuture()
        }

    private fun resolveLook(
        activity: Activity,
        lookId: String,
        zipUrl: String,
        downloadProgressListener: DownloadProgressListener,
        look: YMKPrimitiveData.Look
    ): Single<String> {
        // Downloads only when no look with this guid is stored; both branches emit the same
        // lookId.
        return if (!PanelDataCenter.hasLook(look.guid)) {
            downloadLook(activity, lookId, zipUrl, downloadProgressListener)
        } else {
            Single.just(lookId)
        }
    }

    /**
     * The builder is given a progress consumer, a parse callback that records the id mapping, and
     * high network priority.
     */
    fun downloadLook(activity: Activity, lookId: String, zipUrl: String, downloadProgressListener: DownloadProgressListener): Single<String> {
        return DownloadMakeupHelper.CollectionLoadTaskBuilder.create(zipUrl, lookId)
            .setProgressConsumer(DownloadProgressConsumer(activity, downloadProgressListener))
            .setParseCallback(TemplateParseCallback(lookId))
            .setPriority(NetworkTaskManager.TaskPriority.HIGH)
            .build().download(true)
    }

    /**
     * Used by doFinally so the listener is hidden on every way the stream ends.
     */
    private class CompleteAction(private val listener: DownloadProgressListener) : Action {
        override fun run() {
            listener.hideProgress()
        }
    }

    /**
     * Only the first parsed look's id is stored. A null or empty result stores nothing, so later
     * lookups by this lookId are not redirected.
     */
    private class TemplateParseCallback(private val lookId: String) : DownloadMakeupHelper.ParseCallback {
        override fun onFinishedParsing(result: TemplateUtils.ProcessResult?) {
            if (result != null && !CollectionUtils.isEmpty(result.lookInfos)) {
                val templateLookId = result.lookInfos[0].lookId
                AibaCache.putLookId(lookId, templateLookId)
            }
        }
    }

    /**
     * Progress callbacks may arrive off the main thread, so each update is posted to the UI
     * thread. Null infos are dropped.
     */
    private class DownloadProgressConsumer(private val activity: Activity, private val listener: DownloadProgressListener) :
        Consumer<Downloader.ProgressInfo?> {
        override fun accept(info: Downloader.ProgressInfo?) {
            if (info != null) {
                val progress = info.progress
                activity.runOnUiThread(ProgressRunnable(progress, this))
            }
        }

        /**
         * Keeps the consumer so it can reach that consumer's private listener.
         */
        private class ProgressRunnable(val progress: Double, val consumer: DownloadProgressConsumer) : Runnable {
            override fun run() {
                consumer.listener.updateProgress(progress)
            }
        }
    }

    /**
     * Inner so it can call indexOfLook. The weak reference keeps a running download from holding
     * the RecyclerView. The row is searched by lookId on every call because its position can
     * change during the download.
     */
    inner class RecyclerViewProgressListener(
        private val recyclerViewRef: WeakReference<RecyclerView>,
        private val lookId: String) : DownloadProgressListener {

        override fun updateProgress(progress: Double) {
            // Scales a fraction to a percentage, for example 0.42 times 100 gives 42.
            // LookViewHolder.updateProgress ignores results outside 0..100.
            findLookViewHolder()?.updateProgress((progress * 100).toInt())
        }

        override fun hideProgress() {
            findLookViewHolder()?.setProgressVisible(false)
        }

        private fun findLookViewHolder(): LookViewHolder? {
            val rv = recyclerViewRef.get()
            // If the look is gone (index -1) or its row is off screen, no holder is found and the
            // update is dropped.
            return rv?.let { it.findViewHolderForAdapterPosition(indexOfLook(lookId)) as LookViewHolder? }
        }
    }

    /**
     * The layout must contain all four ids, or construction throws.
     */
    class LookViewHolder(itemView: View) : ViewTypeAdapter.BaseViewHolder(itemView) {
        private val lookImage = itemView.findViewById<ImageView>(R.id.similarLookImage)!!
        private val percentText = itemView.findViewById<TextView>(R.id.similarPercentText)!!
        private val progressContainer = itemView.findViewById<View>(R.id.progressBarContainer)!!
        private val progressBar = itemView.findViewById<ProgressBar>(R.id.progressBar)!!

        override fun onSetupListeners(position: Int) {
            // Clicks arriving after the holder lost its adapter position, for example during
            // removal, are ignored.
            itemView.setOnClickListener {
                // Ignore clicks on a holder without a valid position
                if (adapterPosition < 0) {
                    return@setOnClickListener
                }
                onClick()
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(item: LookItem) {
            // Recycled holders may still show another row's download progress, so the progress is
            // cleared first.
            resetProgress()
            Glide.with(lookImage)
                .load(item.imageUrl)
                .apply(RequestOptions().placeholder(R.drawable.store_natural_default))
                .into(lookImage)
            // A percent of 87, for example, shows as "87%".
            percentText.text = "${item.percent}%"
        }

        fun setProgressVisible(visible: Boolean) {
            progressContainer.visibility = if (visible) View.VISIBLE else View.GONE
        }

        fun updateProgress(progress: Int) {
            // The container is made visible on the first in-range update, so a row can show
            // progress that started before it was bound.
            if (progress in 0..100) {
                if (progressContainer.visibility != View.VISIBLE) {
                    setProgressVisible(true)
                }
                progressBar.progress = progress
            }
        }

        private fun resetProgress() {
            setProgressVisible(false)
            progressBar.progress = 0
        }
    }

    /**
     * Every field defaults to an empty value.
     */
    class LookItem(
        val lookId: String = "",
        val imageUrl: String = "",
        val percent: Int = 0,
        val zipUrl: String = "") : ItemAdapter.Item

    /**
     * updateProgress takes a fraction, which RecyclerViewProgressListener scales to 0..100;
     * hideProgress is called once when loadLook finishes.
     */
    interface DownloadProgressListener {
        fun updateProgress(progress: Double)
        fun hideProgress()
    }

    companion object {
        private const val TAG = "AiBaTryLookAdapter"
    }

    /**
     * Linear scan that returns the first match, or -1 when no item has this lookId.
     */
    fun indexOfLook(lookId: String): Int {
        return (0 until itemCount).firstOrNull { getItem(it).lookId == lookId } ?: -1
    }
}
