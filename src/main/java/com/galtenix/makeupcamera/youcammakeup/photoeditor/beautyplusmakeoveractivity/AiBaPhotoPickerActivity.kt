/*
 * Lists AiBA sample photos from a brand-specific download folder in a three-column grid and opens
 * the scan screen for the one tapped. On view setup the folder is scanned once for non-empty
 * thumbnail files whose names contain "s.jpg", sorted by path, and each path is wrapped in a
 * PhotoItem for PhotoAdapter. Each view holder loads its file through Glide. A tap maps the
 * holder's adapter position back to its item and launches AiBaPhotoScanActivity with the full-size
 * path and a sample flag. Both the back button and photo taps act only when AccessChecker passes.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ActionUrlHelper
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemAdapter
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase
import com.pf.common.utility.AccessChecker
import java.io.File
import java.util.ArrayList
import java.util.Arrays

class AiBaPhotoPickerActivity : BaseFragmentActivity() {
    private lateinit var backButton: View
    private lateinit var photosDisplayRecyclerView: RecyclerView
    private lateinit var photoAdapter: PhotoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ai_ba_select_photo)
        // view variables
        initViews()

        // navigation
        setupBackButton()
    }

    private fun initViews() {
        backButton = findViewById(R.id.btnBack)
        setupRecyclerView()
        // listImagePaths rescans the disk on every read; it is read just once here.
        setupAdapter(listImagePaths)
    }


    private fun setupBackButton() {
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (AccessChecker.check(this@AiBaPhotoPickerActivity).pass()) {
                    this@AiBaPhotoPickerActivity.finish()
                }
            }
        })
    }

    private fun setupRecyclerView() {
        val layoutManager = GridLayoutManager(this, 3)
        photosDisplayRecyclerView = findViewById<View>(R.id.photosDisplayRecyclerView) as RecyclerView
        // With no item animator, adapter changes redraw cells without animation.
        photosDisplayRecyclerView.itemAnimator = null
        photosDisplayRecyclerView.layoutManager = layoutManager
    }

    private fun setupAdapter(photoPaths: List<String>) {
        photoAdapter = PhotoAdapter(this, buildItems(photoPaths))
        // The DeleteListener interface serves as the tap handler; the holder's adapter position is
        // used to fetch the tapped item's path.
        photoAdapter.setOnItemClickListener(object : ItemHolderBase.DeleteListener {
            override fun onTrigger(holder: ItemHolderBase.BaseViewHolder): Boolean {
                val photoItem = photoAdapter.getItem(holder.adapterPosition)
                launchScanActivity(this@AiBaPhotoPickerActivity, photoItem.imagePath)
                return true
            }
        })
        photosDisplayRecyclerView.adapter = photoAdapter
    }

    /**
     * Returns an empty list when listFiles gives null, for example when the folder does not exist.
     * The filter keeps "look1s.jpg" but drops "look1.jpg" and zero-length or missing files.
     */
    private val listImagePaths: List<String>
        private get() {
            val directory = File(imageDirectory)
            val photoPaths: MutableList<String> = ArrayList()
            val photos = directory.listFiles { dir, fileName -> File(dir, fileName).length() > 0 && fileName.contains("s.jpg") } ?: return photoPaths
            // Files sort by path text, so "a10s.jpg" comes before "a2s.jpg".
            Arrays.sort(photos)
            for (file in photos) {
                photoPaths.add(file.absolutePath)
            }
            return photoPaths
        }

    private fun buildItems(
            photoPaths: List<String>
    ): List<PhotoAdapter.PhotoItem> {
        // build photo items now
        val items: MutableList<PhotoAdapter.PhotoItem> = ArrayList()
        for (photoPath in photoPaths) {
            items.add(PhotoAdapter.PhotoItem(photoPath))
        }
        return items
    }

    class PhotoAdapter(activity: Activity, items: List<PhotoItem>) :
            ItemAdapter<PhotoItem, PhotoAdapter.PhotoViewHolder>(activity, Arrays.asList(*ViewType.values())) {
        init {
            setItems(items)
        }

        enum class ViewType : ItemHolderBase.ViewTypeFactory<PhotoViewHolder> {
            PHOTO {
                public override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): PhotoViewHolder {
                    // Inflates with the parent's context rather than the inflater passed in.
                    val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_aiba_sample_photo, parent, false)
                    return PhotoViewHolder(itemView)
                }
            }
        }

        override fun bindViewHolder(holder: PhotoViewHolder, position: Int) {
            super.bindViewHolder(holder, position)
            val itemView: View = holder.itemView
            // Activated and selected both follow the selection state, so item drawables can react
            // to either one.
            itemView.isActivated = isPositionSelected(position)
            itemView.isSelected = isPositionSelected(position)
            holder.bindImage(activity, getItem(position))
        }

        open class PhotoViewHolder(itemView: View) : ItemHolderBase.BaseViewHolder(itemView) {
            private val imageView: ImageView
            open fun bindImage(activity: Activity, item: PhotoItem) {
                // Decodes in ARGB_8888, center-crops to the cell and caches both source and
                // transformed data on disk.
                val getOptions: RequestOptions = RequestOptions().format(DecodeFormat.PREFER_ARGB_8888).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                Glide.with(activity).asBitmap().load(item.imagePath).apply(getOptions).into(imageView)
            }

            init {
                imageView = itemView.findViewById(R.id.samplePhoto)
            }
        }

        class PhotoItem(val imagePath: String) : ItemAdapter.Item
    }

    companion object {
        /**
         * Evaluated once when the companion object is first initialized, so the brand URL read at
         * that point fixes the folder for the rest of the process.
         */
        private val imageDirectory = DownloadFolderHelper.getDownloadFolder() + "/consultation_promotion_page/" + ActionUrlHelper.getFolderName(ConsultationModeUnit.getBrandSetting().brandUrl) + "/assets/images/aiba/"

        private fun launchScanActivity(activity: Activity, selectedImagePath: String) {
            if (AccessChecker.check(activity).pass()) {
                val intent = Intent(activity, AiBaPhotoScanActivity::class.java)
                // The thumbnail name is mapped to the full-size one, e.g. "look1s.jpg" becomes
                // "look1.jpg"; every occurrence of "s.jpg" in the path is replaced.
                intent.putExtra("AI_BA_IMAGE_PATH", selectedImagePath.replace("s.jpg", ".jpg"))
                intent.putExtra("AI_BA_IS_SAMPLE_PHOTO", true)
                activity.startActivity(intent)
            }
        }
    }
}
