/*
 * An ItemAdapter whose subclass chooses the row class through createItem. The constructor builds a
 * single "none" row from SkuUnit2.PatternSku.NONE, and isNoneItem checks rows against it by
 * identity.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;

import java.util.List;

/**
 * A list of the items of SKUs that starts with a "none" row, which takes the feature off.
 */
public abstract class SkuPatternAdapter<T extends SkuUnit2.PatternSku, I extends SkuListAdapter.SkuItem<T>, VH extends SkuListAdapter.SkuViewHolder> extends ItemAdapter<I, VH> {
    /**
     * The one "none" row. For isNoneItem to find it, a subclass must put this exact object into
     * its list.
     */
    protected final I noneItem;

    @SuppressWarnings("unchecked")
    protected SkuPatternAdapter(@NonNull Fragment fragment, @Nullable RecyclerView recyclerView, @NonNull List<? extends ViewTypes.ViewTypeFactory<? extends VH>> viewTypes) {
        super(fragment, recyclerView, viewTypes);
        // createItem runs inside this constructor, before subclass fields are set, so an
        // implementation must not depend on them.
        this.noneItem = createItem((T) SkuUnit2.PatternSku.NONE);
    }

    protected abstract I createItem(T sku);

    public boolean isNoneItem(int position) {
        // This compares by reference, so a row built separately for NONE is not reported as the
        // "none" row.
        return getItem(position) == noneItem;
    }
}
