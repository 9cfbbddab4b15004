package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * An item list that tells a listener, per view type, when a row is tapped.
 */
public abstract class ClickableAdapter<T, VH extends ItemHolderBase.BaseViewHolder> extends ClickableItemAdapter<T, VH> {

    protected ClickableAdapter(@NonNull Activity activity, @NonNull List<? extends ViewTypes.ViewTypeFactory<? extends VH>> viewTypes) {
        super(activity, viewTypes);
    }

    protected ClickableAdapter(@NonNull Fragment fragment, @Nullable RecyclerView recyclerView, @NonNull List<? extends ViewTypes.ViewTypeFactory<? extends VH>> viewTypes) {
        super(fragment, recyclerView, viewTypes);
    }

    public void setItemClickListener(int viewType, @Nullable ItemClickListener listener) {
        setOnTriggerListener(viewType, listener == null ? null : listener::onItemClick);
    }

    /**
     * Return true to let the tap select the row.
     */
    public interface ItemClickListener {
        boolean onItemClick(BaseViewHolder holder);
    }
}
