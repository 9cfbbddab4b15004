package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.pattern.PatternPaletteInfoDao

/**
 * The AI product list's colours: a colour code as the colour map keys it, and the pattern that
 * products' palettes go with.
 */
object ColorUtils {

    // "#A1B2C3" and "A1B2C3" both become "A1B2C3".
    @JvmStatic
    fun normalizeColorCode(colorCode: String): String = colorCode.removePrefix("#")

    // The first pattern installed with the products' palettes; empty when there is none.
    @JvmStatic
    fun getPatternId(products: List<AIProductAdapter.ProductItem>): String =
        PatternPaletteInfoDao.getPatternIds(AppContext.getReadableDatabase(), products.map { it.paletteId }).firstOrNull() ?: ""
}
