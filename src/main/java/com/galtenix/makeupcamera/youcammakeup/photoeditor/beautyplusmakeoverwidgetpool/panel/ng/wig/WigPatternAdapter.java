/*
 * Lists wig patterns in a sectioned adapter. buildItems puts the base none item first and wraps
 * each pattern sku after it. getItemViewType sends none rows to the NONE layout and all others to
 * the named PATTERN layout. Every bind goes through bindCommonHolder, which lets the base adapter
 * bind and then asks the holder to bind its pattern. Only the name holder acts there, setting the
 * wig's display name and showing or hiding it. findDefaultPattern scans the current items for the
 * first wig whose model mode is not COLORED.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.wig;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.PatternUnitLookup;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.GridAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternAdapterBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.SectionAdapterBase;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

class WigPatternAdapter extends SectionAdapterBase
{
    /**
     * Routes base item creation through createPatternItem, so overriding that one method changes
     * both paths.
     */
    @Override
    protected PatternAdapterBase.PatternItem createItem(@NonNull final SkuUnit2.PatternSku pattern)
    {
        return createPatternItem(pattern);
    }

    @Override
    public void onBindViewHolder(@NonNull final PatternAdapterBase.PatternViewHolder viewHolder, final int position)
    {
        // Every bind funnels into bindCommonHolder. The cast holds because ViewType creates only
        // WigPatternViewHolder instances.
        bindCommonHolder((WigPatternViewHolder) viewHolder, position);
    }

    WigPatternAdapter(@NonNull final Fragment fragment, @NonNull final RecyclerView recyclerView)
    {
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }

    /**
     * Example: two pattern skus give three items, with noneItem at index 0 and the patterns at 1
     * and 2. The raw list lets noneItem sit in a list typed as WigPatternItem. The method only
     * returns the list and does not install it in the adapter.
     */
    @NonNull
    public final List<WigPatternItem> buildItems(@NonNull final List<SkuUnit2.PatternSku> patternSkuList)
    {
        final List items = new ArrayList<>();
        items.add(noneItem);
        for (final SkuUnit2.PatternSku pattern : patternSkuList)
        {
            items.add(createPatternItem(pattern));
        }
        return items;
    }

    protected WigPatternItem createPatternItem(@NonNull final SkuUnit2.PatternSku pattern)
    {
        return new WigPatternItem(pattern);
    }

    /**
     * Runs after the base bind, so bindPattern sees the view state, such as isActivated(), as the
     * base bind left it.
     */
    public void bindCommonHolder(@NonNull final WigPatternViewHolder viewHolder, final int position)
    {
        super.onBindViewHolder(viewHolder, position);
        viewHolder.bindPattern(this, (WigPatternItem) getItem(position));
    }

    @Override
    protected int getPatternViewType()
    {
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public int getItemViewType(final int position)
    {
        if (isNoneItem(position))
        {
            return ViewType.NONE.ordinal();
        }

        return ViewType.PATTERN.ordinal();
    }

    /**
     * Walks rows in order and returns the first PATTERN row whose wig model mode is not COLORED;
     * the view type check skips NONE rows. With no such row, or no rows at all, it returns
     * PatternSku.DEFAULT, never null.
     */
    @NonNull
    SkuUnit2.PatternSku findDefaultPattern()
    {
        for (int i = 0; i < getItemCount(); ++i)
        {
            if (getItemViewType(i) == getPatternViewType() && ((YMKPrimitiveData.Pattern) ((WigPatternItem) getItem(i)).getPatternSku().getPatternData()).getWigModelMode() != YMKPrimitiveData.WigModelMode.COLORED)
            {
                return ((WigPatternItem) getItem(i)).getPatternSku();
            }
        }

        return SkuUnit2.PatternSku.DEFAULT;
    }

    static class WigPatternItem extends PatternAdapterBase.PatternItem
    {
        private WigPatternItem(@NonNull final SkuUnit2.PatternSku pattern)
        {
            super(pattern);
        }
    }

    /**
     * Ordinals are NONE 0 and PATTERN 1. PATTERN rows get the WigNameViewHolder subclass; NONE
     * rows get the base holder, whose bindPattern does nothing.
     */
    enum ViewType implements ItemHolderBase.ViewTypeFactory<WigPatternViewHolder>
    {
        NONE
                {
                    @NonNull
                    @Override
                    public WigPatternViewHolder createViewHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                    {
                        return new WigPatternViewHolder(inflater.inflate(R.layout.item_color_feature_none, parent, false));
                    }
                },
        PATTERN
                {
                    @NonNull
                    @Override
                    public WigPatternViewHolder createViewHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                    {
                        return new WigPatternViewHolder.WigNameViewHolder(inflater.inflate(R.layout.item_pattern_wig, parent, false));
                    }
                }
    }

    static class WigPatternViewHolder extends PatternAdapterBase.PatternViewHolder
    {
        WigPatternViewHolder(@NonNull final View itemView)
        {
            super(itemView);
        }

        /**
         * Left empty, so NONE rows, which have no name view, get nothing beyond the base bind.
         */
        void bindPattern(@NonNull final WigPatternAdapter wigPatternAdapter, @NonNull final WigPatternItem wigPatternItem)
        {

        }

        private static class WigNameViewHolder extends WigPatternViewHolder
        {
            /**
             * Looked up during field initialization, after the super constructor; the PATTERN
             * layout provides this view.
             */
            private final TextView nameView = (TextView) findView(R.id.panel_beautify_template_item_name);

            WigNameViewHolder(@NonNull final View itemView)
            {
                super(itemView);
            }

            @Override
            void bindPattern(@NonNull final WigPatternAdapter wigPatternAdapter, @NonNull final WigPatternItem wigPatternItem)
            {
                String displayNameOfPattern = getDisplayName(wigPatternItem);
                nameView.setText(displayNameOfPattern);

                // The name is hidden while an adjustable item is activated, or when there is no name.
                final int visibility = itemView.isActivated() && (wigPatternItem.getPatternSku().isAdjustable() || wigPatternItem.getPatternSku().isEditable() || wigPatternItem.getPatternSku().isCustomizable()) || TextUtils.isEmpty(displayNameOfPattern) ? View.GONE : View.VISIBLE;
                nameView.setVisibility(visibility);
            }

            @NonNull
            static String getDisplayName(@Nullable final WigPatternItem wigPatternItem)
            {
                try
                {
                    final boolean customWig = ((YMKPrimitiveData.Pattern) wigPatternItem.getPatternSku().getPatternData()).isCustom();
                    final String name = customWig ? Objects.requireNonNull(PatternUnitLookup.find(wigPatternItem.getGuid(), BeautyMode.WIG)).getName() : wigPatternItem.getName();
                    return name;
                }
                catch (final Exception ignore)
                {
                    return "";
                }
            }
        }
    }
}
