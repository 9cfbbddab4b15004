/*
 * Shows the products of the current SKU set as a list of cards with brand, product name, item name
 * and a cropped product image. The unit wires a RecyclerView to an adapter. On creation and on
 * each show, the adapter builds one item per color reference of the set's first pattern, or reuses
 * the items cached on the set holder. Product details are loaded lazily the first time an item
 * binds and kept on the item, so cached items skip the lookup later. Without the root or the list
 * view, the unit keeps no adapter, and show and hide do nothing.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset.SkuSetSupportedPattern;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ColorTemplateLoader;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.SkuTemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuSetUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.FileCleanupTask;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.SkuBeautyMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SkuSetProductItemInfoUnit {

    private RecyclerView recyclerView;

    private SkuSetProductItemInfoAdapter adapter;

    /**
     * Either missing piece returns early and leaves recyclerView and adapter null; showBrand
     * decides whether brand names appear at all.
     */
    public SkuSetProductItemInfoUnit(final Activity activity, BeautyMode mode, View root, SkuSetUnit skuSetUnit, boolean showBrand) {
        if (root == null) {
            return;
        }

        recyclerView = (RecyclerView) root.findViewById(R.id.skuSetItemsInfo);
        if (recyclerView == null) {
            return;
        }

        adapter = new SkuSetProductItemInfoAdapter(activity, recyclerView, mode, skuSetUnit, showBrand);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Compares by reference with the SKU set unit the adapter was built for, so a different
     * instance counts as changed even for the same set; the adapter must exist.
     */
    public boolean isSourceChanged(SkuSetUnit skuSetUnit) {
        return adapter.skuUnit != skuSetUnit;
    }

    /**
     * Reloads items on every call, so a set holder whose cache was empty earlier gets another
     * attempt.
     */
    public void show() {
        if (recyclerView == null) {
            return;
        }

        recyclerView.setVisibility(View.VISIBLE);
        adapter.bindItems();
    }

    public void hide() {
        if (recyclerView == null) {
            return;
        }
        // INVISIBLE keeps the list's layout space, unlike GONE.
        recyclerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Uses one view type. Items come from the set holder's cache or are built from color
     * references, and each item's product info is fetched once and stored on it.
     */
    public static final class SkuSetProductItemInfoAdapter extends ItemAdapter<SkuSetProductItemInfoAdapter.ProductItem, SkuSetProductItemInfoAdapter.ItemViewHolder> {

        private final SkuSetUnit skuUnit;
        private final BeautyMode mode;
        private final boolean showBrand;

        private final RecyclerView recyclerView;

        /**
         * Items are already loaded during construction, before the adapter is attached to the
         * list.
         */
        SkuSetProductItemInfoAdapter(@NonNull final Activity activity,@NonNull RecyclerView recyclerView, BeautyMode mode, SkuSetUnit skuSetUnit, boolean showBrand) {
            super(activity, Arrays.asList(ViewType.values()));
            this.skuUnit = skuSetUnit;
            this.mode = mode;
            this.showBrand = showBrand;

            this.recyclerView = recyclerView;
            bindItems();
        }

        void bindItems() {
            loadItems(mode, skuUnit);
        }

        @Override
        public final void onBindItemHolder(@NonNull final ItemViewHolder holder, final int position) {
            super.onBindItemHolder(holder, position);
            bindItem(holder, getItem(position));
        }

        /**
         * An item still holding the EMPTY info, compared by identity, gets its info loaded from
         * its mode and palette GUID and stored, so later binds reuse it. When the loaded SKU is
         * SkuManager2.PERFECT_SKU, an error is logged, but that info is still kept and shown.
         */
        public void bindItem(ItemViewHolder holder, ProductItem item) {
            FileCleanupTask.ProductInfo state = item.getState();

            if (state == FileCleanupTask.ProductInfo.EMPTY) {
                state = FileCleanupTask.loadProductInfo(item.getKey().mode, item.getKey().paletteGuid);
                if (state.getSku() == SkuManager2.PERFECT_SKU) {
                    Log.error("SkuSetProductItemInfoUnit", "The sku id " + item.getKey().paletteGuid + " not in ready Sku.", new IllegalArgumentException());
                }
                item.setState(state);
            }

            holder.itemView.setVisibility(View.VISIBLE);
            bindContent(holder, item, state);
        }

        private void bindContent(ItemViewHolder holder, ProductItem item, FileCleanupTask.ProductInfo state) {
            // Each text is shown only when non-empty and set to GONE otherwise, and the brand also
            // needs showBrand, so a recycled holder never keeps a previous item's text visible for
            // an empty field.
            if (showBrand && !TextUtils.isEmpty(state.getBrandName())) {
                holder.brandName.setText(state.getBrandName());
                holder.brandName.setVisibility(View.VISIBLE);
            } else {
                holder.brandName.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(state.getProductName())) {
                holder.productName.setText(state.getProductName());
                holder.productName.setVisibility(View.VISIBLE);
            } else {
                holder.productName.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(state.getItemName())) {
                holder.itemName.setText(state.getItemName());
                holder.itemName.setVisibility(View.VISIBLE);
            } else {
                holder.itemName.setVisibility(View.GONE);
            }

            String imagePath = getImagePath(state.getSku(), item.getKey().mode);
            // With no path, the image view is hidden.
            if (holder.productImage != null && !TextUtils.isEmpty(imagePath)) {
                // A load that yields no drawable or no bitmap hides the image and returns; the
                // text fields above are already set.
                BitmapDrawable bitmapDrawable = ColorTemplateLoader.from(getContext()).loadDrawable(imagePath);
                if (bitmapDrawable == null || bitmapDrawable.getBitmap() == null) {
                    holder.productImage.setVisibility(View.GONE);
                    return;
                }
                Bitmap bitmap = bitmapDrawable.getBitmap();
                // Only the top three quarters of the bitmap are shown, at full width: a
                // 400-pixel-tall image gives a 300-pixel crop, and the int cast turns 101 times
                // 0.75 into 75.
                holder.productImage.setImageBitmap(
                        Bitmap.createBitmap(
                                bitmap,
                                0,
                                0,
                                bitmap.getWidth(),
                                (int) (bitmap.getHeight() * 0.75)));
                holder.productImage.setVisibility(View.VISIBLE);
            } else if (holder.productImage != null) {
                holder.productImage.setVisibility(View.GONE);
            }
        }

        /**
         * A SKU for which SkuManager2.isPerfectSku is true uses the template path of the mode's
         * feature; any other SKU uses the value the default SKU cache loads for its GUID and
         * metadata key.
         */
        public static String getImagePath(final SkuMetadata skuMetadata, BeautyMode mode) {
            if (SkuManager2.isPerfectSku(skuMetadata)) {
                return SkuTemplateUtils.getTemplatePath(getFeatureMode(mode));
            } else {
                return SkuManager2
                        .getSkuCacheDefault()
                        .loadMetadata(skuMetadata.getGuid(),
                                SkuUnit2.getMetadataKey(skuMetadata.getGuid()));
            }
        }

        @NonNull
        static SkuBeautyMode.FeatureMode getFeatureMode(@NonNull BeautyMode mode) {
            return SkuTemplateUtils.findFeatureMode(mode.getFeatureType().toString(), ItemSubType.NONE.getValue());
        }

        @Override
        public int getItemViewType(int position) {
            // Every position uses the single ViewType constant, so this always returns 0.
            return ViewType.SKU_SET_ITEM.ordinal();
        }

        /**
         * A non-empty cached list is reused as is, so item infos loaded earlier survive. Otherwise
         * items are built from the COLOR_REFERENCES JSON in the first pattern's metadata, one per
         * reference, in order. When the pattern, its map or the references are missing, an empty
         * list is shown and nothing is cached, so the next load tries again.
         */
        private void loadItems(BeautyMode mode, @NonNull SkuSetUnit skuSetUnit){
            SkuSetUnit.SkuSetHolder skuSetHolder = skuSetUnit.getCurrentSkuSetLocked();
            List<ProductItem> cacheItems = skuSetHolder.getAdapterItems();
            if(CollectionUtils.isEmpty(cacheItems)){
                Log.info("SkuSetProductItemInfoUnit", "The sku items info is not ready, need prepare items");
                List<ProductItem> newItems = new ArrayList<>();
                SkuSetSupportedPattern skuSetSupportedPattern = skuSetHolder.getFirstPattern();
                if (skuSetSupportedPattern == null || skuSetSupportedPattern.getMetadataMap() == null) {
                    Log.d("SkuSetProductItemInfoUnit", "skuSetHolder.getSkuSetSupportedPatterns() or MetadataMap is null, SkuSetInfo: " + skuSetHolder.getSkuSet(), new NotAnError());
                    setItems(newItems);
                    return;
                }

                String text = skuSetSupportedPattern.getMetadataMap().get(SkuSetSupportedPattern.MetadataKeys.COLOR_REFERENCES);
                // Gson parses the text as a list of color references; for null or empty text it
                // returns null.
                List<SkuSetSupportedPattern.ColorReference> references = BaseResponse.GSON.fromJson(text, new TypeToken<ArrayList<SkuSetSupportedPattern.ColorReference>>() {}.getType());
                if (CollectionUtils.isEmpty(references)) {
                    Log.d("SkuSetProductItemInfoUnit", "ColorReferences is empty, SkuSetInfo: " + skuSetHolder.getSkuSet(), new NotAnError());
                    setItems(newItems);
                    return;
                }

                for (SkuSetSupportedPattern.ColorReference colorReference : references) {
                    newItems.add(new ProductItem(new ProductKey(mode, colorReference.paletteGuid)));
                }
                // The holder keeps these same item objects, so infos stored on them later are seen
                // by any adapter that reuses the cache.
                setItems(newItems);
                skuSetHolder.setAdapterItems(newItems);

            }else{
                Log.info("SkuSetProductItemInfoUnit", "The sku items info already exist");
                setItems(cacheItems);
            }
        }



        /**
         * Keeps the image view and three text views of one card; bindContent tolerates a null
         * productImage.
         */
        static final class ItemViewHolder extends ItemHolderBase.BaseViewHolder {
            final ImageView productImage;
            final TextView brandName;
            final TextView productName;
            final TextView itemName;

            ItemViewHolder(@NonNull View itemView) {
                super(itemView, false);
                productImage = (ImageView) findView(R.id.imgSeriesProduct);
                brandName = (TextView) findView(R.id.productBrandName);
                productName = (TextView) findView(R.id.productName);
                itemName = (TextView) findView(R.id.productItemName);
            }

        }

        public enum ViewType implements ItemHolderBase.ViewTypeFactory<ItemViewHolder> {
            SKU_SET_ITEM {
                @Override
                @NonNull
                public ItemViewHolder createViewHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent){
                    // Inflates from the parent's context rather than the given inflater, with
                    // attachToRoot false as RecyclerView requires.
                    final View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.unit_sku_set_product_item_info, parent, false);
                    return new ItemViewHolder(view);
                }
            }
        }

        /**
         * List entry pairing a product key with its lazily loaded info; state starts as the EMPTY
         * sentinel, which bindItem tests by identity to decide whether to load.
         */
        public static final class ProductItem implements ItemAdapter.Item {
            public static final ProductItem EMPTY = new ProductItem();

            private final ProductKey key;
            private FileCleanupTask.ProductInfo state = FileCleanupTask.ProductInfo.EMPTY;

            ProductItem() {
                key = ProductKey.EMPTY;
            }

            public ProductItem(ProductKey key) {
                this.key = key;
            }

            public ProductKey getKey() {
                return key;
            }

            public FileCleanupTask.ProductInfo getState() {
                return state;
            }

            public void setState(FileCleanupTask.ProductInfo state) {
                this.state = state;
            }
        }
    }

    /**
     * Identifies a product by beauty mode and palette GUID; equals and hashCode are not
     * overridden, so keys compare by identity.
     */
    public static final class ProductKey {
        public static final ProductKey EMPTY = new ProductKey(BeautyMode.UNDEFINED, "");

        public final BeautyMode mode;
        public final String paletteGuid;

        public ProductKey(BeautyMode mode, String paletteGuid) {
            this.mode = mode;
            this.paletteGuid = paletteGuid;
        }
    }
}
