package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * How the item lists make their rows: one factory per view type.
 */
public final class ViewTypes {
    private ViewTypes() {
    }

    public interface ViewTypeFactory<VH extends RecyclerView.ViewHolder> {
        @NonNull
        VH createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent);
    }
}
