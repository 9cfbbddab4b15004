/*
 * Lists lipstick pattern skus. The abstract adapter wraps each PatternSku from the given iterable
 * in a LipstickPatternItem, in iteration order, and hands the list to the base adapter once at
 * construction. Generic is the concrete form, with a single PATTERN view type. Each of its binds
 * lets the base adapter bind first and then sets the row's label from the string resource that
 * matches the pattern type's name.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.lipstick;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternAdapterBase;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract class LipstickPatternAdapter extends PatternAdapterBase<LipstickPatternAdapter.LipstickPatternItem, LipstickPatternAdapter.LipstickPatternViewHolder>
{
    /**
     * Subclasses supply their own view type factories. The iterable is read once, here, to build
     * the fixed item list.
     */
    LipstickPatternAdapter(@NonNull final Fragment fragment, @NonNull final RecyclerView recyclerView, @NonNull final List<? extends ItemHolderBase.ViewTypeFactory<LipstickPatternViewHolder>> viewTypeFactories, @NonNull final Iterable<SkuUnit2.PatternSku> patternSkuList)
    {
        super(fragment, recyclerView, viewTypeFactories);
        final List<LipstickPatternItem> itemList = new ArrayList<>();
        for (final SkuUnit2.PatternSku patternSku : patternSkuList)
        {
            itemList.add(new LipstickPatternItem(patternSku));
        }
        setItems(itemList);
    }

    /**
     * Adds nothing to PatternItem beyond giving this adapter its own item type for its generics.
     */
    public static final class LipstickPatternItem extends PatternAdapterBase.PatternItem
    {
        LipstickPatternItem(@NonNull final SkuUnit2.PatternSku pattern)
        {
            super(pattern);
        }
    }

    /**
     * Adds nothing to PatternViewHolder; it exists as the holder type this adapter's factories
     * produce.
     */
    public static class LipstickPatternViewHolder extends PatternAdapterBase.PatternViewHolder
    {
        LipstickPatternViewHolder(@NonNull final View itemView)
        {
            super(itemView);
        }
    }

    /**
     * Registers only the PATTERN factory, so both view type methods below return its ordinal, 0,
     * for every position.
     */
    static class Generic extends LipstickPatternAdapter
    {
        Generic(@NonNull final Fragment fragment, @NonNull final RecyclerView recyclerView, @NonNull final Iterable<SkuUnit2.PatternSku> patternSkuList)
        {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()), patternSkuList);
        }

        @Override
        protected int getPatternViewType()
        {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(final int position)
        {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public void onBindViewHolder(@NonNull final LipstickPatternViewHolder viewHolder, final int position)
        {
            // The pattern data must be a YMKPrimitiveData.Pattern; any other type throws
            // ClassCastException during the bind.
            super.onBindViewHolder(viewHolder, position);
            final LipstickPatternItem item = getItem(position);
            // The pattern type name maps to a string resource id through PanelDataCenter. That id
            // is resolved through the Globals instance, not through the view's context.
            final int resId = PanelDataCenter.getNameResId(((YMKPrimitiveData.Pattern) item.getPatternSku().getPatternData()).getType().getName());
            ((TextView) viewHolder.itemView.findViewById(R.id.camera_lipstick_pattern_text)).setText(Globals.getInstance().getString(resId));
        }

        enum ViewType implements ItemHolderBase.ViewTypeFactory<LipstickPatternViewHolder>
        {
            PATTERN
                    {
                        @NonNull
                        @Override
                        public LipstickPatternViewHolder createViewHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                        {
                            // Inflates with a new inflater from the parent's context and ignores
                            // the inflater argument. The layout must contain
                            // camera_lipstick_pattern_text for the bind above.
                            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_lipstick, parent, false);
                            return new LipstickPatternViewHolder(view);
                        }
                    }
        }
    }
}
