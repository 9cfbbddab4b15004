// Stand-in for eu.davidea:flexible-adapter (androidx-only as served): the base of the app's list items.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

public abstract class AbstractFlexibleItem<VH extends RecyclerView.ViewHolder> implements IFlexible<VH> {

    // The adapter finds an item's position by equals, so each item says what makes two equal.
    @Override
    public abstract boolean equals(Object o);
}
