/*
 * Builds a pattern strip on top of PatternItemAdapter. Each constructor makes one "original" row
 * from the ROOT pattern and stores it in both originalItem and noneItem. setPatterns turns a
 * pattern sequence into rows and reuses that shared row wherever ROOT appears. Rows are built by
 * setPatterns, which calls createPatternHolder, which calls createItem, so a subclass can swap in
 * its own row class at either step. Every row reports the one view type that getPatternViewType
 * gives.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;

import java.util.ArrayList;
import java.util.List;

/**
 * The pattern strip of a makeup panel: one row per pattern of the SKU. Pattern rows use the view
 * type getPatternViewType names.
 */
public abstract class PatternAdapterBase<T extends PatternItemAdapter.Item, VH extends PatternItemAdapter.Holder> extends PatternItemAdapter<T, VH> {

    /**
     * Both select and clearSelection go through setSelectedPosition, and clearSelection passes
     * NO_POSITION to drop the selection.
     */
    public void select(int position) {
        setSelectedPosition(position);
    }

    public void clearSelection() {
        setSelectedPosition(NO_POSITION);
    }

    /**
     * The "original" row (the photo without a pattern), which lists put first.
     */
    protected final T originalItem;
    // The same row, as the strips that offer "no pattern" name it.
    protected final T noneItem;

    /**
     * createPatternHolder runs inside this constructor, before any subclass field is set, so an
     * override must not read subclass state. The cast to T is unchecked, so the override must
     * return a T.
     */
    @SuppressWarnings("unchecked")
    protected PatternAdapterBase(@NonNull Activity activity, @NonNull List<? extends ViewTypes.ViewTypeFactory<? extends VH>> viewTypes) {
        super(activity, viewTypes);
        this.originalItem = (T) createPatternHolder(SkuUnit2.PatternSku.ROOT);
        this.noneItem = this.originalItem;
    }

    @SuppressWarnings("unchecked")
    protected PatternAdapterBase(@NonNull Fragment fragment, @Nullable RecyclerView recyclerView, @NonNull List<? extends ViewTypes.ViewTypeFactory<? extends VH>> viewTypes) {
        super(fragment, recyclerView, viewTypes);
        this.originalItem = (T) createPatternHolder(SkuUnit2.PatternSku.ROOT);
        this.noneItem = this.originalItem;
    }

    public boolean isNoneItem(int position) {
        // This compares by identity. Only the shared row counts as "none"; a separately built row
        // for ROOT does not.
        return getItem(position) == this.originalItem;
    }

    public int getPatternCount() {
        return getItemCount();
    }

    // The row of the pattern (by guid), or -1.
    public int indexOf(@NonNull SkuUnit2.PatternSku pattern) {
        return indexOf(pattern.getGuid());
    }

    public boolean isNonePosition(int position) {
        return isNoneItem(position);
    }

    // Each pattern becomes one row, made by createPatternHolder, in the given order.
    @SuppressWarnings("unchecked")
    public void setPatterns(@NonNull Iterable<SkuUnit2.PatternSku> patterns) {
        List<T> items = new ArrayList<>();
        for (SkuUnit2.PatternSku pattern : patterns) {
            // ROOT is matched by reference and mapped to the shared row, so isNoneItem finds it.
            // If ROOT appears twice, the list holds that same object twice.
            items.add(pattern == SkuUnit2.PatternSku.ROOT ? originalItem : (T) createPatternHolder(pattern));
        }
        setItems(items);
    }

    protected PatternItemAdapter.Item createPatternHolder(@NonNull SkuUnit2.PatternSku pattern) {
        return createItem(pattern);
    }

    protected PatternItem createItem(@NonNull SkuUnit2.PatternSku pattern) {
        return new PatternItem(pattern);
    }

    protected int getPatternViewType() {
        return getPatternType();
    }

    protected int getPatternType() {
        // By default the type is 0. A subclass overrides getPatternType or getPatternViewType to
        // pick another type.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The position is ignored, so the original row and every pattern row share a single view
        // type.
        return getPatternViewType();
    }

    public static class PatternItem extends PatternItemAdapter.Item {
        public PatternItem(@NonNull SkuUnit2.PatternSku patternSku) {
            super(patternSku);
        }
    }

    public static class PatternViewHolder extends PatternItemAdapter.Holder {
        public PatternViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
