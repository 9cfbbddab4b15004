package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * An item list whose rows are plain items.
 */
public abstract class ItemAdapter<T, VH extends ItemHolderBase.BaseViewHolder> extends ItemHolderBase<T, VH> {

    protected ItemAdapter(@NonNull Activity activity, @NonNull List<? extends ViewTypes.ViewTypeFactory<? extends VH>> viewTypes) {
        super(activity, viewTypes);
    }

    protected ItemAdapter(@NonNull Fragment fragment, @Nullable RecyclerView recyclerView, @NonNull List<? extends ViewTypes.ViewTypeFactory<? extends VH>> viewTypes) {
        super(fragment, recyclerView, viewTypes);
    }

    /**
     * Marks a class as a row of an item list.
     */
    public interface Item {
        // The view type of the item's row, for lists whose rows differ by item.
        default int viewType() {
            return 0;
        }
    }
}
