package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The row types of the lists whose rows are made per view type: the factory of a type and the
 * holders of its rows.
 */
public final class ViewTypeAdapter {
    private ViewTypeAdapter() {
    }

    public interface ViewTypeFactory<VH extends RecyclerView.ViewHolder> extends ViewTypes.ViewTypeFactory<VH> {
    }

    /**
     * A factory that hands back its row holder untyped; the list casts it to its holder type.
     */
    public interface HolderFactory<VH extends Holder> {
        Object createViewHolder(LayoutInflater inflater, ViewGroup parent);
    }

    public static class BaseViewHolder extends ItemHolderBase.BaseViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        // Called when the row is bound to a position, so it can set up its click handling.
        public void onSetupListeners(int position) {
        }

        // A tap on the row, handled by the list it is in as that list handles its rows' taps.
        @SuppressWarnings("unchecked")
        public void onClick() {
            if (itemView.getParent() instanceof RecyclerView && ((RecyclerView) itemView.getParent()).getAdapter() instanceof ItemHolderBase) {
                ((ItemHolderBase) ((RecyclerView) itemView.getParent()).getAdapter()).onItemClicked(this);
            }
        }
    }

    public static class Holder extends ItemHolderBase.BaseViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }

        public View findViewById(@IdRes int id) {
            return itemView.findViewById(id);
        }
    }
}
