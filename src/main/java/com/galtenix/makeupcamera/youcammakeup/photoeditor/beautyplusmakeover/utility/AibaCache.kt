/*
 * Keeps one process-wide set of state for the aiba flow in a companion object: the current
 * AibaResponse, the selected look id, a map from response ids to look ids, and a main and a
 * secondary bitmap. loadBitmap fetches an image through Glide on the io scheduler and stores a
 * copy of it as the main bitmap. saveBitmapToFile writes JPEGs into an aiba subfolder of the temp
 * folder. clearResources tears all of this down, first deleting every look recorded in the map and
 * only then resetting the response, map, files and bitmaps.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.AibaResponse
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.TempFolderHelper
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter
import com.pf.common.utility.BitmapFileUtils
import com.pf.common.utility.FileUtils
import com.pf.common.utility.Log
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale

class AibaCache {

    companion object {
        /**
         * The value response starts with and is reset to by clearResources.
         */
        val defaultResponse: AibaResponse = AibaResponse()

        private var tag: String = "AiBaUtils"
        /**
         * Computed once, when the companion is initialised, from the temp folder path.
         */
        private val cacheDir = TempFolderHelper.getTempFolderPath() + "/aiba/"
        /**
         * Insertion ordered; its values are the looks handed to PanelDataCenter.deleteLooks on
         * clear.
         */
        private val lookIdMap: MutableMap<String, String> = LinkedHashMap()
        private var response: AibaResponse = defaultResponse
        private var mainBitmap: Bitmap? = null
        private var secondaryBitmap: Bitmap? = null
        private var lookId = ""

        @JvmStatic
        fun loadBitmap(context: Context, imageUrl: String): Single<Bitmap> {
            // Single.fromFuture blocks until Glide's future finishes, and subscribeOn(io) keeps
            // that wait off the main thread. Both listener methods return false, so Glide goes on
            // with its normal handling; a failed load reaches subscribers as an error and leaves
            // mainBitmap unchanged.
            return Single.fromFuture(
                Glide.with(context).asBitmap().load(imageUrl).listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>,
                        isFirstResource: Boolean
                    ): Boolean {
                        Log.e(tag, "onLoadFailed: ", e)
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        model: Any?,
                        target: Target<Bitmap>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        Log.debug(tag, "onResourceReady")
                        return false
                    }

                }).submit()
            )
                .subscribeOn(Schedulers.io())
                .doOnSuccess { bitmap ->
                    if (bitmap != null) {
                        // Only a successful load replaces the cached main bitmap. A copy is kept so
                        // the bitmap held by Glide's cache is never recycled here.
                        setMainBitmap(bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false))
                    }
                }
        }

        fun getResponse(): AibaResponse {
            return response
        }

        fun setResponse(response: AibaResponse) {
            this.response = response
        }

        fun setSecondaryBitmap(bitmap: Bitmap) {
            secondaryBitmap = bitmap
        }

        fun getSecondaryBitmap(): Bitmap? {
            return secondaryBitmap
        }

        @JvmStatic
        fun getMainBitmap(): Bitmap? {
            return mainBitmap
        }

        @JvmStatic
        fun getCurrentLookName(): String {
            // Look ids are compared as strings, so a lookId of "12" matches a look whose id is 12.
            // The result is the prefix joined to the name, for example "A-" and "Rose" give
            // "A-Rose". No match gives an empty string.
            val look = response.looks.firstOrNull { lookId == "${it.id}" }
            return if (look != null) {
                response.prefix + look.name
            } else ""
        }

        fun getLookId(): String {
            return lookId
        }

        fun setLookId(lookId: String) {
            this.lookId = lookId
        }

        fun saveBitmapToFile(image: Bitmap): String {
            // A recycled bitmap gives an empty path, and no file is written.
            if (image.isRecycled) {
                return ""
            }

            // Locale.US keeps the millisecond timestamp in ASCII digits whatever the device locale
            // is.
            val df = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US)
            val nowTime = df.format(System.currentTimeMillis())

            val path = File(cacheDir)
            // Recreates the folder, along with any missing parents, after clearCacheDir has
            // removed it.
            if (!path.exists()) {
                path.mkdirs()
            }

            val fileName = "$nowTime.jpg"
            val file = File(path, fileName)

            BitmapFileUtils.save(image, Bitmap.CompressFormat.JPEG, file.absolutePath)
            return file.absolutePath
        }

        fun clearCacheDir() {
            // Deletes the whole aiba folder with every saved JPEG in it.
            FileUtils.deleteRecursively(File(cacheDir))
        }

        private fun removeLookIds(): Completable {
            // The values are copied into a new list, and lookIdMap itself is cleared only after
            // this Completable completes.
            return PanelDataCenter.deleteLooks(ArrayList<String>(lookIdMap.values))
        }

        fun getLookIdForResponse(responseId: String): String? {
            // An unknown response id gives an empty string rather than null.
            return if (lookIdMap.containsKey(responseId)) {
                lookIdMap[responseId]
            } else ""
        }

        fun putLookId(responseId: String, lookId: String) {
            // A second call with the same response id replaces the earlier look id, so only the
            // last one is deleted by clearResources.
            lookIdMap[responseId] = lookId
        }

        // Deletes the stored looks first, then resets the cached response, ids, files and bitmaps
        @JvmStatic
        @SuppressLint("CheckResult")
        fun clearResources(onFinally: Action) {
            // If deleteLooks fails, andThen skips the reset block and all cached state is kept.
            // onFinally still runs on success and on error. Because doFinally comes before
            // observeOn, onFinally is not moved to the main thread.
            removeLookIds()
                .andThen(Completable.fromRunnable {
                    response = defaultResponse
                    lookIdMap.clear()
                    clearCacheDir()
                    // The main bitmap is a copy made in loadBitmap. The secondary bitmap is the
                    // caller's own object, so any holder of either one must not draw it after
                    // this.
                    mainBitmap?.recycle()
                    mainBitmap = null
                    secondaryBitmap?.recycle()
                    secondaryBitmap = null
                })
                .doFinally(onFinally)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { Log.debug(tag, "cleanResources completed.") },
                    { error -> Log.e(tag, "cleanResources failed: ", error) }
                )
        }

        /**
         * Only loadBitmap sets the main bitmap.
         */
        private fun setMainBitmap(bitmap: Bitmap?) {
            mainBitmap = bitmap
        }
    }
}
