/*
 * Builds one text tab per EyebrowsPanel.TabCategory at construction and binds each tab's text from
 * its category; a width list given later fixes each tab's width by position and rebinds all rows.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyebrows;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The brow panel's tab strip for a 3D brow: colour, pattern, arch, thickness and placement, in
 * the order of EyebrowsPanel.TabCategory, each as wide as setItemWidths says once measured.
 */
class EyeBrowsTabCategoryAdapter extends ItemHolderBase<EyeBrowsTabCategoryAdapter.TabCategoryItem, EyeBrowsTabCategoryAdapter.ViewHolder> {
    /**
     * Empty until setItemWidths is called, so no tab gets a fixed width before then.
     */
    private List<Integer> itemWidths = Collections.emptyList();

    EyeBrowsTabCategoryAdapter(Activity activity) {
        // A single view type, 0, whose holder is a centred TextView padded 24 pixels on each side.
        super(activity, Collections.singletonList((inflater, parent) -> {
            TextView text = new TextView(parent.getContext());
            text.setGravity(Gravity.CENTER);
            text.setPadding(24, 0, 24, 0);
            return new ViewHolder(text);
        }));
        List<TabCategoryItem> tabs = new ArrayList<>();
        for (EyebrowsPanel.TabCategory category : EyebrowsPanel.TabCategory.values()) {
            tabs.add(new TabCategoryItem(category));
        }
        setItems(tabs);
    }

    // A tap on a tab; returning true selects it.
    void setClickListener(DeleteListener listener) {
        // 0 is the adapter's only view type, so every tab hears the tap.
        setOnTriggerListener(0, listener);
    }

    void setItemWidths(List<Integer> widths) {
        // Copied, so later changes to the caller's list don't change the widths;
        // notifyDataSetChanged rebinds every tab with them.
        this.itemWidths = new ArrayList<>(widths);
        notifyDataSetChanged();
    }

    boolean isValidPosition(int position) {
        return position >= 0 && position < getItemCount();
    }

    @Override
    public void onBindItemHolder(ViewHolder holder, int position) {
        super.onBindItemHolder(holder, position);
        ((TextView) holder.itemView).setText(getItem(position).getCategory().textRes);
        // With widths [120, 140] and five tabs, tabs 0 and 1 get 120 and 140 pixels at full
        // height, while tabs 2 to 4 keep the layout params their view already has.
        if (position < itemWidths.size()) {
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidths.get(position), RecyclerView.LayoutParams.MATCH_PARENT));
        }
    }

    static class TabCategoryItem {
        private final EyebrowsPanel.TabCategory category;

        TabCategoryItem(EyebrowsPanel.TabCategory category) {
            this.category = category;
        }

        EyebrowsPanel.TabCategory getCategory() {
            return category;
        }
    }

    static class ViewHolder extends ItemHolderBase.BaseViewHolder {
        ViewHolder(TextView itemView) {
            super(itemView);
        }
    }
}
