package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;

import java.util.List;

/**
 * A list of pattern rows with one selected row. Subclasses name the view type their rows use by
 * default.
 */
public abstract class SelectableAdapterBase<T extends SelectableAdapterBase.PatternItemBase, VH extends SelectableAdapterBase.PatternViewHolderBase>
        extends GridAdapter<T, VH> {

    protected SelectableAdapterBase(@NonNull Fragment fragment, @Nullable RecyclerView recyclerView,
                                    @NonNull List<? extends ViewTypes.ViewTypeFactory<? extends VH>> viewTypes) {
        super(fragment, recyclerView, viewTypes);
    }

    // The view type of a plain pattern row.
    @Override
    protected abstract int getDefaultViewType();

    /**
     * A row for one pattern of a SKU.
     */
    public static class PatternItemBase extends PatternItems.Item {
        public PatternItemBase(@NonNull SkuUnit2.PatternSku sku) {
            super(sku);
        }
    }

    public static class PatternViewHolderBase extends PatternItems.ItemViewHolder {
        public PatternViewHolderBase(@NonNull View itemView) {
            super(itemView);
        }
    }
}
