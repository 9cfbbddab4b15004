/*
 * A PatternAdapterBase built from a fragment and an optional RecyclerView. It adds getItemAt as a
 * public way to read the row at a position.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * A strip of a SKU's pattern rows whose rows are read by position.
 */
public abstract class SkuItemAdapter<T extends PatternItemAdapter.Item, VH extends PatternItemAdapter.Holder> extends PatternAdapterBase<T, VH> {

    protected SkuItemAdapter(@NonNull Fragment fragment, @Nullable RecyclerView recyclerView, @NonNull List<? extends ViewTypes.ViewTypeFactory<? extends VH>> viewTypes) {
        super(fragment, recyclerView, viewTypes);
    }

    public T getItemAt(int position) {
        // This is a straight pass-through to getItem, so the row at that position is returned as
        // is.
        return getItem(position);
    }
}
