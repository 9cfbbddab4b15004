/*
 * Reports RecyclerView adapter positions that have become visible since the previous call. Each
 * call checks every position, collects those that ItemScroller.isItemVisible reports as visible
 * but are not marked in the BitSet, and then records the current visibility. A position that
 * scrolls out and back is therefore reported again. reset clears the marks, so the next call
 * reports everything visible.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;

public class VisiblePositionTracker {
    private final BitSet shownPositions = new BitSet();
    private final RecyclerView recyclerView;

    public VisiblePositionTracker(RecyclerView view) {
        recyclerView = view;
    }

    public final void reset() {
        shownPositions.clear();
    }

    public final Collection<Integer> getVisiblePositions() {
        Collection<Integer> positions = new ArrayList<>();

        // Without an adapter the result is empty and the marks are left unchanged.
        if (recyclerView.getAdapter() == null) {
            return positions;
        }

        int count = recyclerView.getAdapter().getItemCount();

        for (int i = 0; i < count; ++i) {
            if (!this.shownPositions.get(i) && ItemScroller.isItemVisible(recyclerView, i)) {
                positions.add(i);
            }

            // Overwrites the mark with the current visibility, so a position that is hidden now
            // loses its mark.
            shownPositions.set(i, ItemScroller.isItemVisible(recyclerView, i));
        }

        StringBuilder sb = new StringBuilder();
        for (Integer item : positions) {
            sb.append(item);
            sb.append(", ");
        }

        return positions;
    }
}
