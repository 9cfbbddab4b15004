/*
 * Shows a SKU's blush patterns with a single row type. The constructor registers that type with
 * the base adapter and then hands the patterns over. The base adapter builds a row item for each
 * pattern through createItem. Taps reach the listener keyed by the pattern type's ordinal.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.blush;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternAdapterBase;

import java.util.Collections;
import java.util.List;

/**
 * The blush patterns (where on the cheek it goes) of the SKU.
 */
final class BlushPatternAdapter extends PatternAdapterBase<BlushPatternAdapter.PatternItem, PatternAdapterBase.PatternViewHolder> {
    enum ViewType implements ItemHolderBase.ViewTypeFactory<PatternAdapterBase.PatternViewHolder> {
        PATTERN {
            @NonNull
            @Override
            public PatternAdapterBase.PatternViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                return new PatternAdapterBase.PatternViewHolder(inflater.inflate(R.layout.item_pattern_feature, parent, false));
            }
        }
    }

    BlushPatternAdapter(Fragment fragment, RecyclerView recyclerView, List<SkuUnit2.PatternSku> patterns) {
        // With one type, every row uses the pattern layout.
        super(fragment, recyclerView, Collections.singletonList(ViewType.PATTERN));
        setPatterns(patterns);
    }

    @Override
    protected PatternAdapterBase.PatternItem createItem(@NonNull SkuUnit2.PatternSku pattern) {
        // Wraps each pattern in this file's item type, so getPattern can read it back later.
        return new PatternItem(pattern);
    }

    // Told when a pattern row is tapped.
    void setOnItemClickListener(ItemHolderBase.DeleteListener listener) {
        // Keyed by the ordinal of PATTERN, the only type, so a tap on any row reaches this
        // listener.
        setOnTriggerListener(ViewType.PATTERN.ordinal(), listener);
    }

    static final class PatternItem extends PatternAdapterBase.PatternItem {
        PatternItem(@NonNull SkuUnit2.PatternSku pattern) {
            super(pattern);
        }

        /**
         * Returns what the base item's getPatternSku gives, for callers in this package.
         */
        SkuUnit2.PatternSku getPattern() {
            return getPatternSku();
        }
    }
}
