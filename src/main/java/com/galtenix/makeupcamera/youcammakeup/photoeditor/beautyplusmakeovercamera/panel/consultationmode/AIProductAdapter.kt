/*
 * Supplies the rows of a product list. Each row shows a product name, a Glide-loaded thumbnail
 * with a colour transformation, and colour swatches. The adapter picks a row layout from the
 * item's beauty mode and colour count. It also works out a background shape from whether the
 * neighbouring positions are selected, and hands both to ColorViewHolder.bind. bind fills one to
 * three eye-shadow swatches, or a single colour view, and for lipstick adds a pattern mask that is
 * tinted with a palette colour when the pattern is holographic. The constructor's colorMap is
 * shared by every row and decides which swatches show a shimmer texture.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.google.common.base.Function
import com.google.common.cache.CacheBuilder
import com.google.common.cache.CacheLoader
import com.google.common.cache.LoadingCache
import com.makeramen.roundedimageview.RoundedImageView
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.YmkDatabase.PatternPaletteInfo
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.YmkDatabase.PatternPaletteInfo.PatternPalette
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ColorTemplateLoader
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemAdapter
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase
import com.pf.common.glide.transformation.ColorTransformation
import com.pf.common.utility.Log
import com.pf.common.utility.ResourceUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKPrimitiveData
import w.RoundedColorView
import w.TintableImageView

/**
 * The ViewType values are passed in declaration order, so an item's view type, which is a ViewType
 * ordinal, selects the matching factory in that list.
 */
class AIProductAdapter(
    activity: Activity,
    items: List<ProductItem>,
    private var colorMap: HashMap<String, YMKPrimitiveData.ColorValues>) :
        ItemAdapter<AIProductAdapter.ProductItem, AIProductAdapter.ColorViewHolder>(activity, AIProductAdapter.ViewType.values().toList()) {

    init {
        setItems(items)
    }

    /**
     * Delegates to the item, so the layout depends only on the item's beauty mode and colour
     * count, never on selection.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).viewType();
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Activated and selected are both set from the same selection state, so either state in
        // the row's drawables reflects it.
        holder.itemView.setActivated(isSelected(position))
        holder.itemView.setSelected(isSelected(position))
        holder.bind(getItem(position), backgroundType(position), colorMap, ColorTemplateLoader.getInstance(activity))
    }

    /**
     * Joins runs of adjacent selected items into one visual strip. For example, with positions 2,
     * 3 and 4 selected, 2 gets LEFT, 3 gets MIDDLE and 4 gets RIGHT. A selected item with no
     * selected neighbour, or any unselected item, gets SINGLE. The neighbour indices can be -1 or
     * one past the end, and are passed to isSelected as they are.
     */
    private fun backgroundType(position: Int): BackgroundType {
        val leftIdx = position -1
        val rightIdx = position +1
        return if (! isSelected(position)) {
            BackgroundType.SINGLE
        } else if (isSelected(leftIdx) && isSelected(rightIdx)) {
            BackgroundType.MIDDLE
        } else if (isSelected(leftIdx) && !isSelected(rightIdx)) {
            BackgroundType.RIGHT
        } else if (!isSelected(leftIdx) && isSelected(rightIdx)) {
            BackgroundType.LEFT
        } else {
            BackgroundType.SINGLE
        }
    }

    /**
     * Each constant inflates its own layout from the parent's context and ignores the inflater
     * argument. The layouts differ in which swatch views they contain (color1 to color3,
     * colorItemColor), and bind looks those ids up.
     */
    enum class ViewType: ItemHolderBase.ViewTypeFactory<ColorViewHolder> {
        ONE_COLOR {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): AIProductAdapter.ColorViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ai_product_color, parent, false)
                return AIProductAdapter.ColorViewHolder(view)
            }
        },
        MULTI_COLOR_1 {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): AIProductAdapter.ColorViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ai_product_color_eyeshadow_1_color, parent, false)
                return AIProductAdapter.ColorViewHolder(view)
            }
        },
        MULTI_COLOR_2 {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): AIProductAdapter.ColorViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ai_product_color_eyeshadow_2_color, parent, false)
                return AIProductAdapter.ColorViewHolder(view)
            }
        },
        MULTI_COLOR_3 {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): AIProductAdapter.ColorViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ai_product_color_eyeshadow_3_color, parent, false)
                return AIProductAdapter.ColorViewHolder(view)
            }
        };
    }

    enum class BackgroundType {
        SINGLE,
        LEFT,
        RIGHT,
        MIDDLE
    }

    /**
     * ProductItem model class for the product list
     */
    class ProductItem(
        val paletteId: String,
        val productName: String,
        val imagePath: String,
        val colorCodes: List<String>,
        val beautyMode: BeautyMode
    ) : ItemAdapter.Item {
        /**
         * Eye shadow with one, two or three colours maps to the matching MULTI_COLOR layout. Any
         * other count, including zero or four, falls back to MULTI_COLOR_1. Every other beauty
         * mode uses ONE_COLOR whatever its colour count.
         */
        override fun viewType(): Int {
            return if (beautyMode == BeautyMode.EYE_SHADOW) {
                if (colorCodes.size == 1) ViewType.MULTI_COLOR_1.ordinal
                else if (colorCodes.size == 2) ViewType.MULTI_COLOR_2.ordinal
                else if (colorCodes.size == 3) ViewType.MULTI_COLOR_3.ordinal
                else ViewType.MULTI_COLOR_1.ordinal
            } else {
                ViewType.ONE_COLOR.ordinal
            }
        }
    }

    class ColorViewHolder(itemView: View) : ItemHolderBase.BaseViewHolder(itemView) {

        private val seriesText = itemView.findViewById<View>(R.id.sku_series_text) as TextView
        private val seriesThumbnail = itemView.findViewById<View>(R.id.sku_series_thumbnail_image) as ImageView
        private val productView = itemView.findViewById<View>(R.id.productItem) as View
        private val colorItemMask = itemView.findViewById<View>(R.id.colorItemMask) as TintableImageView
        private val colorGlossMask = itemView.findViewById<View>(R.id.colorGlossMask) as View

        /**
         * Each holder builds its own cache with no size limit or expiry. Palette lookups are
         * therefore repeated per holder but reused across rebinds of that holder.
         */
        private val paletteExtraCache : LoadingCache<String, PatternPalette> = CacheBuilder.newBuilder().build(CacheLoader.from(PaletteInfoFunction))

        // Loads the holographic palette for a palette id
        private object PaletteInfoFunction: Function<String, PatternPalette>{
            // Guava's LoadingCache rejects a null result from this loader with an exception.
            // getPatternPalette turns that into EMPTY.
            override fun apply(paletteId: String?): PatternPalette {
                return PanelDataCenter.getPatternPalette(YMKPrimitiveData.LipstickType.HOLOGRAPHIC.getValue(), paletteId)
            }
        }

        /**
         * Sets every part of the row on each call, because holders are recycled and may still show
         * a previous item's background, mask, tint or gloss.
         */
        fun bind(item: ProductItem,
                 backgroundType: AIProductAdapter.BackgroundType,
                 colorMap: HashMap<String, YMKPrimitiveData.ColorValues>,
                 worker: ColorTemplateLoader
        ){
            when (backgroundType) {
                AIProductAdapter.BackgroundType.SINGLE -> productView.background = ResourceUtils.getDrawable(R.drawable.image_selector_multi_select_1)
                AIProductAdapter.BackgroundType.LEFT -> productView.background = ResourceUtils.getDrawable(R.drawable.image_selector_multi_select_2)
                AIProductAdapter.BackgroundType.RIGHT -> productView.background = ResourceUtils.getDrawable(R.drawable.image_selector_multi_select_3)
                AIProductAdapter.BackgroundType.MIDDLE -> productView.background = ResourceUtils.getDrawable(R.drawable.image_selector_multi_select_4)
            }

            seriesText.text = item.productName
            // Eye-shadow thumbnails get a transformation amount of 0.70 and every other mode 0.75,
            // as chosen by transformationAmount.
            Glide.with(itemView)
                    .load(item.imagePath)
                    .apply(RequestOptions()
                            .transform(ColorTransformation(transformationAmount(item)))
                            .format(DecodeFormat.PREFER_ARGB_8888))
                    .into(seriesThumbnail)

            val colorCodeSize = item.colorCodes.size
            // An empty colour list leaves the swatches as the recycled holder last had them, after
            // the name and thumbnail are set.
            if (colorCodeSize <= 0) {
                return
            }

            with(item){
                when (beautyMode) {
                    BeautyMode.EYE_SHADOW -> {
                        // A count above three only logs an error and binds no swatch, although
                        // viewType gave such items the one-colour eye-shadow layout.
                        when (colorCodeSize) {
                            1 -> {
                                bindColor1(ColorUtils.normalizeColorCode(item.colorCodes[0]), colorMap)
                            }
                            2 -> {
                                bindColor1(ColorUtils.normalizeColorCode(item.colorCodes[0]), colorMap)
                                bindColor2(ColorUtils.normalizeColorCode(item.colorCodes[1]), colorMap)
                            }
                            3 -> {
                                bindColor1(ColorUtils.normalizeColorCode(item.colorCodes[0]), colorMap)
                                bindColor2(ColorUtils.normalizeColorCode(item.colorCodes[1]), colorMap)
                                bindColor3(ColorUtils.normalizeColorCode(item.colorCodes[2]), colorMap)
                            }
                            else -> {
                                Log.e("AIProductAdapter", "color size is unexpected!")
                            }
                        }
                    }
                    BeautyMode.LIP_STICK -> {
                        val colorItem =itemView.findViewById<View>(R.id.colorItemColor) as View
                        // Only the first colour code is used. The normalized code is prefixed with
                        // "#" and parsed by Color.parseColor, which throws
                        // IllegalArgumentException if the result is not a valid colour string.
                        colorItem.setBackgroundColor(android.graphics.Color.parseColor("#" +ColorUtils.normalizeColorCode(item.colorCodes[0])))

                        // An empty pattern id skips the mask lookup, so displayName and the
                        // drawable stay null and the non-holographic branch runs with a null
                        // bitmap.
                        val patternId = ColorUtils.getPatternId(listOf(item))
                        val displayName = if(!TextUtils.isEmpty(patternId)) {
                            YMKPrimitiveData.LipstickType.getByPatternId(patternId).getMaskPath()
                        } else {
                            null
                        }

                        var displayBmpDrawable = if (TextUtils.isEmpty(displayName))  null else worker.getBitmapDrawable(displayName)

                        // The holographic look needs both a holographic pattern and a loaded mask.
                        // If the mask failed to load, the row falls back to the plain branch.
                        if(YMKPrimitiveData.isHolographic(patternId) && displayBmpDrawable!= null) {
                            val paletteInfo = getPatternPalette(item.paletteId, paletteExtraCache)
                            // EMPTY, whether from a failed cache load or a failing loader, falls
                            // back to YMKPrimitiveData.DEFAULT_COLOR for the mask tint.
                            val color = if(paletteInfo!= PatternPaletteInfo.EMPTY) paletteInfo.getColor() else YMKPrimitiveData.DEFAULT_COLOR
                            colorItemMask.setImageBitmap(displayBmpDrawable.bitmap)
                            colorItemMask.setColorFilter(ColorStateList.valueOf(color))

                            // The gloss mask is loaded through a loader obtained for the view
                            // rather than the worker argument. A null result gives a
                            // BitmapDrawable with a null bitmap instead of an exception.
                            val intensityDrawable = ColorTemplateLoader.forView(colorGlossMask).getBitmapDrawable(YMKPrimitiveData.getGlossMaskPath())
                            colorGlossMask.background = BitmapDrawable(colorGlossMask.context.resources, intensityDrawable?.bitmap)

                            colorGlossMask.visibility = View.VISIBLE
                        } else {
                            colorGlossMask.visibility = View.GONE
                            // resetTint and hiding the gloss undo what the holographic branch may
                            // have set when this holder last showed a holographic item.
                            colorItemMask.setImageDrawable(BitmapDrawable(colorItemMask.context.resources, displayBmpDrawable?.bitmap))
                            colorItemMask.resetTint()
                        }

                    }
                    else -> {
                        val colorItem =itemView.findViewById<View>(R.id.colorItemColor) as View
                        // Only the first colour code is drawn for modes other than eye shadow and
                        // lipstick.
                        colorItem.setBackgroundColor(android.graphics.Color.parseColor("#" +ColorUtils.normalizeColorCode(item.colorCodes[0])))
                    }
                }
            }
        }

        /**
         * Any Throwable from the cache load, including the exception Guava raises for a null
         * loader result, is turned into PatternPaletteInfo.EMPTY, so binding never fails on a
         * palette lookup.
         */
        private fun getPatternPalette(id: String, paletteExtraCache: LoadingCache<String, PatternPalette>): PatternPalette {
            return try {
                paletteExtraCache.get(id)
            } catch (t: Throwable) {
                PatternPaletteInfo.EMPTY
            }
        }

        private fun transformationAmount(item: ProductItem): Double = if (item.beautyMode == BeautyMode.EYE_SHADOW) 0.70 else 0.75

        /**
         * The shimmer texture is shown only when colorMap has an entry under this normalized code
         * and that entry reports a shimmer. A missing key hides it. The swatch colour itself comes
         * from the code alone, parsed with "#" prepended.
         */
        private fun bindColorView(colorCode: String, parent: View, colorMap : HashMap<String, YMKPrimitiveData.ColorValues>) {
            val colorItemColor = parent.findViewById<View>(R.id.colorView) as RoundedColorView
            val textureShimmerImage = parent.findViewById<View>(R.id.textureShimmerImageView) as RoundedImageView
            val item = colorMap[colorCode]

            textureShimmerImage.visibility = if (item == null || !item.hasShimmer()) View.GONE else View.VISIBLE
            colorItemColor.setColor(android.graphics.Color.parseColor("#" + colorCode))
        }

        /**
         * The bindColor methods differ only in the swatch container id they search for within the
         * row.
         */
        private fun bindColor1(colorCode: String, colorMap: HashMap<String, YMKPrimitiveData.ColorValues>){
            val color1Item =itemView.findViewById<View>(R.id.color1) as View
            bindColorView(colorCode, color1Item, colorMap)
        }

        private fun bindColor2(colorCode: String, colorMap: HashMap<String, YMKPrimitiveData.ColorValues>){
            val color2Item =itemView.findViewById<View>(R.id.color2) as View
            bindColorView(colorCode, color2Item, colorMap)
        }

        private fun bindColor3(colorCode: String, colorMap: HashMap<String, YMKPrimitiveData.ColorValues>){
            val color3Item =itemView.findViewById<View>(R.id.color3) as View
            bindColorView(colorCode, color3Item, colorMap)
        }
    }

    companion object
}
