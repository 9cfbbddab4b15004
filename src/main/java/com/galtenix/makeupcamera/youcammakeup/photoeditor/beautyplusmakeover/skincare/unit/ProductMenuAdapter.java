/*
 * Turns a list of products into list rows of a single view type, each row holding one product. A
 * row shows the product's picture and, in detail mode, its name, brand and an action button. Taps
 * reach the caller only as positions: a row tap goes to the click listener and a button tap to the
 * action listener. The rows are built in the order of the products passed in, so the caller maps a
 * position back to its own list. Detail mode and score are fixed at construction, so every row of
 * one adapter looks the same.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The skin diary's product list. Collapsed it shows each product's picture; in detail mode also
 * its name, brand and an action button: into the cart for a shoppable product, the store for an
 * acne product, otherwise more information.
 */
public final class ProductMenuAdapter extends ItemAdapter<ProductMenuAdapter.ProductItem, ProductMenuAdapter.ProductViewHolder> {

    /** Told when a product is tapped. */
    public interface OnProductClickListener {
        void onProductClick(int position);
    }

    /** Told when a product's action button is tapped. */
    public interface OnProductActionListener {
        void onProductAction(int position);
    }

    private final boolean detailMode;
    /**
     * Decides the action button's label, and ACNE selects the store label for every product.
     */
    private final SkinCareDaily.Score score;
    private final OnProductClickListener clickListener;
    private final OnProductActionListener actionListener;

    /**
     * Either listener may be null, and then its taps are ignored. A null product list gives an
     * empty list.
     */
    public ProductMenuAdapter(Activity activity, List<Product> products, boolean detailMode, SkinCareDaily.Score score,
                              OnProductClickListener clickListener, OnProductActionListener actionListener) {
        super(activity, Collections.singletonList(new ViewType()));
        this.detailMode = detailMode;
        this.score = score;
        this.clickListener = clickListener;
        this.actionListener = actionListener;
        List<ProductItem> items = new ArrayList<>();
        if (products != null) {
            for (Product product : products) {
                items.add(new ProductItem(product));
            }
        }
        setItems(items);
    }

    public boolean isDetailMode() {
        return detailMode;
    }

    @Override
    protected void onItemClicked(@NonNull ProductViewHolder holder) {
        // The position is read at tap time, and NO_POSITION is dropped so the listener never
        // receives an invalid index.
        int position = holder.getItemPosition();
        if (position != NO_POSITION && clickListener != null) {
            clickListener.onProductClick(position);
        }
    }

    @Override
    public void onBindItemHolder(@NonNull ProductViewHolder holder, int position) {
        Product product = getItem(position).getProduct();
        Glide.with(getActivity()).load(product.getImageUrl()).into(holder.image);
        holder.name.setText(product.getName());
        holder.brand.setText(product.getBrandName());
        // Name, brand and action are shown or hidden together, so a collapsed row keeps only the
        // picture.
        int details = detailMode ? View.VISIBLE : View.GONE;
        holder.name.setVisibility(details);
        holder.brand.setVisibility(details);
        holder.action.setVisibility(details);
        // ACNE takes precedence over shoppable, so a shoppable product under ACNE still reads the
        // find-store label. Outside ACNE, a shoppable product gets add to cart and any other
        // product gets more info.
        holder.action.setText(score == SkinCareDaily.Score.ACNE ? R.string.skin_care_find_store
                : product.isShoppable() ? R.string.skin_add_to_cart_button : R.string.skin_care_more_info);
        holder.action.setOnClickListener(v -> {
            // Reads the holder's current position rather than the bound one, because this listener
            // is set anew on each bind and may fire after the rows have shifted.
            int at = holder.getItemPosition();
            if (at != NO_POSITION && actionListener != null) {
                actionListener.onProductAction(at);
            }
        });
    }

    /** A row of the list: one product. */
    public static final class ProductItem implements ItemAdapter.Item {
        private final Product product;

        ProductItem(Product product) {
            this.product = product;
        }

        public Product getProduct() {
            return product;
        }
    }

    static final class ProductViewHolder extends ItemHolderBase.BaseViewHolder {
        final ImageView image;
        final TextView name;
        final TextView brand;
        final TextView action;

        ProductViewHolder(View itemView) {
            super(itemView);
            image = findView(R.id.productImage);
            name = findView(R.id.productName);
            brand = findView(R.id.productBrand);
            action = findView(R.id.productAction);
        }
    }

    /**
     * The adapter's only view type. Each row inflates the product item layout without attaching it
     * to the parent, since the list attaches it itself.
     */
    private static final class ViewType implements ItemHolderBase.ViewTypeFactory<ProductViewHolder> {
        @Override
        public ProductViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
            return new ProductViewHolder(inflater.inflate(R.layout.item_skin_care_product, parent, false));
        }
    }
}
