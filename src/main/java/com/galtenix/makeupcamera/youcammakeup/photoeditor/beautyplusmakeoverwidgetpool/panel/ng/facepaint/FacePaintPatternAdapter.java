package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.facepaint;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItems.PatternItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.pattern.PatternItemViewHolder;
import com.pf.ymk.model.BeautyMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter for the face paint pattern list. A selection is held in two places: positions in the
 * base adapter for listed patterns, and selectedKeys for chosen pattern names that have no row in
 * the list.
 */
final class FacePaintPatternAdapter extends ItemAdapter<PatternItem, FacePaintPatternAdapter.PatternViewHolder> {

    private final Set<String> selectedKeys = new HashSet<>();

    public FacePaintPatternAdapter(@Nullable final Fragment parentFragment, @NonNull final RecyclerView recyclerView) {
        super(parentFragment, recyclerView, Arrays.asList(ViewType.values()));
        loadPatterns();
    }

    /**
     * Returns the live set, not a copy, so changes made through it change the selection.
     */
    Set<String> getSelected() {
        return selectedKeys;
    }

    void clearSelection() {
        selectedKeys.clear();
    }

    void addSelection(@NonNull final String key) {
        selectedKeys.add(key);
    }

    enum ViewType implements ItemHolderBase.ViewTypeFactory<PatternViewHolder> {
        NONE {
            @Override
            public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_color_feature_none, parent, false);
                return new PatternViewHolder(view);
            }
        },
        PATTERN {
            @Override
            public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_thumbnail_face_paint, parent, false);
                return new PatternViewHolder(view);
            }
        }
    }

    public void loadPatterns() {
        final List<PatternItem> adapterItems = new ArrayList<>();
        // The none item is always at position 0. The panel relies on this when it selects,
        // deselects or refocuses position 0.
        adapterItems.add(noneItem);

        final List<String> panelDataList = PanelDataCenter.getPanelDataList(BeautyMode.FACE_ART, true);
        for (int i = 0; i < panelDataList.size(); i++) {
            // Only patterns that PanelDataCenter reports as available get a row. Other names can
            // still be selected through selectedKeys.
            if (PanelDataCenter.isPatternAvailable(panelDataList.get(i))) {
                adapterItems.add(new PatternItem(new SkuUnit2.PatternSku(SkuManager2.DEFAULT_SKU, panelDataList.get(i))));
            }
        }
        // This replaces the whole list. A caller that held selected positions across a reload has
        // to shift and restore them itself.
        setItems(adapterItems);
    }

    @NonNull
    public List<String> getPatternNames() {
        final List<String> keys = new ArrayList<>();
        for (Integer position : getSelectedPositions()) {
            // Items with an empty key are skipped, so the result holds only named patterns, in
            // selected-position order.
            if (!TextUtils.isEmpty(getItem(position).getKey())) {
                keys.add(getItem(position).getKey());
            }
        }
        return keys;
    }

    @Override
    protected PatternItem createItem(@NonNull final SkuUnit2.PatternSku sku) {
        return new PatternItem(sku);
    }

    @Override
    public void onBindViewHolder(final FacePaintPatternAdapter.PatternViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        holder.itemView.setActivated(isPositionSelected(position));
        holder.bind(getItem(position).getThumbnail());
    }

    @Override
    protected int getDefaultViewType() {
        // The panel registers its click listeners by these ordinals, so getItemViewType must
        // return the same values.
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public int getItemViewType(int position) {
        final ViewType viewType;
        if (isNoneItem(position)) {
            viewType = ViewType.NONE;
        } else {
            viewType = ViewType.PATTERN;
        }
        return viewType.ordinal();
    }

    static class PatternViewHolder extends PatternItemViewHolder {

        public PatternViewHolder(@NonNull final View itemView) {
            super(itemView);
        }
    }
}
