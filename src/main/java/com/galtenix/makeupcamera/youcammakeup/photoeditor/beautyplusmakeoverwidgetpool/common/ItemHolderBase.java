package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The base of the editor's item lists: a RecyclerView adapter over a list of items with at most
 * one selected. Each view type is made by the factory at its index in the list given at
 * construction, so getItemViewType must return such an index.
 * <p>
 * Binding goes onBindViewHolder, then onBindItem, bindItem and onBindItemHolder; a subclass
 * overrides the step it needs and calls super.
 */
public abstract class ItemHolderBase<T, VH extends ItemHolderBase.BaseViewHolder> extends RecyclerView.Adapter<VH> {
    public static final int NO_POSITION = RecyclerView.NO_POSITION;

    @Nullable
    private final Activity activity;
    @Nullable
    private final Fragment fragment;
    @Nullable
    private RecyclerView recyclerView;
    private final List<? extends ViewTypes.ViewTypeFactory<? extends VH>> viewTypes;
    private final SparseArray<DeleteListener> triggerListeners = new SparseArray<>();
    protected List<T> items = Collections.emptyList();
    private int selectedPosition = NO_POSITION;
    // Rows shown as selected together with the selected one (say, a sub-palette and its palette).
    private final java.util.Set<Integer> pairedPositions = new java.util.TreeSet<>();
    @Nullable
    private View.OnTouchListener itemTouchListener;

    protected ItemHolderBase(@NonNull Activity activity, @NonNull List<? extends ViewTypes.ViewTypeFactory<? extends VH>> viewTypes) {
        this.activity = activity;
        this.fragment = null;
        this.recyclerView = null;
        this.viewTypes = viewTypes;
    }

    protected ItemHolderBase(@NonNull Fragment fragment, @Nullable RecyclerView recyclerView, @NonNull List<? extends ViewTypes.ViewTypeFactory<? extends VH>> viewTypes) {
        this.activity = null;
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.viewTypes = viewTypes;
    }

    // The fragment's activity is read when asked, since a fragment may not be attached yet when
    // its lists are built.
    public Activity getActivity() {
        return this.activity != null ? this.activity : this.fragment != null ? this.fragment.getActivity() : null;
    }

    public android.content.Context getContext() {
        return getActivity();
    }

    @Nullable
    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    // For lists built before their RecyclerView exists.
    public void setRecyclerView(@Nullable RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    // Rebinds every row, say after the items' colours changed in place.
    // The row at the position shows its chosen state anew.
    public void notifyItemSelected(int position) {
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    // The list is copied; the selection is cleared.
    public void setItems(@NonNull List<? extends T> items) {
        this.items = new ArrayList<>(items);
        this.selectedPosition = NO_POSITION;
        this.pairedPositions.clear();
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return Collections.unmodifiableList(this.items);
    }

    public T getItem(int position) {
        return this.items.get(position);
    }

    public T getItemObject(int position) {
        return getItem(position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public int getDataCount() {
        return this.items.size();
    }

    public int getSize() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getDefaultViewType();
    }

    // The view type of a plain row; lists with one row layout keep 0.
    protected int getDefaultViewType() {
        return 0;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final VH holder = this.viewTypes.get(viewType).createViewHolder(LayoutInflater.from(parent.getContext()), parent);
        holder.itemView.setOnClickListener(v -> onItemClicked(holder));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.itemView.setOnTouchListener(this.itemTouchListener);
        onBindItem(holder, position);
    }

    // Sees every touch on the rows (say, to hide a hint while the user scrolls); rows bound later
    // get it too.
    public void setItemTouchListener(@Nullable View.OnTouchListener listener) {
        this.itemTouchListener = listener;
        notifyDataSetChanged();
    }

    // The selected row is marked activated, so its layout can show it.
    public void onBindItem(@NonNull VH holder, int position) {
        if (holder.isSelectable()) {
            holder.itemView.setActivated(position == this.selectedPosition || this.pairedPositions.contains(position));
        }
        bindItem(holder, position);
    }

    public void bindItem(@NonNull VH holder, int position) {
        onBindItemHolder(holder, position);
    }

    public void onBindItemHolder(@NonNull VH holder, int position) {
        onBindHolder(holder, position);
    }

    // The last step of a bind, for lists that only add to what the row shows.
    public void onBindHolder(@NonNull VH holder, int position) {
    }

    // A tap runs the trigger listener of the row's view type; when it returns true the row
    // becomes the selected one.
    protected void onItemClicked(@NonNull VH holder) {
        int position = holder.getItemPosition();
        if (position == NO_POSITION) {
            return;
        }
        DeleteListener listener = this.triggerListeners.get(holder.getItemViewType());
        if (listener == null || listener.onTrigger(holder)) {
            setSelectedPosition(position);
        }
    }

    public void setOnTriggerListener(int viewType, @Nullable DeleteListener listener) {
        this.triggerListeners.put(viewType, listener);
    }

    public void setTriggerListener(int viewType, @Nullable DeleteListener listener) {
        setOnTriggerListener(viewType, listener);
    }

    public void setItemTrigger(int viewType, @Nullable DeleteListener listener) {
        setOnTriggerListener(viewType, listener);
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public int getActivatedPosition() {
        return this.selectedPosition;
    }

    public void setActivatedPosition(int position) {
        setSelectedPosition(position);
    }

    public void selectItem(int position) {
        setSelectedPosition(position);
    }

    public boolean hasSelectedItem() {
        return getCurrentItem() != null;
    }

    // The row selected when nothing else is: the first one.
    public int getDefaultPosition() {
        return getItemCount() > 0 ? 0 : NO_POSITION;
    }

    // Drops every row.
    public void clear() {
        setItems(Collections.<T>emptyList());
    }

    // Drops one row; a position with no row behind it is ignored.
    public void removeItem(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        List<T> newItems = new ArrayList<>(items);
        newItems.remove(position);
        items = newItems;
        // The caller moves the selected position before the removal; the rows shown with it
        // move with their rows.
        List<Integer> paired = new ArrayList<>(this.pairedPositions);
        this.pairedPositions.clear();
        notifyItemRemoved(position);
        for (int pairedPosition : paired) {
            if (pairedPosition != position) {
                this.pairedPositions.add(pairedPosition > position ? pairedPosition - 1 : pairedPosition);
            }
        }
    }

    // Selects the first position and shows the others as selected with it.
    public void setSelectedPositions(@NonNull List<Integer> positions) {
        setSelectedPosition(positions.isEmpty() ? NO_POSITION : positions.get(0));
        for (int i = 1; i < positions.size(); i++) {
            this.pairedPositions.add(positions.get(i));
            refreshItem(positions.get(i));
        }
    }

    // Rebinds one row, say after its colours changed.
    public void refreshItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    // A position with no row behind it can't be picked.
    public boolean isDisabled(int position) {
        return position < 0 || position >= getItemCount();
    }

    public boolean isItemEnabled(int position) {
        return !isDisabled(position);
    }

    public void clearActivatedPosition() {
        setSelectedPosition(NO_POSITION);
    }

    public boolean hasSelectedPositions() {
        return this.selectedPosition != NO_POSITION;
    }

    // The selected position, then the rows shown with it (setSelectedPositions).
    public java.util.Collection<Integer> getSelectedPositions() {
        if (this.selectedPosition == NO_POSITION) {
            return Collections.<Integer>emptySet();
        }
        java.util.Set<Integer> positions = new java.util.LinkedHashSet<>();
        positions.add(this.selectedPosition);
        positions.addAll(this.pairedPositions);
        return positions;
    }

    public boolean isSelected(int position) {
        return position != NO_POSITION && position == this.selectedPosition;
    }

    // NO_POSITION clears the selection. Only the old and the new row are rebound.
    public void setSelectedPosition(int position) {
        // A new selection drops the rows shown with the old one.
        if (!this.pairedPositions.isEmpty()) {
            List<Integer> paired = new ArrayList<>(this.pairedPositions);
            this.pairedPositions.clear();
            for (int pairedPosition : paired) {
                refreshItem(pairedPosition);
            }
        }
        int old = this.selectedPosition;
        this.selectedPosition = position;
        if (old != NO_POSITION && old < getItemCount()) {
            notifyItemChanged(old);
        }
        if (position != NO_POSITION && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    @Nullable
    public T getCurrentItem() {
        return this.selectedPosition == NO_POSITION || this.selectedPosition >= this.items.size() ? null : this.items.get(this.selectedPosition);
    }

    @Nullable
    public T getSelectedItem() {
        return getCurrentItem();
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    /**
     * Makes the holders of one view type.
     */
    public interface ViewTypeFactory<VH extends RecyclerView.ViewHolder> extends ViewTypes.ViewTypeFactory<VH> {
    }

    /**
     * Told when a row is tapped (or long-pressed for delete). Return true to let the tap select
     * the row.
     */
    public interface DeleteListener {
        // Selects the tapped row and does nothing else.
        DeleteListener DEFAULT = holder -> true;

        boolean onTrigger(BaseViewHolder holder);
    }

    public static DeleteListener orDefault(@Nullable DeleteListener listener) {
        return listener != null ? listener : DeleteListener.DEFAULT;
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        private final boolean selectable;

        public BaseViewHolder(@NonNull View itemView) {
            this(itemView, true);
        }

        // A row that is not selectable is never marked activated by the adapter.
        public BaseViewHolder(@NonNull View itemView, boolean selectable) {
            super(itemView);
            this.selectable = selectable;
        }

        public boolean isSelectable() {
            return this.selectable;
        }

        public int getItemPosition() {
            return getAdapterPosition();
        }

        public int getItemIndex() {
            return getAdapterPosition();
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V findView(@IdRes int id) {
            return (V) this.itemView.findViewById(id);
        }

        // A click that lands while the row is being removed or rebound (no position) is dropped.
        public View.OnClickListener wrapClickListener(final View.OnClickListener listener) {
            return v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onClick(v);
                }
            };
        }
    }
}
