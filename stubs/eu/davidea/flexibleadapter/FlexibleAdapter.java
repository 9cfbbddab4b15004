// Stand-in for eu.davidea:flexible-adapter (served only as 5.1.0, built on androidx, which this support-library build can't take): a RecyclerView adapter over items that make and bind their own view holders, with expandable items and an item click listener. The animation and header settings are kept, not drawn.
package eu.davidea.flexibleadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        // True when the click was handled as a selection.
        boolean onItemClick(View view, int position);
    }

    // The shown list: the sub items of an expanded item follow it.
    private final List<T> items;
    private RecyclerView recyclerView;
    public OnItemClickListener mItemClickListener;

    private boolean autoCollapseOnExpand;
    private boolean autoScrollOnExpand;
    private boolean displayHeadersAtStartUp;
    private boolean stickyHeaders;
    /**
     * Never read: this stub has no filter, whereas the library's adapter can report filtered items
     * as moved when its filter updates the list.
     */
    private boolean notifyMoveOfFilteredItems;
    private boolean animationOnForwardScrolling;
    private boolean animationOnReverseScrolling;
    private int animateToLimit;
    private long animationDuration;

    public FlexibleAdapter(List<T> items) {
        this(items, null);
    }

    public FlexibleAdapter(List<T> items, Object listeners) {
        this.items = items == null ? new ArrayList<T>() : new ArrayList<>(items);
        addListener(listeners);
    }

    // Shows these items in place of the ones before.
    public void updateDataSet(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    // Takes whichever listener interfaces the object implements; others are ignored.
    public FlexibleAdapter<T> addListener(Object listener) {
        // Only the item click listener is kept; the library's adapter also takes long click,
        // update, move, swipe and other listeners from the same object, which this stub drops.
        if (listener instanceof OnItemClickListener) {
            mItemClickListener = (OnItemClickListener) listener;
        }
        return this;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public int getGlobalPositionOf(IFlexible item) {
        return item == null ? RecyclerView.NO_POSITION : items.indexOf(item);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLayoutRes();
    }

    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (T item : items) {
            if (item.getLayoutRes() == viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                return item.createViewHolder(view, (FlexibleAdapter) this);
            }
        }
        throw new IllegalStateException("No item has the layout of view type " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        items.get(position).bindViewHolder((FlexibleAdapter) this, holder, position, payloads);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public boolean isExpanded(int position) {
        T item = getItem(position);
        return item instanceof IExpandable && ((IExpandable) item).isExpanded();
    }

    // Shows the sub items of every item that starts out expanded.
    public FlexibleAdapter<T> expandItemsAtStartUp() {
        for (int position = items.size() - 1; position >= 0; --position) {
            if (isExpanded(position)) {
                ((IExpandable) items.get(position)).setExpanded(false);
                expand(position);
            }
        }
        return this;
    }

    public int expand(T item) {
        return expand(getGlobalPositionOf(item));
    }

    // Inserts the item's sub items below it; returns how many were inserted.
    @SuppressWarnings("unchecked")
    public int expand(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable) || ((IExpandable) item).isExpanded()) {
            return 0;
        }
        if (autoCollapseOnExpand) {
            for (int other = items.size() - 1; other >= 0; --other) {
                if (other != position && isExpanded(other)) {
                    int removed = collapse(other);
                    if (other < position) {
                        position -= removed;
                    }
                }
            }
        }
        IExpandable expandable = (IExpandable) item;
        List<T> subItems = expandable.getSubItems() == null ? Collections.<T>emptyList() : expandable.getSubItems();
        items.addAll(position + 1, subItems);
        expandable.setExpanded(true);
        notifyItemChanged(position);
        notifyItemRangeInserted(position + 1, subItems.size());
        // Scrolls just to the parent's row; the library's adapter scrolls after a short delay so
        // that the new sub items come into view too.
        if (autoScrollOnExpand && recyclerView != null) {
            recyclerView.smoothScrollToPosition(position);
        }
        return subItems.size();
    }

    // Removes the item's shown sub items (collapsing expanded ones first); returns how many left.
    public int collapse(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable) || !((IExpandable) item).isExpanded()) {
            return 0;
        }
        IExpandable expandable = (IExpandable) item;
        List<?> subItems = expandable.getSubItems() == null ? Collections.emptyList() : expandable.getSubItems();
        int removed = 0;
        for (int i = 0; i < subItems.size(); ++i) {
            int subPosition = position + 1 + i;
            removed += collapse(subPosition);
        }
        int count = subItems.size();
        items.subList(position + 1, position + 1 + count).clear();
        expandable.setExpanded(false);
        notifyItemChanged(position);
        notifyItemRangeRemoved(position + 1, count);
        return removed + count;
    }

    public int collapseAll() {
        int removed = 0;
        for (int position = items.size() - 1; position >= 0; --position) {
            removed += collapse(position);
        }
        return removed;
    }

    public FlexibleAdapter<T> setAutoCollapseOnExpand(boolean collapse) {
        this.autoCollapseOnExpand = collapse;
        return this;
    }

    public FlexibleAdapter<T> setAutoScrollOnExpand(boolean scroll) {
        this.autoScrollOnExpand = scroll;
        return this;
    }

    public FlexibleAdapter<T> setDisplayHeadersAtStartUp(boolean display) {
        this.displayHeadersAtStartUp = display;
        return this;
    }

    public FlexibleAdapter<T> setStickyHeaders(boolean sticky) {
        this.stickyHeaders = sticky;
        return this;
    }

    public FlexibleAdapter<T> setNotifyMoveOfFilteredItems(boolean notify) {
        this.notifyMoveOfFilteredItems = notify;
        return this;
    }

    public FlexibleAdapter<T> setAnimateToLimit(int limit) {
        this.animateToLimit = limit;
        return this;
    }

    public FlexibleAdapter<T> setAnimationOnForwardScrolling(boolean enabled) {
        this.animationOnForwardScrolling = enabled;
        return this;
    }

    public FlexibleAdapter<T> setAnimationOnReverseScrolling(boolean enabled) {
        this.animationOnReverseScrolling = enabled;
        return this;
    }

    public FlexibleAdapter<T> setAnimationDuration(long duration) {
        this.animationDuration = duration;
        return this;
    }
}
