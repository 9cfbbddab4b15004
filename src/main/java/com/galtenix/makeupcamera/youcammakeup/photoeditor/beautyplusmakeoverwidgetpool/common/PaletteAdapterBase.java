package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;

import java.util.ArrayList;
import java.util.List;

/**
 * A colour palette of a makeup panel: one row per SKU item, the "none" item included.
 */
public abstract class PaletteAdapterBase<T extends BaseItemAdapter.PaletteItem, VH extends BaseItemAdapter.PaletteViewHolder> extends BaseItemAdapter<T, VH> {

    protected PaletteAdapterBase(@NonNull Activity activity, @NonNull List<? extends ViewTypeFactory<? extends VH>> viewTypes) {
        super(activity, viewTypes);
    }

    public void setSkuItems(@NonNull List<SkuUnit2.SkuItem2> skuItems) {
        setItems(createPaletteItems(skuItems));
    }

    protected List<T> createPaletteItems(@NonNull List<SkuUnit2.SkuItem2> skuItems) {
        List<T> items = new ArrayList<>(skuItems.size());
        for (SkuUnit2.SkuItem2 skuItem : skuItems) {
            items.add(createDataHolder(skuItem));
        }
        return items;
    }

    @NonNull
    public T createDataHolder(@NonNull SkuUnit2.SkuItem2 skuItem) {
        return createPaletteHolder(skuItem);
    }

    // Adapters whose rows are plain palette items need not override this.
    @SuppressWarnings("unchecked")
    @NonNull
    public T createPaletteHolder(@NonNull SkuUnit2.SkuItem2 skuItem) {
        return (T) new BaseItemAdapter.PaletteItem(skuItem);
    }

    public boolean isNoneItem(int position) {
        return getItem(position).getSkuItem().isNone();
    }

    // The patterns applied with the selected colour; by default the SKU's own.
    @NonNull
    public List<SkuUnit2.PatternSku> getPatternList(@NonNull SkuUnit2 skuUnit) {
        return skuUnit.getPatterns();
    }
}
