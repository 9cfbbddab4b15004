/*
 * A GridAdapter whose rows are pattern items. Binding runs the base binding first, then passes the
 * row's DisplayData to the holder's bind, which fills whichever name and thumbnail views the row
 * layout has. Item and Holder are thin subclasses of the PatternItems types, and the pattern
 * strips extend them.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;

import java.util.List;

/**
 * A grid of pattern rows.
 */
public class PatternItemAdapter<T extends PatternItemAdapter.Item, VH extends PatternItemAdapter.Holder> extends GridAdapter<T, VH> {

    public PatternItemAdapter(@NonNull Activity activity, @NonNull List<? extends ViewTypes.ViewTypeFactory<? extends VH>> viewTypes) {
        super(activity, viewTypes);
    }

    public PatternItemAdapter(@NonNull Fragment fragment, @Nullable RecyclerView recyclerView, @NonNull List<? extends ViewTypes.ViewTypeFactory<? extends VH>> viewTypes) {
        super(fragment, recyclerView, viewTypes);
    }

    @Override
    public void onBindItemHolder(@NonNull VH holder, int position) {
        super.onBindItemHolder(holder, position);
        // The display data is bound after the base binding, so the name and thumbnail set here are
        // the last ones applied.
        holder.bind(getItem(position).getDisplayData());
    }

    /**
     * A pattern row.
     */
    public static class Item extends PatternItems.PatternItem {
        public Item(@NonNull SkuUnit2.PatternSku patternSku) {
            super(patternSku);
        }

        public Item() {
            // With no pattern given, the row is built for SkuUnit2.PatternSku.ROOT, which is the
            // "original" row.
            super();
        }
    }

    public static class Holder extends PatternItems.ItemViewHolder {
        public Holder(@NonNull View itemView) {
            super(itemView);
        }

        public void setThumbnail(@Nullable String thumbnail) {
            // This binds with an empty name, so a holder that has a name view has its name text
            // set to empty.
            bind(new PatternItems.DisplayData("", thumbnail));
        }
    }
}
