// Stand-in for the outside library com.cyberlink.beautycircle (the social library): spacing between the cells of its grids.
package com.cyberlink.beautycircle.controller.adapter;

import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class AdapterDecorations {
    private AdapterDecorations() {
    }

    /** Leaves the given dimension of space around every cell. */
    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        @DimenRes
        private final int spacingRes;

        public SpacingItemDecoration(@DimenRes int spacingRes) {
            this.spacingRes = spacingRes;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int spacing = view.getResources().getDimensionPixelSize(spacingRes);
            outRect.set(spacing, spacing, spacing, spacing);
        }
    }
}
