/*
 * Shows eyeliner pattern SKUs as a selectable list with a single row type. The constructor wraps
 * each PatternSku in a PatternItem in input order, every position reports the PATTERN view type,
 * and bindItem lets the base bind first before pushing the item's display data into the holder.
 * PatternItem and PatternViewHolder are thin subclasses that give the base generic types concrete
 * classes for this adapter.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyeliner;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.SelectableAdapterBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class EyelinerPatternAdapter
        extends SelectableAdapterBase<EyelinerPatternAdapter.PatternItem, EyelinerPatternAdapter.PatternViewHolder>
{
    EyelinerPatternAdapter(
            Fragment fragment,
            RecyclerView recyclerView,
            List<SkuUnit2.PatternSku> skus)
    {
        // Passes the fragment and recycler view to the base together with every ViewType in
        // declaration order.
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));

        // One item per SKU in the order given; an empty list produces no rows.
        List<PatternItem> list = new ArrayList<>();
        for (SkuUnit2.PatternSku sku : skus) {
            list.add(new PatternItem(sku));
        }
        setItems(list);
    }

    @Override
    public void bindItem(PatternViewHolder holder, final int position)
    {
        // The base binding runs before the display data is bound, so the item's data is written
        // last.
        super.bindItem(holder, position);
        holder.bindData(getItem(position).getDisplayData());
    }

    @Override
    protected int getDefaultViewType()
    {
        // The default view type and the per-position type are both PATTERN, ordinal 0.
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public int getItemViewType(int position)
    {
        return ViewType.PATTERN.ordinal();
    }

    enum ViewType implements ItemHolderBase.ViewTypeFactory<PatternViewHolder>
    {
        PATTERN
                {
                    @Override
                    public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup)
                    {
                        return createPatternHolder(inflater, viewGroup);
                    }

                    public PatternViewHolder createPatternHolder(
                            LayoutInflater inflater, ViewGroup view)
                    {
                        // Inflates item_pattern_feature from the parent's context without
                        // attaching it to the parent.
                        View root = LayoutInflater.from(view.getContext()).inflate(R.layout.item_pattern_feature, view, false);
                        return new PatternViewHolder(root);
                    }
                }
    }

    static class PatternItem extends SelectableAdapterBase.PatternItemBase
    {
        PatternItem(SkuUnit2.PatternSku sku)
        {
            super(sku);
        }
    }

    static class PatternViewHolder extends SelectableAdapterBase.PatternViewHolderBase {

        PatternViewHolder(View itemView)
        {
            super(itemView);
        }
    }
}
