package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug.shadefinder;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.pf.ymk.model.YMKPrimitiveData;

/**
 * One colour of a palette as the shade finder ranks it: the SKU and palette it comes from, its
 * position in the palette, and what the matching wrote into it (rank and colour distance).
 */
public class PaletteItemData {
    private final SkuMetadata sku;
    private final YMKPrimitiveData.PrimitiveColorPalette palette;
    private final int position;
    private final int color;
    private int order = Integer.MAX_VALUE;
    private float deltaE = Float.MAX_VALUE;

    public PaletteItemData(SkuMetadata sku, YMKPrimitiveData.PrimitiveColorPalette palette, int position, int color) {
        this.sku = sku;
        this.palette = palette;
        this.position = position;
        this.color = color;
    }

    public SkuMetadata getSku() {
        return sku;
    }

    public String getSkuGuid() {
        return sku != null ? sku.getGuid() : "";
    }

    /** The SKU item is the palette the colour belongs to. */
    public String getSkuItemGuid() {
        return palette != null ? palette.getGuid() : "";
    }

    public int getPosition() {
        return position;
    }

    /** The colour as 0xRRGGBB. */
    public int getColor() {
        return color;
    }

    /** The rank the matching gave: 0 for the best match. */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /** The colour distance (CIE76 delta E) to the colour matched against. */
    public float getDeltaE() {
        return deltaE;
    }

    public void setDeltaE(float deltaE) {
        this.deltaE = deltaE;
    }

    @Override
    public String toString() {
        return "PaletteItemData{" + getSkuGuid() + "/" + getSkuItemGuid() + "#" + position
                + String.format(" %06X", color & 0xFFFFFF) + ", order=" + order + ", deltaE=" + deltaE + "}";
    }
}
