package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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
 */
public abstract class ItemHolderBase<T, VH extends ItemHolderBase.BaseViewHolder> extends RecyclerView.Adapter<VH> {
    public static final int NO_POSITION = RecyclerView.NO_POSITION;

    private final Activity activity;
    private final List<? extends ViewTypeFactory<? extends VH>> viewTypes;
    private List<T> items = Collections.emptyList();
    private int selectedPosition = NO_POSITION;

    protected ItemHolderBase(@NonNull Activity activity, @NonNull List<? extends ViewTypeFactory<? extends VH>> viewTypes) {
        this.activity = activity;
        this.viewTypes = viewTypes;
    }

    public Activity getActivity() {
        return this.activity;
    }

    // The list is copied; the selection is cleared.
    public void setItems(@NonNull List<? extends T> items) {
        this.items = new ArrayList<>(items);
        this.selectedPosition = NO_POSITION;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return Collections.unmodifiableList(this.items);
    }

    public T getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return this.viewTypes.get(viewType).createViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    // The selected row is marked activated, so its layout can show it.
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.itemView.setActivated(position == this.selectedPosition);
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    // NO_POSITION clears the selection. Only the old and the new row are rebound.
    public void setSelectedPosition(int position) {
        int old = this.selectedPosition;
        this.selectedPosition = position;
        if (old != NO_POSITION) {
            notifyItemChanged(old);
        }
        if (position != NO_POSITION) {
            notifyItemChanged(position);
        }
    }

    public T getCurrentItem() {
        return this.selectedPosition == NO_POSITION || this.selectedPosition >= this.items.size() ? null : this.items.get(this.selectedPosition);
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    /**
     * Makes the holders of one view type.
     */
    public interface ViewTypeFactory<VH extends RecyclerView.ViewHolder> {
        @NonNull
        VH createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
