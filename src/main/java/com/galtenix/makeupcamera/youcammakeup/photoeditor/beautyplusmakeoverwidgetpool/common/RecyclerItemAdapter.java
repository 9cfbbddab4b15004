package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * A list whose rows are told apart by view type; a tap on a row goes to the listener set for its
 * type.
 */
public abstract class RecyclerItemAdapter<VH extends RecyclerItemAdapter.BaseViewHolder> extends RecyclerView.Adapter<VH> {
    private final SparseArray<DeleteListener> triggerListeners = new SparseArray<>();

    /** Told when a row is tapped; true when the tap was handled. */
    public interface DeleteListener {
        boolean onTrigger(BaseViewHolder holder);
    }

    public void setTriggerListener(int viewType, DeleteListener listener) {
        triggerListeners.put(viewType, listener);
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        holder.itemView.setOnClickListener(v -> {
            DeleteListener listener = triggerListeners.get(holder.getItemViewType());
            if (listener != null) {
                listener.onTrigger(holder);
            }
        });
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        // The row's place in the list.
        public int getItemIndex() {
            return getAdapterPosition();
        }
    }
}
