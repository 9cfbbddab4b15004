/*
 * Finds which skin-toner SKU shades best match a face colour and keeps the results in memory for
 * later lookups by SKU and item. loadSkuShadeResults runs SkuLoader on the io scheduler, then
 * ShadeResolver for each returned SKU. ShadeResolver flattens the SKU's palettes into colour
 * items, lets the Venus engine order them (sortPaletteDatas) and pick neighbours
 * (getBestMatchAndNeighbors), then caches a per-item category map in skuShadeMaps. The getters
 * answer UI queries from skuShadeMaps or from itemCategories, which is filled separately through
 * addItemCategory. clearAll empties both maps.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility

import android.text.TextUtils
import com.cyberlink.youcammakeup.jniproxy.ShadeFinderMode
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.core.BaseVenus
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.core.VenusModelFile
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug.shadefinder.PaletteItemData
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug.shadefinder.ShadeProduct
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuQuery
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SupportedMode
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.SkuTemplateUtils
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit
import com.pf.common.PfCommons
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.Log
import com.pf.ymk.engine.NeighborShadeResult
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.SkuBeautyMode
import com.pf.ymk.model.YMKPrimitiveData
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

/**
 * Holds no instance state. Every member lives in the companion, so both caches are shared by all
 * callers for the whole process.
 */
class ShadeFinderUtils {

    companion object {
        /**
         * Maps an item guid to its categories, in insertion order. Only addItemCategory writes it,
         * and only the clear methods empty it.
         */
        private val itemCategories = LinkedHashMap<String, MutableList<ShadeFinderCategory>>()
        /**
         * Maps a SKU guid to its per-item category map. Only cacheSkuShadeMap adds entries, and
         * SkuLoader clears it before each new load.
         */
        private val skuShadeMaps = LinkedHashMap<String, Map<String, List<ShadeFinderCategory>>>()

        /**
         * Returns the live map rather than a copy, so callers see later additions and clears.
         */
        fun getItemCategories(): Map<String, List<ShadeFinderCategory>> {
            return itemCategories
        }

        /**
         * The first map cached for a guid wins. Later calls with the same guid are ignored until
         * the map is cleared.
         */
        fun cacheSkuShadeMap(skuGuid: String, shadeFinderMap: Map<String, List<ShadeFinderCategory>>) {
            if (!skuShadeMaps.containsKey(skuGuid)) {
                skuShadeMaps[skuGuid] = shadeFinderMap
            }
        }

        /**
         * Falls back to a single-element [NONE] list when the SKU is unknown, its map is empty, or
         * the item is absent or has no categories. Otherwise it returns a copy made with toList,
         * so callers can't change the cache.
         */
        @JvmStatic
        fun getSkuShadeCategories(skuGuid: String, skuItemGuid: String): List<ShadeFinderCategory> {
            if (skuShadeMaps.containsKey(skuGuid) && !CollectionUtils.isEmpty(skuShadeMaps[skuGuid])) {
                val shadeFinderMap = skuShadeMaps[skuGuid]
                if (!shadeFinderMap!!.containsKey(skuItemGuid)) return listOf(ShadeFinderCategory.NONE)

                val itemShadeCategories: List<ShadeFinderCategory> = shadeFinderMap[skuItemGuid]!!
                return if (!CollectionUtils.isEmpty(itemShadeCategories))
                    itemShadeCategories.toList()
                else listOf(ShadeFinderCategory.NONE)
            }
            return listOf(ShadeFinderCategory.NONE)
        }

        /**
         * Reports whether any SKU map is cached, meaning a load has found at least one SKU with a
         * best match since the last clear.
         */
        @JvmStatic
        fun hasShadeData(): Boolean {
            return !CollectionUtils.isEmpty(skuShadeMaps)
        }

        /**
         * Same lookup as getSkuShadeCategories, but against itemCategories alone. It returns a
         * copy of the list, or [NONE] when nothing is stored.
         */
        @JvmStatic
        fun getItemShadeCategories(skuItemGuid: String): List<ShadeFinderCategory> {
            if (!itemCategories.containsKey(skuItemGuid)) return listOf(ShadeFinderCategory.NONE)

            val itemShadeCategories: List<ShadeFinderCategory> = itemCategories[skuItemGuid]!!
            return if (!CollectionUtils.isEmpty(itemShadeCategories))
                itemShadeCategories.toList()
            else listOf(ShadeFinderCategory.NONE)
        }

        /**
         * Returns an empty string when the item is unknown or has no categories.
         */
        @JvmStatic
        fun getShadeName(skuItemGuid: String): String {
            if (!itemCategories.containsKey(skuItemGuid)) return ""

            val itemShadeCategories: List<ShadeFinderCategory> = itemCategories[skuItemGuid]!!
            if (CollectionUtils.isEmpty(itemShadeCategories)) return ""

            // Combined labels are checked in a fixed order: darker+cooler, darker+warmer,
            // lighter+cooler, then lighter+warmer. For example, [LIGHTER, WARMER, BEST_MATCH]
            // gives the lighter_warmer string. With no matching pair, the first stored category's
            // own string is used, so [BEST_MATCH, COOLER] shows the best-match label.
            return when {
                itemShadeCategories.containsAll(listOf(
                    ShadeFinderCategory.DARKER,
                    ShadeFinderCategory.COOLER
                )) ->
                    PfCommons.getApplication().getString(R.string.shade_finder_category_darker_cooler)
                itemShadeCategories.containsAll(listOf(
                    ShadeFinderCategory.DARKER,
                    ShadeFinderCategory.WARMER
                )) ->
                    PfCommons.getApplication().getString(R.string.shade_finder_category_darker_warmer)
                itemShadeCategories.containsAll(listOf(
                    ShadeFinderCategory.LIGHTER,
                    ShadeFinderCategory.COOLER
                )) ->
                    PfCommons.getApplication().getString(R.string.shade_finder_category_lighter_cooler)
                itemShadeCategories.containsAll(listOf(
                    ShadeFinderCategory.LIGHTER,
                    ShadeFinderCategory.WARMER
                )) ->
                    PfCommons.getApplication().getString(R.string.shade_finder_category_lighter_warmer)
                else -> PfCommons.getApplication().getString(itemShadeCategories[0].stringResource)
            }
        }

        /**
         * Clears only itemCategories. skuShadeMaps and the camera mode are left alone, unlike
         * clearAll.
         */
        fun clearItemCategories() {
            itemCategories.clear()
        }

        /**
         * Duplicates are not filtered, so adding the same category twice stores it twice.
         */
        fun addItemCategory(skuItemGuid: String, shadeCategory: ShadeFinderCategory) {
            val shadeCategories: MutableList<ShadeFinderCategory>? = itemCategories[skuItemGuid]
            // When isEmpty reports the stored list empty, a new one-element list replaces it.
            // Otherwise the category is appended to the existing mutable list.
            if (CollectionUtils.isEmpty(shadeCategories))
                itemCategories[skuItemGuid] = mutableListOf(shadeCategory)
            else shadeCategories?.add(shadeCategory)
        }

        /**
         * Scans in insertion order and returns the first item holding the category, or an empty
         * string when none does.
         */
        fun findItemByCategory(shadeCategory: ShadeFinderCategory): String {
            for ((itemId, shadeCategories) in itemCategories) {
                if (shadeCategories.contains(shadeCategory)) {
                    return itemId
                }
            }

            return ""
        }

        /**
         * Perfect SKUs take their image from the template for the given feature mode. Other SKUs
         * read a series image path from the default SKU cache, passing whether the SKU guid is on
         * the white list.
         */
        fun getSkuSeriesImagePath(sku: SkuMetadata, mode: SkuBeautyMode.FeatureMode): String {
            Log.d("ShadeFinderUtils", "[getSkuSeriesImagePath] sku: $sku")
            return if (SkuManager2.isPerfectSku(sku)) {
                SkuTemplateUtils.getTemplatePath(mode)
            } else {
                val isInWhiteList = SkuUnit2.isSkuInWhiteList(sku.skuGuid)
                SkuManager2.getSkuCacheDefault().getSeriesImagePath(sku.skuGuid, isInWhiteList)
            }
        }

        /**
         * Resets both caches and also puts the consultation camera mode back to DEFAULT.
         */
        @JvmStatic
        fun clearAll() {
            itemCategories.clear()
            skuShadeMaps.clear()
            ConsultationModeUnit.setCameraMode(ConsultationModeUnit.CameraMode.DEFAULT)
        }

        /**
         * Turns each palette colour into its own item tagged PERFECT_SKU. For example, palettes
         * with 3 and 2 colours give 5 items with in-palette indices 0, 1, 2, 0, 1. Palettes with
         * no colours add nothing.
         */
        fun flattenPalettes(palettes: List<YMKPrimitiveData.PrimitiveColorPalette>): List<PaletteItemData> {
            Log.d("ShadeFinderUtils", "[flattenPalettes] Flatten all palettes. palettes#size()=${palettes.size}")
            val paletteDataList: MutableList<PaletteItemData> = ArrayList<PaletteItemData>()
            for (palette in palettes) {
                val colorValues: List<YMKPrimitiveData.ColorValues> = PanelDataCenter.getPaletteColors(palette)
                if (CollectionUtils.isEmpty(colorValues)) {
                    Log.d("ShadeFinderUtils", "[flattenPalettes] Skip palette=\"${palette.guid}\" since it has no color.")
                    continue
                }
                // i is the colour's position within its palette and restarts at 0 for each
                // palette.
                var i = 0
                for (colorValue: YMKPrimitiveData.ColorValues? in colorValues) {
                    paletteDataList.add(PaletteItemData(SkuManager2.PERFECT_SKU,
                                                        palette,
                                                        i,
                                                        colorValue!!.color))
                    ++i
                }
            }

            Log.d("ShadeFinderUtils", "[flattenPalettes] All palettes are flattened. palettes#size()=${paletteDataList.size}")
            return paletteDataList
        }

        /**
         * Unlike flattenPalettes, this yields at most one item per palette. That item takes the
         * SKU's own colour for the palette guid, and its index is always 0.
         */
        fun flattenSkuItems(
            skuMetadata: SkuMetadata,
            palettes: List<YMKPrimitiveData.PrimitiveColorPalette>
        ): List<PaletteItemData> {
            Log.d("ShadeFinderUtils", "[flattenSkuItems] Flatten all palettes. palettes#size()=${palettes.size}")
            val paletteDataList: MutableList<PaletteItemData> = ArrayList<PaletteItemData>()
            for (palette in palettes) {
                // The mapped string is parsed as base-16. For example, "C48A6E" becomes 12880494.
                // Palettes with no mapped string, or a string that doesn't parse as a base-16 Int,
                // are skipped.
                skuMetadata.paletteColorMap[palette.guid]?.toIntOrNull(16)?.let {
                    paletteDataList.add(PaletteItemData(skuMetadata, palette, 0, it))
                }
            }
            return paletteDataList
        }

        /**
         * Returns a new list ordered by each item's order field after the engine match. An empty
         * input returns early and never reaches the engine.
         */
        fun sortPaletteDatas(index: Int, paletteDatas: List<PaletteItemData>): List<PaletteItemData> {
            if (paletteDatas.isEmpty()) {
                Log.d("ShadeFinderUtils", "[sortPaletteDatas] paletteDatas is empty")
                return emptyList()
            }

            Log.d("ShadeFinderUtils", "[sortPaletteDatas] Collect color array for Venus. paletteDatas#size()=${paletteDatas.size}")
            // colorArray keeps the list order, so colour k belongs to paletteDatas[k] when the
            // engine reads both arrays.
            val colorArray: IntArray = paletteDatas.map { it.color }.toIntArray()
            Log.d("ShadeFinderUtils", "[sortPaletteDatas] Get matching results.")
            // toTypedArray copies references rather than objects, so anything the engine writes
            // into these items shows up in paletteDatas and in the sort below.
            matchPaletteColors(index, colorArray, paletteDatas.toTypedArray())

            Log.d("ShadeFinderUtils", "[sortPaletteDatas] paletteDatas=$paletteDatas")
            Log.d("ShadeFinderUtils", "[sortPaletteDatas] Sort data by order.")
            // Sorts ascending by order. sortedWith is stable, so items with equal order keep their
            // input order.
            val sortedPaletteDatas: List<PaletteItemData> = paletteDatas.sortedWith(PaletteIndexComparator())
            Log.d("ShadeFinderUtils", "[sortPaletteDatas] sortedPaletteDatas=$sortedPaletteDatas")

            Log.d("ShadeFinderUtils", "[sortPaletteDatas] Return result.")
            return sortedPaletteDatas
        }

        /**
         * Throws if there is no engine instance or the match call returns false. Inside
         * loadSkuShadeResults the exception becomes an error on the Single.
         */
        private fun matchPaletteColors(index: Int, colors: IntArray, paletteDatas: Array<PaletteItemData>) {
            val venus: BaseVenus? = VenusModelFile.getBaseVenus()
            // Locking the shared engine keeps the mode switch and the match call together, so
            // another locked caller can't change the mode in between.
            synchronized(venus!!) {
                venus.setShadeFinderMode(ShadeFinderMode.SHADE_FINDER_WITHOUT_CALIBRATION_V4)
                if (!venus.getShadeFinderMatchingResult(index, colors, paletteDatas)) {
                    Log.e("ShadeFinderUtils", "Get shade finder matching result failed.")
                    throw RuntimeException("Can't get shade finder matching result.")
                }
            }
        }

        /**
         * Expects the list already sorted by sortPaletteDatas, because position 0 is both the
         * reference colour given to the engine and the item treated as best match. The output
         * order is cooler, lighter, best match, darker, warmer, and the same item may appear under
         * several categories.
         */
        fun getBestMatchAndNeighbors(paletteDatas: List<PaletteItemData>): List<ShadeProduct> {
            if (paletteDatas.isEmpty()) {
                Log.d("ShadeFinderUtils", "[getBestMatchAndNeighbors] skuDatas is empty")
                return emptyList()
            }

            Log.d("ShadeFinderUtils", "[getBestMatchAndNeighbors] Collect color array for Venus. paletteDatas#size()=${paletteDatas.size}")
            val colorArray: IntArray = IntArray(paletteDatas.size)
            for (i in colorArray.indices) {
                colorArray[i] = paletteDatas[i].color
            }

            Log.d("ShadeFinderUtils", "[getBestMatchAndNeighbors] Get neighbor shade result.")
            // Index 0 asks the engine for neighbours of the first, best-ordered colour.
            val result = getNeighborShadeResult(colorArray, 0)
            Log.d("ShadeFinderUtils", "[getBestMatchAndNeighbors] result=$result")

            val products: MutableList<ShadeProduct> = ArrayList()
            // A negative index means the engine found no neighbour in that direction. Neighbours
            // with delta E above 3 are dropped. For example, cooler index 2 with delta 2.5 adds
            // item 2 as COOLER and stores 2.5 on it, while a delta of 3.4 adds nothing.
            if (result.cooler_item_index >= 0 && result.cooler_item_delta_e <= 3) {
                val coolerItem: PaletteItemData = paletteDatas[result.cooler_item_index]
                coolerItem.deltaE = result.cooler_item_delta_e
                products.add(ShadeProduct(coolerItem.skuGuid, coolerItem.skuItemGuid, ShadeFinderCategory.COOLER))
            }
            if (result.lighter_item_index >= 0 && result.lighter_item_delta_e <= 3) {
                val lighterItem: PaletteItemData = paletteDatas[result.lighter_item_index]
                lighterItem.deltaE = result.lighter_item_delta_e
                products.add(ShadeProduct(lighterItem.skuGuid, lighterItem.skuItemGuid, ShadeFinderCategory.LIGHTER))
            }
            // The best item's deltaE is not set in this method. The test uses whatever value the
            // item already holds.
            val bestItem: PaletteItemData = paletteDatas[0]
            // The same 3 delta E limit applies here, so a SKU can return neighbours but no
            // BEST_MATCH entry.
            if (bestItem.deltaE <= 3) {
                products.add(ShadeProduct(bestItem.skuGuid, bestItem.skuItemGuid, ShadeFinderCategory.BEST_MATCH))
            }
            if (result.darker_item_index >= 0 && result.darker_item_delta_e <= 3) {
                val darkerItem: PaletteItemData = paletteDatas[result.darker_item_index]
                darkerItem.deltaE = result.darker_item_delta_e
                products.add(ShadeProduct(darkerItem.skuGuid, darkerItem.skuItemGuid, ShadeFinderCategory.DARKER))
            }
            if (result.warmer_item_index >= 0 && result.warmer_item_delta_e <= 3) {
                val warmerItem: PaletteItemData = paletteDatas[result.warmer_item_index]
                warmerItem.deltaE = result.warmer_item_delta_e
                products.add(ShadeProduct(warmerItem.skuGuid, warmerItem.skuItemGuid, ShadeFinderCategory.WARMER))
            }

            Log.d("ShadeFinderUtils", "[getBestMatchAndNeighbors] Return result. products=$products")
            return products
        }

        /**
         * A fresh NeighborShadeResult is filled by the engine under the same lock used for
         * matching. A false return throws instead of handing back a partial result.
         */
        private fun getNeighborShadeResult(colors: IntArray, index: Int): NeighborShadeResult {
            val venus: BaseVenus? = VenusModelFile.getBaseVenus()
            val result = NeighborShadeResult()
            synchronized(venus!!) {
                if (!venus.getShadeFinderNeighborShadeResult(colors, index, result)) {
                    Log.e("ShadeFinderUtils", "Get shade finder neighbor shade result failed.")
                    throw RuntimeException("Can't get shade finder neighbor shade result.")
                }
            }
            return result
        }

        /**
         * Runs on Schedulers.io(). Every SKU found is evaluated, and the Single emits the SKU and
         * item guids of the first SKU with a best match, or two empty strings when there is none.
         */
        fun loadSkuShadeResults(index: Int): Single<Pair<String, String>> {
            return Single.fromCallable(SkuLoader)
                .map(ShadeResolver(index))
                .subscribeOn(Schedulers.io())
        }

        /**
         * Returns the first key, in map iteration order, whose list holds BEST_MATCH, or an empty
         * string.
         */
        private fun findBestMatchKey(map: Map<String, List<ShadeFinderCategory>>): String {
            for ((key, values) in map) {
                if (values.contains(ShadeFinderCategory.BEST_MATCH)) {
                    return key
                }
            }

            return ""
        }

        /**
         * True when at least one entry's list contains BEST_MATCH. It builds a filtered copy and
         * checks that the copy isn't empty.
         */
        private fun hasBestMatch(map: Map<String, List<ShadeFinderCategory>>): Boolean {
            return !CollectionUtils.isEmpty(LinkedHashMap<String, List<ShadeFinderCategory>>().apply {
                for ((key, value) in map) {
                    if (value.contains(ShadeFinderCategory.BEST_MATCH)) {
                        put(key, value)
                    }
                }
            })
        }

        /**
         * Emits the SKU list that ShadeResolver receives.
         */
        object SkuLoader : Callable<List<SkuMetadata>> {

            override fun call(): List<SkuMetadata> {
                return loadSkus()
            }

            private fun loadSkus(): List<SkuMetadata> {
                // Clears the cached maps and the registered shade-finder SKUs first, so results
                // from an earlier load can't mix with this one.
                skuShadeMaps.clear()

                SkuUnit2.clearShadeFinderSkus()
                return SkuManager2.getSkuCacheDefault().getSkusWithFilter(
                        SkuQuery.SkuQueryBuilder()
                            .featureType(BeautyMode.SKIN_TONER.featureType.toString())
                            .supportedModes(SupportedMode.SHADE_FINDER_MODES)
                            .whiteList(SkuUnit2.getShadeFinderSkuFilter())
                            .build())
            }
        }

        /**
         * index is passed unchanged to sortPaletteDatas for every SKU in the list.
         */
        class ShadeResolver(private val index: Int) : Function<List<SkuMetadata>, Pair<String, String>> {

            override fun apply(skuDatas: List<SkuMetadata>): Pair<String, String> {
                return resolveShadePair(skuDatas)
            }

            /**
             * SKUs are processed in list order, and each one costs an engine match plus a
             * neighbour query. Every SKU with a best match is cached and registered, but only the
             * first one sets the returned pair.
             */
            private fun resolveShadePair(skuDatas: List<SkuMetadata>): Pair<String, String> {
                var bestMatchSkuGuid = ""
                var bestMatchItemGuid = ""

                var hasFound = false
                if (!CollectionUtils.isEmpty(skuDatas)) {
                    for (sku: SkuMetadata? in skuDatas) {
                        val paletteIds: MutableList<String> = mutableListOf()
                        // Non-perfect SKUs use their own palette ids. Perfect SKUs use the
                        // skin-toner feature palettes fetched with argument 1.
                        if (!SkuManager2.isPerfectSku(sku)) {
                            paletteIds.addAll(PanelDataCenter.getPaletteIds(sku!!.skuGuid, emptyList()))
                        } else {
                            paletteIds.addAll(PanelDataCenter.getFeaturePaletteIds(BeautyMode.SKIN_TONER, 1))
                        }

                        val palettes = ArrayList<YMKPrimitiveData.PrimitiveColorPalette>()
                        for (pid: String in paletteIds) {
                            // Excluded palettes never reach flattening, so they can't be matched
                            // or shown.
                            if (SkuUnit2.isPaletteExcluded(pid, SkuManager2.isPerfectSku(sku))) continue
                            palettes.add(PanelDataCenter.getColorPalette(pid))
                        }
                        // Only palettes with a parsable colour in the SKU's paletteColorMap
                        // survive this step. A SKU with none yields no products below.
                        val paletteDatas: List<PaletteItemData> = flattenSkuItems(sku!!, palettes)
                        val sortedPaletteDatas: List<PaletteItemData> = sortPaletteDatas(index, paletteDatas)

                        // Groups the product categories by item guid. mutableMapOf keeps insertion
                        // order, which findBestMatchKey depends on. For example, COOLER on A,
                        // BEST_MATCH on A and DARKER on B give {A: [COOLER, BEST_MATCH], B:
                        // [DARKER]}.
                        val shadeFinderMap: MutableMap<String, MutableList<ShadeFinderCategory>> = mutableMapOf()
                        val products: List<ShadeProduct> = getBestMatchAndNeighbors(sortedPaletteDatas)
                        for (product: ShadeProduct in products) {
                            val shadeCategories: MutableList<ShadeFinderCategory>? =
                                shadeFinderMap[product.skuItemGuid]
                            if (CollectionUtils.isEmpty(shadeCategories)) {
                                shadeFinderMap[product.skuItemGuid] = mutableListOf(product.category)
                            } else {
                                shadeCategories?.add(product.category)
                            }
                        }

                        // The guid is taken from the first product. An empty product list gives an
                        // empty guid, which skips caching below.
                        val skuGuid: String = if (CollectionUtils.isEmpty(products)) "" else products[0].skuGuid
                        if (!TextUtils.isEmpty(skuGuid) && hasBestMatch(shadeFinderMap)) {
                            // hasFound locks in the first qualifying SKU. Later SKUs are still
                            // cached but don't change the result.
                            if (!hasFound) {
                                bestMatchItemGuid = findBestMatchKey(shadeFinderMap)
                                bestMatchSkuGuid = skuGuid
                                hasFound = true
                            }

                            // Both steps run for every qualifying SKU, not only the first.
                            cacheSkuShadeMap(skuGuid, shadeFinderMap)
                            SkuUnit2.addShadeFinderSku(skuGuid)
                        }
                    }
                }

                return Pair(bestMatchSkuGuid, bestMatchItemGuid)
            }
        }

        /**
         * Orders items by ascending order value. A null element throws because of the !!
         * operators.
         */
        class PaletteIndexComparator : Comparator<PaletteItemData> {
            override fun compare(paletteData1: PaletteItemData?, paletteData2: PaletteItemData?): Int {
                return compareValues(paletteData1!!.order, paletteData2!!.order)
            }

        }
    }

    /**
     * stringResource is the label id used by getShadeName, and eventName is a plain string per
     * category.
     */
    enum class ShadeFinderCategory(
        val stringResource: Int,
        val eventName: String
    ) {
        COOLER(R.string.shade_finder_category_cooler,
               "cooler"),
        LIGHTER(R.string.shade_finder_category_lighter,
                "lighter"),
        BEST_MATCH(R.string.shade_finder_category_best_match,
                   "recommended"),
        DARKER(R.string.shade_finder_category_darker,
               "darker"),
        WARMER(R.string.shade_finder_category_warmer,
               "warmer"),
        /**
         * NONE is what lookups return when no category is known. Its resource id is 0 and its
         * event name is empty.
         */
        NONE(0,
             "");

    }
}
