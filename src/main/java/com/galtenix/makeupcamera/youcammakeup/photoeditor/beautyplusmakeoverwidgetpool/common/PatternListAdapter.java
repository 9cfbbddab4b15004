/*
 * A GridAdapter that shows one PatternItem per pattern, in list order. It has no shared "original"
 * row, and every setPatterns call builds new rows. Binding pushes each row's DisplayData into the
 * holder. Rows keep the PatternItems defaults, so they show the pattern guid as the name and have
 * no thumbnail.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;

import java.util.ArrayList;
import java.util.List;

/**
 * A pattern strip: one row per pattern of the SKU.
 */
public class PatternListAdapter<VH extends PatternItems.ItemViewHolder> extends GridAdapter<PatternListAdapter.PatternItem, VH> {

    public PatternListAdapter(@NonNull Activity activity, @NonNull List<? extends ViewTypes.ViewTypeFactory<? extends VH>> viewTypes) {
        super(activity, viewTypes);
    }

    public void setPatterns(@NonNull List<SkuUnit2.PatternSku> patterns) {
        // The list is sized to the pattern count up front, and the new rows replace the old ones
        // entirely. An empty list gives an empty strip.
        List<PatternItem> items = new ArrayList<>(patterns.size());
        for (SkuUnit2.PatternSku pattern : patterns) {
            items.add(new PatternItem(pattern));
        }
        setItems(items);
    }

    @Override
    public void onBindItemHolder(@NonNull VH holder, int position) {
        super.onBindItemHolder(holder, position);
        // The display data is bound after the base binding, so the name and thumbnail set here are
        // the last ones applied.
        holder.bind(getItem(position).getDisplayData());
    }

    public static class PatternItem extends PatternItems.PatternItem {
        public PatternItem(@NonNull SkuUnit2.PatternSku patternSku) {
            super(patternSku);
        }
    }
}
