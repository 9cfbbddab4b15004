// Stand-in for eu.davidea:flexible-adapter (androidx-only as served): an item whose sub items the adapter shows below it while it is expanded.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public interface IExpandable<VH extends RecyclerView.ViewHolder, S extends IFlexible> extends IFlexible<VH> {

    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<S> getSubItems();
}
