/*
 * RecyclerView adapter for the contour pattern list, in which every row uses a single PATTERN
 * holder. setPatterns wraps each PatternSku in a PatternItem and replaces the adapter's items.
 * onBindItem runs the base binding first, then binds the holder to the item's display data.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.PatternSku;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase.ViewTypeFactory;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItems.PatternItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItems.ItemViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContourPatternAdapter extends ItemHolderBase<PatternItem, ItemViewHolder> {

    /**
     * There is only one view type, so both this default and every position map to PATTERN's
     * ordinal, 0.
     */
    @Override
    protected int getDefaultViewType() {
        return ViewType.PATTERN.ordinal();
    }

    enum ViewType implements ViewTypeFactory<ItemViewHolder> {
        PATTERN {
            @Override
            public ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ItemViewHolder(inflater.inflate(R.layout.item_contour_pattern, parent, false));
            }
        };
    }

    ContourPatternAdapter(Fragment fragment, RecyclerView list) {
        super(fragment, list, Arrays.asList(ViewType.values()));
    }

    @Override
    public int getItemViewType(int position) {
        return ViewType.PATTERN.ordinal();
    }

    public final void setPatterns(Iterable<PatternSku> patterns) {
        // Items keep the iteration order of patterns; an empty iterable leaves the adapter with no
        // items.
        List<PatternItem> items = new ArrayList<>();
        for (PatternSku pattern : patterns) {
            items.add(new PatternItem(pattern));
        }
        setItems(items);
    }

    protected PatternItem createItem(PatternSku patternSku) {
        return null;
    }

    @Override
    public void onBindItem(ItemViewHolder holder, int position) {
        super.onBindItem(holder, position);
        // The cast relies on every item being a PatternItem, which is how setPatterns builds them.
        holder.bind(((PatternItem)getItem(position)).getDisplayData());
    }
}
