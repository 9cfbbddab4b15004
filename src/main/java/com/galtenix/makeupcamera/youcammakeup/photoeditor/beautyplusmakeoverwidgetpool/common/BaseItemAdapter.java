package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ColorTemplateLoader;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

/**
 * An item list of the makeup panels; adds the swatch rows and items that wrap a SKU item.
 */
public abstract class BaseItemAdapter<T, VH extends ItemHolderBase.BaseViewHolder> extends GridAdapter<T, VH> {

    public void select(int position) {
        setSelectedPosition(position);
    }

    public void clearSelection() {
        setSelectedPosition(NO_POSITION);
    }

    protected BaseItemAdapter(@NonNull Activity activity, @NonNull List<? extends ViewTypes.ViewTypeFactory<? extends VH>> viewTypes) {
        super(activity, viewTypes);
    }

    protected BaseItemAdapter(@NonNull android.support.v4.app.Fragment fragment, @Nullable android.support.v7.widget.RecyclerView recyclerView,
                              @NonNull List<? extends ViewTypes.ViewTypeFactory<? extends VH>> viewTypes) {
        super(fragment, recyclerView, viewTypes);
    }

    // A palette row for the SKU item: by default a plain palette item.
    @NonNull
    public PaletteItem createPaletteHolder(@NonNull SkuUnit2.SkuItem2 skuItem) {
        return createItemHolder(skuItem);
    }

    @NonNull
    protected PaletteItem createItemHolder(@NonNull SkuUnit2.SkuItem2 skuItem) {
        return createItem(skuItem);
    }

    @NonNull
    public PaletteItem createItem(@NonNull SkuUnit2.SkuItem2 skuItem) {
        return new PaletteItem(skuItem);
    }

    // A palette row shows its SKU item and the item's colours.
    @Override
    public void onBindItemHolder(@NonNull VH holder, int position) {
        super.onBindItemHolder(holder, position);
        T item = getItem(position);
        if (holder instanceof PaletteViewHolder && item instanceof PaletteItem) {
            ((PaletteViewHolder) holder).bindSkuItem(((PaletteItem) item).getSkuItem());
            ((PaletteViewHolder) holder).updateColors(getItemColors((PaletteItem) item));
        }
    }

    // One row per SKU item.
    @SuppressWarnings("unchecked")
    public void setSkuItems(@NonNull Iterable<SkuUnit2.SkuItem2> skuItems) {
        List<T> rows = new ArrayList<>();
        for (SkuUnit2.SkuItem2 skuItem : skuItems) {
            rows.add((T) createPaletteHolder(skuItem));
        }
        setItems(rows);
    }

    // Selects the row of the SKU item; none when it has no row.
    public void setSkuSelection(@NonNull SkuUnit2.SkuItem2 skuItem) {
        setSelectedPosition(indexOf(skuItem));
    }

    // Nothing selected.
    public void reset() {
        clearSelection();
    }

    // The row of the SKU item (by guid), or -1.
    public int indexOf(@NonNull SkuUnit2.SkuItem2 skuItem) {
        return indexOf(skuItem.getGuid());
    }

    // The colours a palette row shows: those set on the row, else the SKU item's own.
    protected List<YMKPrimitiveData.ColorValues> getItemColors(@NonNull PaletteItem item) {
        return item.getColors();
    }

    // The holder that shows a palette header row or a sub-palette row when the row is selected;
    // in a flat list that is the row's own holder.
    protected GridAdapter.GridHolder resolveHolderForPalette(Activity context, GridAdapter.GridItem item, GridAdapter.GridHolder holderOfTheItem) {
        return holderOfTheItem;
    }

    protected GridAdapter.GridHolder resolveHolderForSubPalette(Activity context, GridAdapter.GridItem item, GridAdapter.GridHolder holderOfTheItem) {
        return holderOfTheItem;
    }

    /**
     * Makes the holders of one view type of a palette.
     */
    public interface ViewTypeFactory<VH extends android.support.v7.widget.RecyclerView.ViewHolder> extends ItemHolderBase.ViewTypeFactory<VH> {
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
    public static class PaletteItem extends GridAdapter.ItemHolderContext implements GridAdapter.GridItem, ItemData {
        private final SkuUnit2.SkuItem2 skuItem;
        @Nullable
        private List<YMKPrimitiveData.ColorValues> colors;

        public PaletteItem(@NonNull SkuUnit2.SkuItem2 skuItem) {
            super(skuItem.getGuid(), new com.pf.ymk.template.TemplateInfo(), skuItem.getName(), null, false, null, null, skuItem);
            this.skuItem = skuItem;
        }

        @NonNull
        public SkuUnit2.SkuItem2 getSkuItem() {
            return this.skuItem;
        }

        @NonNull
        public SkuUnit2.SkuItem2 getSku() {
            return this.skuItem;
        }

        public SkuUnit2.SkuItem2 getTemplate() {
            return this.skuItem;
        }

        public SkuUnit2.SkuItem2 getSkuInfo() {
            return getSkuItem();
        }

        public SkuUnit2.SkuItem2 getPaletteHolder() {
            return getSkuItem();
        }

        public String getGuid() {
            return this.skuItem.getGuid();
        }

        @Override
        public String getSkuGuid() {
            return this.skuItem.getSkuGuid();
        }

        public String getName() {
            return this.skuItem.getName();
        }

        public String getDisplayName() {
            return this.skuItem.getName();
        }

        // The colours shown: those set on the row (say, picked by the user), else the SKU item's.
        public List<YMKPrimitiveData.ColorValues> getColors() {
            return this.colors != null ? this.colors : this.skuItem.getColors();
        }

        public void setColors(@Nullable List<YMKPrimitiveData.ColorValues> colors) {
            this.colors = colors == null ? null : new ArrayList<>(colors);
        }

        // The product the row's colours come from: its SKU item.
        @Override
        public Product getProduct() {
            return this.skuItem::getGuid;
        }

        public int getColorCount() {
            return getColors().size();
        }

        // The row's colours, read when subscribed.
        public Single<List<YMKPrimitiveData.ColorValues>> loadColors() {
            return Single.fromCallable(this::getColors);
        }
    }

    /**
     * A swatch: the texture picture, tinted with the palette colour when there is one, and an
     * optional overlay picture on top.
     */
    public static class PaletteViewHolder extends GridAdapter.GridHolder {
        private final ImageView texture;
        private final ImageView overlay;
        @Nullable
        private final TextView label;
        @Nullable
        private SkuUnit2.SkuItem2 skuItem;
        // The background the row's layout gives it, shown again when the row has no colour.
        @Nullable
        private final Drawable.ConstantState plainBackground;

        public PaletteViewHolder(@NonNull View itemView) {
            super(itemView);
            this.plainBackground = itemView.getBackground() != null ? itemView.getBackground().getConstantState() : null;
            this.texture = itemView.findViewById(R.id.colorItemTexture);
            this.overlay = itemView.findViewById(R.id.colorItemOverlay);
            this.label = itemView.findViewById(R.id.colorItemLabel);
        }

        public void setLabelText(CharSequence text) {
            if (this.label != null) {
                this.label.setText(text);
            }
        }

        public void setLabelTextSize(float size) {
            if (this.label != null) {
                this.label.setTextSize(size);
            }
        }

        public void setLabelTextColor(int color) {
            if (this.label != null) {
                this.label.setTextColor(color);
            }
        }

        public void setLabelTypeface(Typeface typeface) {
            if (this.label != null) {
                this.label.setTypeface(typeface);
            }
        }

        public void setLabelVisibility(int visibility) {
            if (this.label != null) {
                this.label.setVisibility(visibility);
            }
        }

        public void bindSkuItem(@NonNull SkuUnit2.SkuItem2 skuItem) {
            this.skuItem = skuItem;
            this.itemView.setContentDescription(skuItem.getGuid());
        }

        public void setSku(@NonNull SkuUnit2.SkuItem2 skuItem) {
            bindSkuItem(skuItem);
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

        // The texture without a tint.
        public void setBitmap(@Nullable Bitmap bitmap) {
            if (this.texture != null) {
                this.texture.clearColorFilter();
            }
            setTexture(bitmap);
        }

        public void setTexture(@Nullable Bitmap bitmap, int color) {
            setTextureWithColor(bitmap, color);
        }

        public void setSecondaryBitmap(@Nullable Bitmap bitmap) {
            setOverlayTexture(bitmap);
        }

        // The row in use is drawn activated and selected.
        public void setItemSelected(boolean selected) {
            itemView.setActivated(selected);
            itemView.setSelected(selected);
        }

        public void setSelectedState(boolean selected) {
            setItemSelected(selected);
        }

        // A row the shade finder recommends is marked (drawn pressed-looking).
        public void setHighlighted(boolean highlighted) {
            itemView.setPressed(highlighted);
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

        // Shows the picture at the path (e.g. a pattern's thumbnail) as the swatch.
        public void setThumbnail(@Nullable String path) {
            if (this.texture != null) {
                ColorTemplateLoader.forView(this.itemView).load(path, this.texture);
            }
        }

        // A plain swatch shows its first colour under its texture; a holder that draws the row's
        // colours itself redraws them with these.
        public void updateColors(List<YMKPrimitiveData.ColorValues> colors) {
            if (!colors.isEmpty()) {
                itemView.setBackgroundColor(colors.get(0).getColor());
            } else {
                itemView.setBackground(this.plainBackground != null ? this.plainBackground.newDrawable() : null);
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
