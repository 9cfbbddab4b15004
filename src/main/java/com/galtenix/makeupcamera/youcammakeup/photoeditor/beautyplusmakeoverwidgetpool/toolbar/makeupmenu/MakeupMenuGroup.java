/*
 * A group item of the FlexibleAdapter row. It owns an ordered list of SubItem children and an
 * expanded flag, which the adapter reads through IExpandable to show or hide those children after
 * the group. Binding fills the icon and title and mirrors the flag as the view's selected state.
 * Each tap goes either to an ItemClickListener set beforehand or to the ExpandableViewHolder's own
 * open-or-fold click. The group also carries a MakeupMode and a saving-page Operation for its
 * callers.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar.makeupmenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKSavingPageEvent;
import com.pf.ymk.model.MakeupMode;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

/**
 * A group of the makeup menu (mouth, face, eye, hair, accessories): a tap opens its features in
 * the row, a second tap folds them again. The tap goes to the group's listener, which decides
 * when the group opens.
 */
public class MakeupMenuGroup extends AbstractFlexibleItem<ExpandableViewHolder> implements IExpandable<ExpandableViewHolder, SubItem> {
    // Groups are told apart from the items by their layout.
    public static final int VIEW_TYPE = R.layout.item_makeup_menu_group;

    public interface ItemClickListener {
        void onItemClick(int position, ExpandableViewHolder viewHolder);
    }

    private final int iconResId;
    private final int titleResId;
    private final MakeupMode makeupMode;
    private final YMKSavingPageEvent.Operation operation;
    /**
     * Kept in insertion order. addSubItem appends to it, and getSubItems returns this same list,
     * so a caller that changes the returned list changes the group's children.
     */
    private final List<SubItem> subItems = new ArrayList<>();
    /**
     * Starts false, so a new group binds as folded and unselected.
     */
    private boolean expanded;
    private ItemClickListener itemClickListener;

    public MakeupMenuGroup(int iconResId, int titleResId, MakeupMode makeupMode, YMKSavingPageEvent.Operation operation) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.makeupMode = makeupMode;
        this.operation = operation;
    }

    public void addSubItem(SubItem subItem) {
        subItems.add(subItem);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size-1.
     */
    public SubItem getSubItem(int index) {
        return subItems.get(index);
    }

    @Override
    public List<SubItem> getSubItems() {
        return subItems;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public MakeupMode getMakeupMode() {
        return makeupMode;
    }

    public YMKSavingPageEvent.Operation getOperation() {
        return operation;
    }

    @Override
    public int getLayoutRes() {
        return VIEW_TYPE;
    }

    @Override
    public ExpandableViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ExpandableViewHolder(view, adapter);
    }

    // The tap goes to the listener; the holder's own click (open or fold) runs when it says so.
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ExpandableViewHolder holder, int position, List<Object> payloads) {
        ((ImageView) holder.itemView.findViewById(R.id.makeupMenuItemIcon)).setImageResource(iconResId);
        ((TextView) holder.itemView.findViewById(R.id.makeupMenuItemTitle)).setText(titleResId);
        // The selected look follows the flag only at bind time, so the view must be rebound after
        // setExpanded for the look to change.
        holder.itemView.setSelected(expanded);
        // The listener field is read when the tap happens, not when the view is bound, so a
        // listener set after binding still gets the tap.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // The position is read when the tap happens, so it stays right after items above
                // it are inserted or removed. It can be RecyclerView.NO_POSITION (-1) while the
                // holder is being removed.
                itemClickListener.onItemClick(holder.getAdapterPosition(), holder);
            } else {
                // With no listener, the holder's default click opens or folds the group right
                // away.
                holder.onClick(v);
            }
        });
    }

    /**
     * Identity equality, so two groups with the same icon and mode are still different items.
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
