/*
 * Shows a list of pattern thumbnails, one per PrimitivePattern, with a single PATTERN view type.
 * The items are set once at construction. On bind, the adapter marks the row selected and
 * activated from its selection state, then the holder hides its extra icons and loads the
 * thumbnail with Glide. Asset paths are loaded as file-scheme URIs, and other paths are loaded as
 * files keyed by their modification time.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.signature.ObjectKey
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemAdapter
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase
import com.pf.common.glide.module.GlideApp
import com.pf.common.utility.AssetUtils
import com.pf.common.utility.ViewGroupHelper
import com.pf.ymk.model.YMKPrimitiveData
import java.io.File
import java.util.Arrays

/**
 * ViewType.values() is passed as the view-type list, so PATTERN.ordinal (0) is also its index in
 * that list.
 */
class AIPatternAdapter(activity: Activity, items: List<AIPatternAdapter.PatternItem>) : ItemAdapter<AIPatternAdapter.PatternItem, AIPatternAdapter.PatternViewHolder>(activity, AIPatternAdapter.ViewType.values().toList()) {

    init {
        setItems(items)
    }

    override fun getItemViewType(position: Int): Int = ViewType.PATTERN.ordinal

    enum class ViewType : ItemHolderBase.ViewTypeFactory<PatternViewHolder> {
        PATTERN {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): PatternViewHolder = createPatternViewHolder(inflater, parent)
        };

        /**
         * The view is inflated from the parent's context, not the given inflater, and attachToRoot
         * is false, so the parent's layout params are used without adding the view to the parent.
         */
        fun createPatternViewHolder(inflater: LayoutInflater, parent: ViewGroup): PatternViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pattern, parent, false)
            return PatternViewHolder(view)
        }
    }


    class PatternViewHolder(itemView: View) : ItemHolderBase.BaseViewHolder(itemView) {
        /**
         * A missing view id throws when the holder is created, because each of the four lookups is
         * forced non-null.
         */
        private val templateImageView: ImageView = itemView.findViewById<ImageView>(R.id.panel_beautify_template_button_image)!!
        private val newIconView: ImageView = itemView.findViewById<ImageView>(R.id.panel_beautify_template_new_icon)!!
        private val closeIconView: ImageView = itemView.findViewById<View>(R.id.panel_beautify_template_close_icon) as ImageView
        private val buttonContainer: View = itemView.findViewById<View>(R.id.item_button_container)!!

        fun bind(item: PatternItem) {
            // The new icon, close icon and button container are hidden on every bind, so no
            // earlier state of a reused holder stays visible.
            ViewGroupHelper.of(newIconView, closeIconView, buttonContainer).setVisibility(View.GONE)
            val glide = GlideApp.with(itemView)
            val pth = item.pattern.getThumbnail()
            (if (AssetUtils.isAssetPath(pth)) {
                glide
                        .load(Uri.parse(AssetUtils.assetsToFileScheme(pth)))
            } else {
                // The file's lastModified time is the cache signature, so a changed file on the
                // same path loads fresh, and a missing file gives 0.
                val file = File(pth)
                glide
                        .load(file)
                        .signature(ObjectKey(file.lastModified()))
            })
                    .into(templateImageView)
        }
    }

    override fun bindItem(holder: PatternViewHolder, position: Int) {
        super.bindItem(holder, position)
        val view = holder.itemView
        // Both states come from isSelected, so selectors keyed on either activated or selected
        // show the same choice.
        view.isActivated = isSelected(position)
        view.isSelected = isSelected(position)
        val item = getItem(position)
        holder.bind(item as PatternItem)
    }

    /**
     * Wraps one PrimitivePattern as an adapter item; bind reads its thumbnail path.
     */
    class PatternItem(val pattern: YMKPrimitiveData.PrimitivePattern) : ItemAdapter.Item
}
