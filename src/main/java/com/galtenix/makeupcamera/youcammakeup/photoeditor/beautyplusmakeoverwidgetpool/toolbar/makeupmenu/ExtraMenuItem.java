/*
 * An empty, fixed item at the end of the FlexibleAdapter row. It inflates its own layout, wraps it
 * in a plain FlexibleViewHolder and binds nothing, so the room it takes comes from the layout
 * alone.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.makeupmenu;

import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * The room after the last group, so that the last group's features can scroll to the start.
 */
public class ExtraMenuItem extends AbstractFlexibleItem<FlexibleViewHolder> {
    @Override
    public int getLayoutRes() {
        return R.layout.item_makeup_menu_extra;
    }

    @Override
    public FlexibleViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new FlexibleViewHolder(view, adapter);
    }

    /**
     * Nothing to bind, because the item holds no data of its own.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, FlexibleViewHolder holder, int position, List<Object> payloads) {
    }

    /**
     * Equality is identity, so each instance matches only itself when the adapter compares items.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
