// Stand-in for eu.davidea:flexible-adapter (androidx-only as served): the view holder of an expandable item; a click toggles the item's sub items before the click listener hears of it.
package eu.davidea.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class ExpandableViewHolder extends FlexibleViewHolder {

    public ExpandableViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
    }

    @Override
    public void onClick(View view) {
        int position = getAdapterPosition();
        if (position != RecyclerView.NO_POSITION && mAdapter != null) {
            if (mAdapter.isExpanded(position)) {
                mAdapter.collapse(position);
            } else {
                mAdapter.expand(position);
            }
        }
        super.onClick(view);
    }
}
