/*
 * Lists the none row followed by every available face art pattern, and holds the panel's selection
 * for them. Two kinds of selection sit side by side: row positions in the order chosen, and
 * pattern keys that have no row. A separate focus position marks a row drawn as current without
 * choosing it. An edit-mode flag shows delete buttons, and long taps and delete taps go to
 * listeners the panel registers. Changes to positions, focus and edit mode redraw every row.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.facepaint;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class FacePaintPatternAdapter extends ItemAdapter<PatternItem, FacePaintPatternAdapter.PatternViewHolder> {

    /**
     * Pattern keys chosen without a row in the list; changing them doesn't redraw.
     */
    private final Set<String> selectedKeys = new HashSet<>();
    // The none row; always the first one.
    private final PatternItem noneItem = new PatternItem(SkuUnit2.PatternSku.NONE);
    // The chosen rows, in the order they were chosen; the focused one is drawn as current.
    private final Set<Integer> selectedPositions = new LinkedHashSet<>();
    /**
     * NO_POSITION means no row is drawn as current; clearFocus returns to it.
     */
    private int focusPosition = NO_POSITION;
    // In delete mode the pattern rows show their delete button.
    private boolean editMode;
    private final SparseArray<ItemHolderBase.DeleteListener> longClickListeners = new SparseArray<>();
    private ItemHolderBase.DeleteListener deleteListener;

    /**
     * The rows load at once, so indexOfKey and getItemCount work right after construction.
     */
    public FacePaintPatternAdapter(@Nullable final Fragment parentFragment, @NonNull final RecyclerView recyclerView) {
        super(parentFragment, recyclerView, Arrays.asList(ViewType.values()));
        loadPatterns();
    }

    Set<String> getSelected() {
        return selectedKeys;
    }

    void clearSelection() {
        selectedKeys.clear();
    }

    void addSelection(@NonNull final String key) {
        selectedKeys.add(key);
    }

    /**
     * The ordinals are the view type ids used by getItemViewType and by the panel's listener
     * registration. Each view is inflated from the parent's context, and the passed inflater is
     * unused.
     */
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

    /**
     * Rebuilds the rows from the feature's pattern ids, skipping any that aren't available. The
     * same none item stays first, so identity checks still find it. Positions and focus are
     * untouched, so callers fix them afterwards.
     */
    public void loadPatterns() {
        final List<PatternItem> adapterItems = new ArrayList<>();
        adapterItems.add(noneItem);

        final List<String> panelDataList = PanelDataCenter.getFeaturePatternIds(BeautyMode.FACE_ART);
        for (int i = 0; i < panelDataList.size(); i++) {
            if (PanelDataCenter.isPatternAvailable(panelDataList.get(i))) {
                adapterItems.add(new PatternItem(new SkuUnit2.PatternSku(SkuManager2.PERFECT_SKU, panelDataList.get(i), BeautyMode.FACE_ART)));
            }
        }
        setItems(adapterItems);
    }

    /**
     * Returns the keys of the chosen rows in the order chosen, skipping empty keys. It builds a
     * new list each call, so applyPattern can extend it without changing the adapter.
     */
    @NonNull
    public List<String> getPatternNames() {
        final List<String> keys = new ArrayList<>();
        for (Integer position : getSelectedPositions()) {
            if (!TextUtils.isEmpty(getItem(position).getKey())) {
                keys.add(getItem(position).getKey());
            }
        }
        return keys;
    }

    protected PatternItem createItem(@NonNull final SkuUnit2.PatternSku sku) {
        return new PatternItem(sku);
    }

    @Override
    public void onBindItemHolder(final FacePaintPatternAdapter.PatternViewHolder holder, final int position) {
        super.onBindItemHolder(holder, position);
        // A row lights up when it is chosen or focused.
        holder.itemView.setActivated(isPositionSelected(position) || position == focusPosition);
        holder.itemView.setOnLongClickListener(v -> {
            // The listener is looked up at press time from the holder's current position, so a
            // rebound holder finds its present view type.
            ItemHolderBase.DeleteListener listener = longClickListeners.get(getItemViewType(holder.getItemPosition()));
            return listener != null && listener.onTrigger(holder);
        });
        View delete = holder.findView(R.id.patternItemDelete);
        if (delete != null) {
            // The none row never shows a delete button.
            delete.setVisibility(editMode && getItem(position) != noneItem ? View.VISIBLE : View.GONE);
            delete.setOnClickListener(v -> {
                if (deleteListener != null) {
                    deleteListener.onTrigger(holder);
                }
            });
        }
        holder.bind(getItem(position).getThumbnail());
    }

    @Override
    protected int getDefaultViewType() {
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public int getItemViewType(int position) {
        final ViewType viewType;
        // Compared by identity with the shared none item.
        if (getItem(position) == noneItem) {
            viewType = ViewType.NONE;
        } else {
            viewType = ViewType.PATTERN;
        }
        return viewType.ordinal();
    }

    // The rows chosen, in order; replaces getSelectedPositions' single selection.
    @Override
    public Set<Integer> getSelectedPositions() {
        // Returns a new copy each call, so callers may change it freely.
        return new LinkedHashSet<>(selectedPositions);
    }

    boolean isPositionSelected(int position) {
        return selectedPositions.contains(position);
    }

    // A position below 0 (a key with no row) chooses nothing.
    void addPosition(int position) {
        // Duplicates are ignored with no redraw; a newly chosen row becomes the focus.
        if (position >= 0 && selectedPositions.add(position)) {
            focusPosition = position;
            notifyDataSetChanged();
        }
    }

    void deselectPosition(int position) {
        if (selectedPositions.remove(position)) {
            notifyDataSetChanged();
        }
    }

    int getSelectedCount() {
        return selectedPositions.size();
    }

    void clearSelectedPositions() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Positions outside the current row count are dropped, which covers shifts that run past
     * either end.
     */
    void restoreSelectedPositions(Set<Integer> positions) {
        selectedPositions.clear();
        for (int position : positions) {
            if (position >= 0 && position < getItemCount()) {
                selectedPositions.add(position);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Empty only when no rows and no keys are chosen; the focus doesn't count.
     */
    boolean isSelectionEmpty() {
        return selectedPositions.isEmpty() && selectedKeys.isEmpty();
    }

    int getFocusPosition() {
        return focusPosition;
    }

    void setFocusPosition(int position) {
        focusPosition = position;
        notifyDataSetChanged();
    }

    // Leaves delete mode and forgets the current row.
    void clearFocus() {
        editMode = false;
        focusPosition = NO_POSITION;
        notifyDataSetChanged();
    }

    boolean isInEditMode() {
        return editMode;
    }

    // Delete mode: the pattern rows show their delete buttons.
    void hideDetails() {
        editMode = true;
        notifyDataSetChanged();
    }

    // The row of the pattern named; -1 when it has none.
    int indexOfKey(String key) {
        // A linear scan over every row, the none row included.
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    void setLongClickListener(int viewType, ItemHolderBase.DeleteListener listener) {
        longClickListeners.put(viewType, listener);
    }

    // Told when a row's delete button is tapped.
    void setDeleteListener(ItemHolderBase.DeleteListener listener) {
        deleteListener = listener;
    }

    static class PatternViewHolder extends PatternItemViewHolder {

        public PatternViewHolder(@NonNull final View itemView) {
            super(itemView);
        }
    }
}
