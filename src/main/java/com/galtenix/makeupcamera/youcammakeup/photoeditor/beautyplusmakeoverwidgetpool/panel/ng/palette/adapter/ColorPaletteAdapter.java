/*
 * Turns a list of SKU set holders into grid rows, with a fixed none row at index 0, and binds each
 * set's thumbnail into its row. The two ItemConfig objects given to the constructor create the
 * view holders for the none and colour view types. getItemViewType picks between these types by
 * comparing a row with Item.NONE. loadItems replaces all rows at once, and indexOf and
 * getItemsObservable then read rows by position. setOnItemClickListener sends taps on both kinds
 * of row to one listener.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.palette.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ColorTemplateLoader;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuSetUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ClickableAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ViewTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The multi-colour (SKU set) grid of the hair dye panels: a "none" row first, then one row per
 * SKU set, each showing the set's thumbnail. The two row layouts are the panel's.
 */
public class ColorPaletteAdapter extends ClickableAdapter<ColorPaletteAdapter.Item, ColorPaletteAdapter.ViewHolder> {

    public ColorPaletteAdapter(@NonNull Activity activity, @NonNull ItemConfig.NoneColorItemConfig noneConfig,
                               @NonNull ItemConfig.ColorItemConfig colorConfig) {
        // The none config comes first and the colour config second, in the same order as NONE_TYPE
        // 0 and COLOR_TYPE 1.
        super(activity, Arrays.<ViewTypes.ViewTypeFactory<ViewHolder>>asList(noneConfig, colorConfig));
    }

    // Shows the sets after the "none" row; the rows change on the main thread.
    public Completable loadItems(@NonNull List<SkuSetUnit.SkuSetHolder> holders) {
        // Nothing happens until the returned Completable is subscribed. The rows are rebuilt from
        // scratch each time, so an empty holder list leaves only the none row.
        return Completable.fromAction(() -> {
            List<Item> rows = new ArrayList<>();
            rows.add(Item.NONE);
            for (SkuSetUnit.SkuSetHolder holder : holders) {
                rows.add(new Item(holder));
            }
            setItems(rows);
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    // The row of the set, or -1.
    public int indexOf(@Nullable SkuSetUnit.SkuSetHolder holder) {
        for (int i = 0; i < getItemCount(); i++) {
            // Holders are compared by reference, so only the same holder object matches. For
            // example, passing SkuSetHolder.EMPTY finds the none row at 0.
            if (getItem(i).getSkuSetHolder() == holder) {
                return i;
            }
        }
        return -1;
    }

    // The SKU items of the set at the row.
    public Observable<?> getItemsObservable(int position) {
        // For the none row this asks SkuSetHolder.EMPTY for its items.
        return getItem(position).getSkuSetHolder().getItemsObservable().toObservable();
    }

    // Told when any row is tapped.
    public void setOnItemClickListener(@Nullable ItemClickListener listener) {
        setItemClickListener(ItemConfig.NONE_TYPE, listener);
        setItemClickListener(ItemConfig.COLOR_TYPE, listener);
    }

    @Override
    public int getItemViewType(int position) {
        // Only identity with the shared NONE instance gives the none type, so any other row counts
        // as a colour row, even one built from EMPTY.
        return getItem(position) == Item.NONE ? ItemConfig.NONE_TYPE : ItemConfig.COLOR_TYPE;
    }

    @Override
    public void onBindItemHolder(@NonNull ViewHolder holder, int position) {
        super.onBindItemHolder(holder, position);
        Item item = getItem(position);
        // The none row gets no thumbnail. A layout without colorItemTexture leaves texture null,
        // so that row also skips the image load.
        if (item != Item.NONE && holder.texture != null) {
            holder.texture.setImageDrawable(ColorTemplateLoader.forView(holder.itemView).load(item.getSkuSetHolder().getSkuSet().getThumbnail()));
        }
    }

    /**
     * A row: one SKU set, or the "none" row that takes the sets off.
     */
    public static final class Item {
        /**
         * A single shared instance, recognised by identity in getItemViewType and
         * onBindItemHolder.
         */
        public static final Item NONE = new Item(SkuSetUnit.SkuSetHolder.EMPTY);

        private final SkuSetUnit.SkuSetHolder holder;

        Item(@NonNull SkuSetUnit.SkuSetHolder holder) {
            this.holder = holder;
        }

        public SkuSetUnit.SkuSetHolder getSkuSetHolder() {
            return holder;
        }
    }

    public static final class ViewHolder extends ItemHolderBase.BaseViewHolder {
        @Nullable
        final ImageView texture;

        ViewHolder(@NonNull android.view.View itemView) {
            super(itemView);
            // This stays null when the inflated layout has no colorItemTexture view.
            texture = itemView.findViewById(R.id.colorItemTexture);
        }
    }

    /**
     * The layout of a kind of row.
     */
    public abstract static class ItemConfig implements ViewTypes.ViewTypeFactory<ViewHolder> {
        /**
         * View type codes returned by getItemViewType and used as the keys when registering click
         * listeners.
         */
        static final int NONE_TYPE = 0;
        static final int COLOR_TYPE = 1;

        /**
         * Layout resource inflated for each new holder of this kind of row.
         */
        private final int layout;

        ItemConfig(int layout) {
            this.layout = layout;
        }

        @NonNull
        @Override
        public ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            return new ViewHolder(inflater.inflate(layout, parent, false));
        }

        public static final class NoneColorItemConfig extends ItemConfig {
            public NoneColorItemConfig(int layout) {
                super(layout);
            }
        }

        public static final class ColorItemConfig extends ItemConfig {
            public ColorItemConfig(int layout) {
                super(layout);
            }
        }
    }
}
