package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * An item list whose row types come from ViewTypeAdapter.HolderFactory values (e.g. an enum of
 * the list's row kinds); each item tells its own row type.
 */
public abstract class ItemListAdapter<T extends ItemListAdapter.Item, VH extends ViewTypeAdapter.Holder> extends ItemHolderBase<T, VH> {

    protected ItemListAdapter(@NonNull Activity activity, @NonNull List<? extends ViewTypeAdapter.HolderFactory<VH>> factories) {
        super(activity, toViewTypes(factories));
    }

    private static <VH extends ViewTypeAdapter.Holder> List<ViewTypes.ViewTypeFactory<VH>> toViewTypes(List<? extends ViewTypeAdapter.HolderFactory<VH>> factories) {
        List<ViewTypes.ViewTypeFactory<VH>> viewTypes = new ArrayList<>();
        for (final ViewTypeAdapter.HolderFactory<VH> factory : factories) {
            viewTypes.add(new ViewTypes.ViewTypeFactory<VH>() {
                @SuppressWarnings("unchecked")
                @NonNull
                @Override
                public VH createViewHolder(@NonNull android.view.LayoutInflater inflater, @NonNull android.view.ViewGroup parent) {
                    return (VH) factory.createViewHolder(inflater, parent);
                }
            });
        }
        return viewTypes;
    }

    public void setItemList(@NonNull List<? extends T> items) {
        setItems(items);
    }

    /**
     * Marks a class as a row of the list.
     */
    public interface Item {
    }
}
