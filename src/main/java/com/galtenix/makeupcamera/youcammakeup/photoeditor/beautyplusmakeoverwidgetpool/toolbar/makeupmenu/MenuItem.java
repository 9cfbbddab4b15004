/*
 * Base of the row's buttons, such as MainMenuItem and SubItem; each subclass supplies only its
 * layout. Binding fills the icon and title views and remembers the bound view, so performClick can
 * later hand that view to the listener. A tap runs the listener first and then the holder's own
 * click handling.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.makeupmenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * A button of the makeup menu: an icon and a title; a tap runs its click listener.
 */
public abstract class MenuItem extends AbstractFlexibleItem<FlexibleViewHolder> {
    private final int iconResId;
    private final int titleResId;
    private final View.OnClickListener clickListener;
    /**
     * The view from the last bind. It is null until the first bind, so a performClick before any
     * bind hands the listener a null view.
     */
    private View view;

    MenuItem(int iconResId, int titleResId, View.OnClickListener clickListener) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.clickListener = clickListener;
    }

    // Runs the item's action as a tap on it would.
    public void performClick() {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    @Override
    public FlexibleViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new FlexibleViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, FlexibleViewHolder holder, int position, List<Object> payloads) {
        // Stored on every bind, so it always points at the holder view that was bound most
        // recently.
        this.view = holder.itemView;
        ((ImageView) holder.itemView.findViewById(R.id.makeupMenuItemIcon)).setImageResource(iconResId);
        ((TextView) holder.itemView.findViewById(R.id.makeupMenuItemTitle)).setText(titleResId);
        holder.itemView.setOnClickListener(v -> {
            performClick();
            // This runs after the listener, so the holder's click handling sees any state the
            // listener has already changed.
            holder.onClick(v);
        });
    }

    /**
     * Identity equality, so items with equal icons and titles are still told apart.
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
