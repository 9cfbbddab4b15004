/*
 * Builds the list of accessory patterns, with a fixed "none" entry first and one entry per pattern
 * sku after it. loadItems runs buildItems on the background scheduler and then hands the finished
 * list to setItems on the main thread. Each row is built by the factory matching its view type.
 * Pattern rows show a thumbnail and a name, and the name is hidden under the conditions checked in
 * onBindItemHolder. The base ItemHolder ignores name calls, so the "none" row can be bound through
 * the same code.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.accessory;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.SkuListAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.SkuPatternAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

final class AccessoryPatternAdapter extends SkuPatternAdapter<SkuUnit2.PatternSku, AccessoryPatternAdapter.PatternItem, AccessoryPatternAdapter.ItemHolder> {
    AccessoryPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }

    /**
     * Nothing runs until the returned Single is subscribed; the list is then built off the main
     * thread, and setItems is called on the main thread before the subscriber gets the result.
     */
    Single<List<PatternItem>> loadItems(final List<SkuUnit2.PatternSku> data) {
        final List<PatternItem> items = new ArrayList<>();
        Callable<List<PatternItem>> itemSupplier = () -> buildItems(items, data);

        // doOnSuccess gets the list that buildItems filled, so the same instance goes to setItems
        // and to the subscriber.
        return Single.fromCallable(itemSupplier).subscribeOn(AppContext.backgroundScheduler).observeOn(AndroidSchedulers.mainThread()).doOnSuccess(loaded -> {
            AccessoryPatternAdapter.this.onItemsLoaded(items);
        });
    }

    /**
     * The list grows to data.size() + 1. For example, three skus give four items: "none" at
     * position 0 and the patterns at positions 1 to 3.
     */
    private List<PatternItem> buildItems(List<PatternItem> result, List<SkuUnit2.PatternSku> data) throws Exception {
        // The "none" entry always comes first.
        result.add(noneItem);

        for (SkuUnit2.PatternSku pattern : data) {
            result.add(createItem(pattern));
        }

        return result;
    }

    private void onItemsLoaded(List<PatternItem> items) throws Exception {
        setItems(items);
    }

    @Override
    protected PatternItem createItem(SkuUnit2.PatternSku pattern) {
        return new PatternItem(pattern);
    }

    @Override
    public void onBindItemHolder(ItemHolder holder, int position) {
        super.onBindItemHolder(holder, position);
        // The thumbnail and name come from the item for this position, and the name is set even
        // when it is hidden below.
        PatternItem item = getItem(position);
        holder.setThumbnail(item.getThumbnail());
        holder.setName(item.getName());
        String name = item.getName();
        // The name is hidden when empty, or when the item is selected and its sku has any adjustable option.
        holder.setNameVisibility(!TextUtils.isEmpty(name) && (!holder.itemView.isActivated() || !item.getSku().isColorAdjustable() && !item.getSku().isSizeAdjustable() && !item.getSku().isPositionAdjustable()) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getDefaultViewType() {
        return AccessoryPatternAdapter.ViewType.PATTERN.ordinal();
    }

    @Override
    public int getItemViewType(int position) {
        // The "none" row gets its own layout; every other position is a pattern row.
        return isNoneItem(position) ? AccessoryPatternAdapter.ViewType.NONE.ordinal() : AccessoryPatternAdapter.ViewType.PATTERN.ordinal();
    }

    public static class PatternItem extends SkuListAdapter.SkuItem<SkuUnit2.PatternSku> {
        PatternItem(SkuUnit2.PatternSku sku) {
            super(sku);
        }
    }

    /**
     * Declared in the order NONE, PATTERN, matching ordinals 0 and 1, which getItemViewType and
     * getDefaultViewType return.
     */
    enum ViewType implements ItemHolderBase.ViewTypeFactory<AccessoryPatternAdapter.ItemHolder> {
        NONE {
            @Override
            public AccessoryPatternAdapter.ItemHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // The "none" row inflates with the inflater it is given; the pattern row below
                // inflates from the parent's context.
                View layout = inflater.inflate(R.layout.item_color_feature_none, parent, false);
                return new AccessoryPatternAdapter.ItemHolder(layout);
            }
        },
        PATTERN {
            @Override
            public AccessoryPatternAdapter.ItemHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_accessory, parent, false);
                return new AccessoryPatternAdapter.ItemHolder.PatternHolder(view);
            }
        };

        private ViewType() {
        }
    }

    static class ItemHolder extends SkuListAdapter.SkuViewHolder {
        ItemHolder(View itemView) {
            super(itemView);
        }

        /**
         * Does nothing in the base holder, so the "none" row, which has no name view, ignores the
         * name set during binding.
         */
        public void setName(String text) {
        }

        /**
         * Also does nothing in the base holder; only PatternHolder shows or hides a name.
         */
        public void setNameVisibility(int visibility) {
        }

        private static final class PatternHolder extends AccessoryPatternAdapter.ItemHolder {
            private final TextView nameView;

            PatternHolder(View view) {
                super(view);
                this.nameView = (TextView) view.findViewById(R.id.panel_beautify_template_name);
            }

            @Override
            public void setName(String name) {
                this.nameView.setText(name);
            }

            @Override
            public void setNameVisibility(int visibility) {
                // The visibility is only changed when the layout supplied a name view.
                if (this.nameView != null) {
                    this.nameView.setVisibility(visibility);
                }
            }
        }
    }
}
