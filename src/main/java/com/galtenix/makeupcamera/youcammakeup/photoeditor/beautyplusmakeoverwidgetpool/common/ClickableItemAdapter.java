package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * An item list whose rows can be removed, and which can be told to forget its selection.
 */
public abstract class ClickableItemAdapter<T, VH extends ItemHolderBase.BaseViewHolder> extends ItemAdapter<T, VH> {

    protected ClickableItemAdapter(@NonNull Activity activity, @NonNull List<? extends ViewTypes.ViewTypeFactory<? extends VH>> viewTypes) {
        super(activity, viewTypes);
    }

    protected ClickableItemAdapter(@NonNull Fragment fragment, @Nullable RecyclerView recyclerView, @NonNull List<? extends ViewTypes.ViewTypeFactory<? extends VH>> viewTypes) {
        super(fragment, recyclerView, viewTypes);
    }

    public void clearSelection() {
        setSelectedPosition(NO_POSITION);
    }

    // The selection follows its row: a row above it going away moves it up by one, and removing
    // the selected row clears it.
    public void removeItemAt(int position) {
        List<T> items = new java.util.ArrayList<>(getItems());
        items.remove(position);
        int selected = getSelectedPosition();
        setItems(items);
        if (selected != NO_POSITION && selected != position) {
            setSelectedPosition(selected > position ? selected - 1 : selected);
        }
    }
}
