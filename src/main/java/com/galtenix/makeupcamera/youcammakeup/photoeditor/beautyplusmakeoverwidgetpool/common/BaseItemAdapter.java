package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

/**
 * An item list of the makeup panels; adds the swatch rows and items that wrap a SKU item.
 */
public abstract class BaseItemAdapter<T, VH extends ItemHolderBase.BaseViewHolder> extends GridAdapter<T, VH> {

    protected BaseItemAdapter(@NonNull Activity activity, @NonNull List<? extends ViewTypeFactory<? extends VH>> viewTypes) {
        super(activity, viewTypes);
    }

    /**
     * An item that carries the colours it applies and the product they come from.
     */
    public interface ItemData {
        List<YMKPrimitiveData.ColorValues> getColors();

        Product getProduct();

        interface Product {
            String getProductId();
        }
    }

    /**
     * A palette row: one SKU item.
     */
    public static class PaletteItem {
        private final SkuUnit2.SkuItem2 skuItem;

        public PaletteItem(@NonNull SkuUnit2.SkuItem2 skuItem) {
            this.skuItem = skuItem;
        }

        @NonNull
        public SkuUnit2.SkuItem2 getSkuItem() {
            return this.skuItem;
        }
    }

    /**
     * A swatch: the texture picture, tinted with the palette colour when there is one, and an
     * optional overlay picture on top.
     */
    public static class PaletteViewHolder extends ItemHolderBase.BaseViewHolder {
        private final ImageView texture;
        private final ImageView overlay;
        @Nullable
        private SkuUnit2.SkuItem2 skuItem;

        public PaletteViewHolder(@NonNull View itemView) {
            super(itemView);
            this.texture = itemView.findViewById(R.id.colorItemTexture);
            this.overlay = itemView.findViewById(R.id.colorItemOverlay);
        }

        public void bindSkuItem(@NonNull SkuUnit2.SkuItem2 skuItem) {
            this.skuItem = skuItem;
            this.itemView.setContentDescription(skuItem.getGuid());
        }

        @Nullable
        public SkuUnit2.SkuItem2 getSkuItem() {
            return this.skuItem;
        }

        public void setTexture(@Nullable Bitmap bitmap) {
            if (this.texture != null) {
                this.texture.setImageBitmap(bitmap);
            }
        }

        public void setTextureWithColor(@Nullable Bitmap bitmap, int color) {
            setTexture(bitmap);
            if (this.texture != null) {
                this.texture.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        }

        public void setOverlayTexture(@Nullable Bitmap bitmap) {
            if (this.overlay != null) {
                this.overlay.setImageBitmap(bitmap);
                this.overlay.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
            }
        }

        // Drops the tint and the overlay left by an earlier bind.
        public void clearPalette() {
            if (this.texture != null) {
                this.texture.clearColorFilter();
            }
            setOverlayTexture(null);
        }
    }
}
