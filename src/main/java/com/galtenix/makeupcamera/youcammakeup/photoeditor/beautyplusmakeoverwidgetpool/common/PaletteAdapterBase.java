package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;

import com.perfectcorp.model.network.store.QueryProductBySkuResponse;
import com.pf.makeupcam.camera.ApplyEffectCtrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A colour palette of a makeup panel: one row per SKU item, the "none" item included.
 */
public abstract class PaletteAdapterBase<T extends BaseItemAdapter.PaletteItem, VH extends BaseItemAdapter.PaletteViewHolder> extends BaseItemAdapter<T, VH> {

    /**
     * The "none" row, which takes the feature off; lists put it first. Both names are the same
     * row.
     */
    protected final T categoryChanged;
    protected final T momentOfCategoryChanged;

    /**
     * The palette of the last row selected, kept when the rows are rebuilt so the selection can
     * be found again.
     */
    public final SelectionInfo selectionInfo = new SelectionInfo();

    // The store products of the SKU items, by SKU item guid, when a consultant shows prices.
    private Map<String, QueryProductBySkuResponse> productInfo = Collections.emptyMap();
    @Nullable
    private ApplyEffectCtrl productEffectCtrl;

    @SuppressWarnings("unchecked")
    protected PaletteAdapterBase(@NonNull Activity activity, @NonNull List<? extends ViewTypes.ViewTypeFactory<? extends VH>> viewTypes) {
        super(activity, viewTypes);
        this.categoryChanged = (T) createPaletteHolder(SkuUnit2.SkuItem2.none(SkuUnit2.PatternSku.DEFAULT, ""));
        this.momentOfCategoryChanged = this.categoryChanged;
    }

    @Override
    public void setSkuItems(@NonNull Iterable<SkuUnit2.SkuItem2> skuItems) {
        setItems(createPaletteItems(skuItems));
    }

    // The rows for the SKU items, in a list the caller may change.
    protected List<T> createItems(@NonNull Iterable<SkuUnit2.SkuItem2> skuItems) {
        return createPaletteItems(skuItems);
    }

    protected List<T> createPaletteItems(@NonNull Iterable<SkuUnit2.SkuItem2> skuItems) {
        List<T> items = new ArrayList<>();
        for (SkuUnit2.SkuItem2 skuItem : skuItems) {
            items.add(createDataHolder(skuItem));
        }
        return items;
    }

    protected List<T> toPaletteItems(@NonNull Iterable<SkuUnit2.SkuItem2> skuItems) {
        return createPaletteItems(skuItems);
    }

    // A row is made by the first of createDataHolder, createPaletteHolder and createItem that the
    // adapter overrides; by default it is a plain palette item.
    @SuppressWarnings("unchecked")
    @NonNull
    public T createDataHolder(@NonNull SkuUnit2.SkuItem2 skuItem) {
        return (T) createPaletteHolder(skuItem);
    }


    // The rows for the SKU items: a new "none" row first, then one row per item.
    protected List<T> buildItems(@NonNull Iterable<SkuUnit2.SkuItem2> skuItems) {
        List<T> items = new ArrayList<>();
        items.add(createDataHolder(SkuUnit2.SkuItem2.none(SkuUnit2.PatternSku.DEFAULT, "")));
        items.addAll(createPaletteItems(skuItems));
        return items;
    }

    protected List<T> createItemList(@NonNull Iterable<SkuUnit2.SkuItem2> skuItems) {
        return buildItems(skuItems);
    }

    // Shows rows built elsewhere (say, once their colours were read) after the shared "none" row.
    protected void applyItems(@NonNull List<? extends T> rows) {
        List<T> items = new ArrayList<>();
        items.add(this.categoryChanged);
        items.addAll(rows);
        setItems(items);
    }

    // Replaces the rows with the shared "none" row and one row per SKU item.
    public void updateItems(@NonNull Iterable<SkuUnit2.SkuItem2> skuItems) {
        List<T> items = new ArrayList<>();
        items.add(this.categoryChanged);
        items.addAll(createPaletteItems(skuItems));
        setItems(items);
    }

    // Replaces the rows with one row per SKU item, without a "none" row.
    public void updateColorItems(@NonNull Iterable<SkuUnit2.SkuItem2> skuItems) {
        setItems(createPaletteItems(skuItems));
    }

    // The position of the selected row, -1 when none is.
    public int getSelectedSkuIndex() {
        return getSelectedPosition();
    }

    @Override
    public void setSelectedPosition(int position) {
        super.setSelectedPosition(position);
        if (position != NO_POSITION && position < getItemCount()) {
            this.selectionInfo.paletteGuid = getItem(position).getSkuItem().getGuid();
        }
    }

    // The first row that is not the "none" row, else the first row.
    @Override
    public int getDefaultPosition() {
        for (int i = 0; i < getItemCount(); i++) {
            if (!isNoneItem(i)) {
                return i;
            }
        }
        return super.getDefaultPosition();
    }

    public boolean isNoneItem(@Nullable BaseItemAdapter.PaletteItem item) {
        return item != null && item.getSkuItem().isNone();
    }

    public void setProductInfo(@Nullable Map<String, QueryProductBySkuResponse> products, @Nullable ApplyEffectCtrl effectCtrl) {
        this.productInfo = products == null ? Collections.<String, QueryProductBySkuResponse>emptyMap() : new HashMap<>(products);
        this.productEffectCtrl = effectCtrl;
        notifyDataSetChanged();
    }

    public void clearProductInfo() {
        setProductInfo(null, null);
    }

    @Nullable
    public QueryProductBySkuResponse getProductInfo(String skuItemGuid) {
        return this.productInfo.get(skuItemGuid);
    }

    @Nullable
    public ApplyEffectCtrl getProductEffectCtrl() {
        return this.productEffectCtrl;
    }

    public boolean isNoneItem(int position) {
        return getItem(position).getSkuItem().isNone();
    }

    // A colour row: a row that is there and is not the "none" row.
    @Override
    public boolean isItemEnabled(int position) {
        return !isDisabled(position) && !isNoneItem(position);
    }

    public boolean isColorItem(int position) {
        return isItemEnabled(position);
    }

    public boolean isSpecialPosition(int position) {
        return !isDisabled(position) && isNoneItem(position);
    }

    public boolean isNonePosition(int position) {
        return isNoneItem(position);
    }

    public boolean isNone(int position) {
        return isNoneItem(position);
    }

    // The patterns offered with the selected colour row: those buildColorSubItems lists.
    @NonNull
    public List<SkuUnit2.PatternSku> getPatterns(@NonNull SkuUnit2 skuUnit) {
        return buildColorSubItems(skuUnit);
    }

    // A palette whose rows carry their own patterns overrides this; by default the SKU's own.
    @NonNull
    public List<SkuUnit2.PatternSku> buildColorSubItems(@NonNull SkuUnit2 skuUnit) {
        return getPatternList(skuUnit);
    }

    // The patterns applied with the selected colour; by default the SKU's own.
    @NonNull
    public List<SkuUnit2.PatternSku> getPatternList(@NonNull SkuUnit2 skuUnit) {
        return skuUnit.getPatterns();
    }

    public static final class SelectionInfo {
        @Nullable
        private String paletteGuid;

        @Nullable
        public String getPaletteGuid() {
            return this.paletteGuid;
        }
    }
}
