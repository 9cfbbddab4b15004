// Stand-in for eu.davidea:flexible-adapter (androidx-only as served): a view holder whose view's clicks go to the adapter's item click listener.
package eu.davidea.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class FlexibleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected final FlexibleAdapter mAdapter;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        super(view);
        this.mAdapter = adapter;
        view.setOnClickListener(this);
    }

    public View getContentView() {
        return itemView;
    }

    @Override
    public void onClick(View view) {
        int position = getAdapterPosition();
        if (position != RecyclerView.NO_POSITION && mAdapter != null && mAdapter.mItemClickListener != null) {
            mAdapter.mItemClickListener.onItemClick(view, position);
        }
    }
}
