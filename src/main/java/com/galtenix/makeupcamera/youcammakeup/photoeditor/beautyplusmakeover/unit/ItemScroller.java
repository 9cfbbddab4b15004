package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Scrolls item lists so that a given item is in view. Positions outside the list are ignored.
 */
public final class ItemScroller {

    private ItemScroller() {
    }

    private static boolean isValid(RecyclerView recyclerView, int position) {
        return recyclerView != null && recyclerView.getAdapter() != null
                && position >= 0 && position < recyclerView.getAdapter().getItemCount();
    }

    /**
     * Brings the item into view, scrolling only when it is not visible yet.
     */
    public static void scrollTo(RecyclerView recyclerView, int position) {
        if (!isValid(recyclerView, position) || isItemVisible(recyclerView, position)) {
            return;
        }
        recyclerView.scrollToPosition(position);
    }

    /**
     * Like scrollTo, or puts the item in the middle when center is set.
     */
    public static void scrollTo(RecyclerView recyclerView, int position, boolean center) {
        if (center) {
            scrollToCenter(recyclerView, position);
        } else {
            scrollTo(recyclerView, position);
        }
    }

    public static void scrollToPosition(RecyclerView recyclerView, int position) {
        if (isValid(recyclerView, position)) {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Puts the item in the middle of a linear list; other layouts just bring it into view.
     */
    public static void scrollToCenter(RecyclerView recyclerView, int position) {
        if (!isValid(recyclerView, position)) {
            return;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) {
            recyclerView.scrollToPosition(position);
            return;
        }
        LinearLayoutManager llm = (LinearLayoutManager) lm;
        boolean horizontal = llm.getOrientation() == LinearLayoutManager.HORIZONTAL;
        int size = horizontal ? recyclerView.getWidth() : recyclerView.getHeight();
        // Items of a strip share one size, so any child gives the item size.
        View child = recyclerView.getChildCount() > 0 ? recyclerView.getChildAt(0) : null;
        int itemSize = child == null ? 0 : horizontal ? child.getWidth() : child.getHeight();
        llm.scrollToPositionWithOffset(position, Math.max(0, (size - itemSize) / 2));
    }

    public static void smoothScrollToCenter(RecyclerView recyclerView, int position) {
        if (isValid(recyclerView, position)) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Whether the item is completely shown. Without a linear layout it is taken as visible when
     * its view is attached.
     */
    public static boolean isItemVisible(RecyclerView recyclerView, int position) {
        if (recyclerView == null) {
            return false;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            int first = llm.findFirstCompletelyVisibleItemPosition();
            int last = llm.findLastCompletelyVisibleItemPosition();
            return first != RecyclerView.NO_POSITION && position >= first && position <= last;
        }
        return lm != null && lm.findViewByPosition(position) != null;
    }
}
