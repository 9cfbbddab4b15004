package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.hairdye;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The hair colours of a SKU: a "none" row that takes the dye off, then one swatch per colour item,
 * filled with the item's first colour.
 */
public final class HairDyePaletteAdapter extends BaseItemAdapter<BaseItemAdapter.PaletteItem, BaseItemAdapter.PaletteViewHolder> {

    public HairDyePaletteAdapter(Activity activity) {
        super(activity, Arrays.asList(ViewType.values()));
    }

    public static boolean isNoneItem(SkuUnit2.SkuItem2 item) {
        return item == SkuUnit2.SkuItem2.NONE || item.isNone();
    }

    /**
     * Reads each item's colours from the installed palettes, off the main thread, so the swatches
     * have them when shown; items that already carry colours are left as they are.
     */
    public static Completable prepareColorThumbnails(@NonNull final Iterable<SkuUnit2.SkuItem2> items) {
        return Completable.fromAction(() -> {
            for (SkuUnit2.SkuItem2 item : items) {
                if (!isNoneItem(item) && item.getColors().isEmpty()) {
                    item.getPalette().setColors(PanelDataCenter.getColors(PanelDataCenter.getPalette(item.getPaletteGuid())));
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    // The rows for the items, built off the main thread once their colours are read.
    public static Single<List<PaletteItem>> createItemsAsync(@NonNull final Iterable<SkuUnit2.SkuItem2> items) {
        return prepareColorThumbnails(items).andThen(Single.fromCallable(() -> {
            List<PaletteItem> rows = new ArrayList<>();
            for (SkuUnit2.SkuItem2 item : items) {
                rows.add(new PaletteItem(item));
            }
            return rows;
        }));
    }

    // The row of the item, or -1.
    public int indexOf(SkuUnit2.SkuItem2 item) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).getSkuItem() == item) {
                return i;
            }
        }
        return -1;
    }

    // Whether the colour picker may change the row's colours: a colour row whose SKU allows it.
    public boolean isEditable(int position) {
        if (position < 0 || position >= getItemCount()) {
            return false;
        }
        SkuUnit2.SkuItem2 item = getItem(position).getSkuItem();
        return !isNoneItem(item) && item.isColorAdjustable();
    }

    @Override
    public int getItemViewType(int position) {
        return isNoneItem(getItem(position).getSkuItem()) ? ViewType.NONE.ordinal() : ViewType.COLOR.ordinal();
    }

    @Override
    public void onBindItemHolder(@NonNull PaletteViewHolder holder, int position) {
        super.onBindItemHolder(holder, position);
        PaletteItem item = getItem(position);
        holder.bindSkuItem(item.getSkuItem());
        List<YMKPrimitiveData.ColorValues> colors = item.getColors();
        View texture = holder.itemView.findViewById(R.id.colorItemTexture);
        if (texture != null && !colors.isEmpty()) {
            texture.setBackgroundColor(colors.get(0).getColor());
        }
    }

    enum ViewType implements ItemHolderBase.ViewTypeFactory<PaletteViewHolder> {
        NONE(R.layout.item_color_none_hair),
        COLOR(R.layout.item_color_hair_dye_large);

        private final int layout;

        ViewType(int layout) {
            this.layout = layout;
        }

        @NonNull
        @Override
        public PaletteViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            return new PaletteViewHolder(inflater.inflate(this.layout, parent, false));
        }
    }
}
